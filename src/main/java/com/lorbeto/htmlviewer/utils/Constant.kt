package com.lorbeto.htmlviewer.utils

object Constant {
    // The source code handed from MainActivity to HtmlViewerActivity
    var webPageSourceCode = ""
}
