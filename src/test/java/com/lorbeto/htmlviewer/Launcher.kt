package com.lorbeto.htmlviewer

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * The app's start, with Robolectric as its host: does the home screen's part, finding the
 * MAIN/LAUNCHER activity through the PackageManager, starting it and printing what its screen
 * holds. Run by `mvn -q test -Dtest=Launcher` (README); it is not part of the test run.
 */
@RunWith(RobolectricTestRunner::class)
class Launcher {

    @Test
    fun start() {
        val activity = launch()
        println("Started ${activity.javaClass.name}")
        print(activity.findViewById(android.R.id.content), "")
    }

    private fun print(view: View, indent: String) {
        // Views without an id print no name; getResourceEntryName would throw for NO_ID.
        val id = if (view.id == View.NO_ID) "" else view.resources.getResourceEntryName(view.id)
        // trimEnd drops the trailing spaces left when there is no id or text.
        println("$indent${view.javaClass.simpleName} $id ${(view as? TextView)?.text ?: ""}".trimEnd())
        // Each level of the tree is indented by two more spaces.
        if (view is ViewGroup) for (i in 0 until view.childCount) print(view.getChildAt(i), "$indent  ")
    }

    companion object {
        @Suppress("UNCHECKED_CAST")
        fun launch(): Activity {
            val context = RuntimeEnvironment.getApplication()
            // Fails here if the manifest declares no launcher activity.
            val intent = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
            val activityClass = Class.forName(intent.component!!.className) as Class<Activity>
            // setup() takes the activity through create, start and resume, as a real launch does.
            return Robolectric.buildActivity(activityClass, intent).setup().get()
        }
    }
}
