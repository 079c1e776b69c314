/*
 * Keeps the editor theme position and the web view theme flag in a private shared-preferences
 * file, and saves each change asynchronously with apply.
 */
package com.lorbeto.htmlviewer.utils

import android.content.Context

class AppPreference(context: Context) {

    private val preferences = context.getSharedPreferences("html_viewer", Context.MODE_PRIVATE)

    /**
     * Reads 0 until a position is saved.
     */
    var editorThemePosition: Int
        get() = preferences.getInt("editorThemePosition", 0)
        set(position) = preferences.edit().putInt("editorThemePosition", position).apply()

    val isWebViewDefaultTheme: Boolean
        get() = preferences.getBoolean("isWebViewDefaultTheme", true)

    fun setWebViewTheme(isDefaultTheme: Boolean) {
        preferences.edit().putBoolean("isWebViewDefaultTheme", isDefaultTheme).apply()
    }
}
