package com.lorbeto.htmlviewer

import android.content.Intent
import android.net.Uri
import android.view.View

internal class HtmlViewerActivityDownloadReceiverCompleteOnReceiveClosure1x1(
    private val receiver: HtmlViewerActivityDownloadReceiverCompleteClosure,
    private val fileUri: Uri?
) : View.OnClickListener {
    override fun onClick(v: View) {
        val shareFileIntent = Intent(Intent.ACTION_SEND)
        shareFileIntent.type = "text/html"
        shareFileIntent.putExtra(Intent.EXTRA_STREAM, fileUri)
        shareFileIntent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
        receiver.activity.startActivity(Intent.createChooser(shareFileIntent, "Share via"))
    }
}
