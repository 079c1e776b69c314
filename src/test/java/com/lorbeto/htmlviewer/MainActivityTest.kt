package com.lorbeto.htmlviewer

import android.view.View
import android.widget.EditText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    @Test
    fun launcherStartsTheMainScreen() {
        val activity = Launcher.launch()
        assertTrue(activity is MainActivity)
        for (id in listOf(R.id.layoutPasteURL, R.id.layoutWebPageCode, R.id.layoutWebView, R.id.layoutLoadHtmlFile)) {
            assertEquals(View.VISIBLE, activity.findViewById<View>(id).visibility)
        }
        assertEquals(1, activity.findViewById<android.view.ViewGroup>(R.id.layoutAdContainer).childCount)
        assertEquals("", activity.findViewById<EditText>(R.id.editTextURL).text.toString())
    }
}
