/*
 * Click handler that dismisses the file-name AlertDialog passed in at construction.
 */
package com.lorbeto.htmlviewer

import android.view.View
import androidx.appcompat.app.AlertDialog

class FileNameDialogCancelListener(private val alertDialog: AlertDialog) : View.OnClickListener {

    override fun onClick(view: View?) {
        alertDialog.dismiss()
    }
}
