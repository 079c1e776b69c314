package com.lorbeto.htmlviewer

import android.view.View
import android.view.animation.Animation
import android.widget.LinearLayout

class AnimationEndListener(private val listener: ClearFindFocusClickListener) : Animation.AnimationListener {

    override fun onAnimationEnd(animation: Animation?) {
        val layout: LinearLayout = listener.activity.findViewById<LinearLayout>(R.id.layoutPageUpDown)
        layout.visibility = View.GONE
    }

    override fun onAnimationStart(animation: Animation?) {
    }

    override fun onAnimationRepeat(animation: Animation?) {
    }
}
