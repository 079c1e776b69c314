/*
 * Reacts to the system download-complete broadcast by querying the activity's download manager for
 * the finished download's id. On success it copies the file at downloadedFilePath into Downloads,
 * shows a snackbar with a share action and dismisses the saving dialog. Any other status dismisses
 * the dialog and shows a failure toast.
 */
package com.lorbeto.htmlviewer

import android.app.DownloadManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.widget.Toast
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.google.android.material.snackbar.Snackbar
import java.io.File

class DownloadCompleteReceiver(val activity: HtmlViewerActivity) : BroadcastReceiver() {

    override fun onReceive(context: Context?, intent: Intent) {
        // Any other broadcast action delivered to this receiver is ignored.
        if (DownloadManager.ACTION_DOWNLOAD_COMPLETE == intent.action) {
            val bundle = intent.extras
            val query = DownloadManager.Query()
            // The query is filtered to the single download id carried in the broadcast extras.
            query.setFilterById(bundle!!.getLong(DownloadManager.EXTRA_DOWNLOAD_ID))
            val cursor: Cursor = activity.downloadManager.query(query)
            // If no row matches the id, nothing happens and the saving dialog stays open.
            if (cursor.moveToFirst()) {
                val columnIndex = cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)
                val status: Int = cursor.getInt(columnIndex)
                if (status == DownloadManager.STATUS_SUCCESSFUL) {
                    val uri =
                        activity.copyFileToDownloads(File(activity.downloadedFilePath))
                    val snackBar = Snackbar.make(
                        activity.findViewById<CoordinatorLayout>(R.id.coordinateLayout),
                        activity.getString(R.string.str_file_download),
                        Snackbar.LENGTH_LONG
                    )
                    snackBar.setAction(
                        activity.getString(R.string.str_share),
                        ShareFileClickListener(this, uri)
                    )
                    snackBar.show()
                    activity.fileSavingDialog.dismiss()
                } else {
                    // Any status other than successful is reported as a failed download
                    activity.fileSavingDialog.dismiss()
                    Toast.makeText(context, "Due to some problem file is not downloaded", Toast.LENGTH_SHORT).show()
                }
            }
        }
    }
}
