/*
 * Closes the search result bar. It clears the code viewer's find highlights, then slides the page
 * up/down layout away, and AnimationEndListener hides it when the slide ends.
 */
package com.lorbeto.htmlviewer

import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.LinearLayout
import br.tiagohm.codeview.CodeView

class ClearFindFocusClickListener(val activity: HtmlViewerActivity) : View.OnClickListener {

    override fun onClick(view: View?) {
        val animation: Animation =
            AnimationUtils.loadAnimation(activity, R.anim.anim_translate_bottom)
        // Clears the current search highlights
        activity.findViewById<CodeView>(R.id.codeViewer).findAllAsync("")
        activity.findViewById<LinearLayout>(R.id.layoutPageUpDown).startAnimation(animation)
        // The end listener gets this instance so it can reach the activity's views.
        animation.setAnimationListener(AnimationEndListener(this))
    }
}
