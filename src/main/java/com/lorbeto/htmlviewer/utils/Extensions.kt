package com.lorbeto.htmlviewer.utils

import android.content.Context
import android.widget.Toast
import com.google.android.material.bottomnavigation.BottomNavigationView

fun toast(context: Context, message: String) {
    Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
}

// A toast for the messages that need longer to read
fun customToast(context: Context, message: String) {
    Toast.makeText(context, message, Toast.LENGTH_LONG).show()
}

// Leaves no item of the bottom bar selected, so each item is an action
fun uncheckAllItems(bottomNavigationView: BottomNavigationView) {
    val menu = bottomNavigationView.menu
    menu.setGroupCheckable(0, true, false)
    for (i in 0 until menu.size()) {
        menu.getItem(i).isChecked = false
    }
    menu.setGroupCheckable(0, true, true)
}
