/*
 * Continues the save flow once the storage permission is granted, by opening the file-name dialog.
 */
package com.lorbeto.htmlviewer

import com.nabinbhandari.android.permissions.PermissionHandler

class PermissionGrantedHandler(private val listener: BottomNavigationItemSelectedListener) : PermissionHandler() {

    override fun onGranted() {
        listener.activity.showFileNameDialogAndDownloadFile()
    }
}
