package com.lorbeto.htmlviewer

import android.content.Intent
import android.os.Build
import android.os.Environment
import android.view.View
import com.obsez.android.lib.filechooser.ChooserDialog
import com.lorbeto.htmlviewer.utils.VersionChecker

/**
 * Opens an HTML file picker whose choice goes back to the given activity, by one of two routes
 * depending on the API level.
 */
internal class HtmlFileClickListener(private val activity: MainActivity) : View.OnClickListener {
    override fun onClick(view: View?) {
        // Check the API level
        // If the API level is below 30
        // Then open the file picker using ChooserDialog
        // If the API level is 30 and above
        // Then open the file picker using Intent
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
            // Used up to Android Q (API 29). The chosen file is handed to HtmlFileChooserResult.
            ChooserDialog(activity).apply {
                withStartFile(Environment.getExternalStorageDirectory().absolutePath)
                withStartFile(Environment.getExternalStorageState() + "/")
                withFilter(false, false, "html", "htm")
                titleFollowsDir(true)
                displayPath(true)
                customizePathView(HtmlPathViewCustomizer)
                // The dialog is built and shown inside apply, after all its options are set.
                withChosenListener(HtmlFileChooserResult(activity)).build().show()
            }
        } else if (VersionChecker.isAndroidQOrAbove()) {
            // This branch is reached only above Q (API 29). The system picker returns the document
            // through the activity's result callback under HTML_REQUEST_CODE.
            val intent = Intent(Intent.ACTION_OPEN_DOCUMENT)
            intent.type = "text/html"
            intent.addCategory(Intent.CATEGORY_OPENABLE)
            intent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
            activity.startActivityForResult(intent, activity.HTML_REQUEST_CODE)
        }
    }
}
