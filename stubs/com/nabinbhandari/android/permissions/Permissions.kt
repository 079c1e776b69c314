// Stand-in for Permissions (com.nabinbhandari.android.permissions), which no registry here serves:
// calls the handler's onGranted when the permission is held; it asks the user for nothing.
package com.nabinbhandari.android.permissions

import android.content.Context
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat

object Permissions {
    @JvmStatic
    fun check(context: Context, permission: String, rationale: String?, handler: PermissionHandler) {
        // Without the permission, the handler hears nothing.
        if (ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED) {
            handler.onGranted()
        }
    }
}

abstract class PermissionHandler {
    abstract fun onGranted()
}
