/*
 * Sets end gravity on the chooser dialog's path label, so the shown path aligns to its trailing
 * edge.
 */
package com.lorbeto.htmlviewer

import android.view.Gravity
import android.widget.TextView
import com.obsez.android.lib.filechooser.ChooserDialog

object HtmlPathViewCustomizer : ChooserDialog.CustomizePathView {
    override fun customize(view: TextView) {
        view.gravity = Gravity.END
    }
}
