/*
 * Opens a "Share via" chooser from the receiver's activity, sending fileUri as a text/html stream.
 */
package com.lorbeto.htmlviewer

import android.content.Intent
import android.net.Uri
import android.view.View

internal class ShareFileClickListener(
    private val receiver: DownloadCompleteReceiver,
    private val fileUri: Uri?
) : View.OnClickListener {
    override fun onClick(v: View) {
        val shareFileIntent = Intent(Intent.ACTION_SEND)
        shareFileIntent.type = "text/html"
        shareFileIntent.putExtra(Intent.EXTRA_STREAM, fileUri)
        // Lets the chosen app read fileUri, which it otherwise could not open.
        shareFileIntent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
        receiver.activity.startActivity(Intent.createChooser(shareFileIntent, "Share via"))
    }
}
