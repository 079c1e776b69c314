/*
 * Reports whether the device runs Android 10 (API 29) or newer.
 */
package com.lorbeto.htmlviewer.utils

import android.os.Build

object VersionChecker {
    fun isAndroidQOrAbove(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
}
