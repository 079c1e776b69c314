package com.lorbeto.htmlviewer

import android.app.Activity
import android.content.Intent
import android.os.Looper
import org.junit.Assert.fail
import org.robolectric.Shadows.shadowOf

const val PAGE = "<html><body><p>Hello</p></body></html>"

// Runs the main looper until the condition holds; Ion and the ad stand-in answer on it
fun waitFor(condition: () -> Boolean) {
    // 400 rounds of 25 ms give up after about 10 seconds.
    repeat(400) {
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return
        Thread.sleep(25)
    }
    fail("timed out")
}

fun waitForStartedActivity(activity: Activity): Intent {
    var intent: Intent? = null
    // nextStartedActivity removes the intent it returns, so the first non-null one is kept.
    waitFor { shadowOf(activity).nextStartedActivity?.also { intent = it } != null }
    return intent!!
}
