/*
 * Hides the page up/down bar once the slide-out animation started by ClearFindFocusClickListener
 * finishes, reaching the views through that listener's activity.
 */
package com.lorbeto.htmlviewer

import android.view.View
import android.view.animation.Animation
import android.widget.LinearLayout

class AnimationEndListener(private val listener: ClearFindFocusClickListener) : Animation.AnimationListener {

    override fun onAnimationEnd(animation: Animation?) {
        // GONE rather than INVISIBLE, so the bar also stops taking layout space.
        listener.activity.findViewById<LinearLayout>(R.id.layoutPageUpDown).visibility = View.GONE
    }

    override fun onAnimationStart(animation: Animation?) {
    }

    override fun onAnimationRepeat(animation: Animation?) {
    }
}
