/*
 * Passes each path picked in the file chooser dialog to MainActivity, which then loads that file's
 * text.
 */
package com.lorbeto.htmlviewer

import com.obsez.android.lib.filechooser.ChooserDialog
import java.io.File

class HtmlFileChooserResult(private val activity: MainActivity) : ChooserDialog.Result {
    override fun onChoosePath(path: String, pathFile: File?) {
        activity.getHtmlCodeFromPath(path)
    }
}
