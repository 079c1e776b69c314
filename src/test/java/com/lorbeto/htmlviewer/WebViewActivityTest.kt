/*
 * Robolectric tests of the web view screen, started with the same two extras as the source viewer.
 * The test WebView loads nothing, so playPageLoad calls the activity's own WebViewClient and
 * WebChromeClient in the order a real load does: start, full progress, finish. Results are read
 * from the shadow's last loaded URL, the newest dialog, toasts, logs and the saved preference.
 */
package com.lorbeto.htmlviewer

import android.content.Intent
import android.view.View
import android.webkit.WebView
import android.widget.ProgressBar
import android.widget.RadioButton
import android.widget.TextView
import com.lorbeto.htmlviewer.utils.AppPreference
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class WebViewActivityTest {

    private val url = "https://example.com/"

    private fun start(pageURL: String = url, isURLToLoad: Boolean = true): WebViewActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), WebViewActivity::class.java)
            .putExtra("pageURL", pageURL).putExtra("isURLToLoad", isURLToLoad)
        return Robolectric.buildActivity(WebViewActivity::class.java, intent).setup().get()
    }

    /**
     * Finds the page's WebView, whose shadow keeps the clients the activity set.
     */
    private fun WebViewActivity.webView() = findViewById<WebView>(R.id.webView)

    // Plays the WebView's part: the page starts, loads whole and finishes
    private fun WebViewActivity.playPageLoad(startedView: WebView = webView()) {
        // startedView goes only to onPageStarted, so a test can pass another WebView that has no
        // title; progress and finish always use the activity's own.
        val webView = shadowOf(webView())
        webView.webViewClient.onPageStarted(startedView, webView.lastLoadedUrl, null)
        webView.webChromeClient.onProgressChanged(webView(), 100)
        webView.webViewClient.onPageFinished(webView(), webView.lastLoadedUrl)
    }

    @Test
    fun loadsTheAddressOrTheFileAndFollowsThePageLoad() {
        assertEquals("file:///sdcard/page.html", shadowOf(start("/sdcard/page.html", false).webView()).lastLoadedUrl)

        val activity = start()
        assertEquals(url, shadowOf(activity.webView()).lastLoadedUrl)
        // The loading dialog is expected to stay open until the page finishes.
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        activity.playPageLoad()
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        assertEquals(url, activity.findViewById<TextView>(R.id.tvToolbarTitle).text)
        val progressBar = activity.findViewById<ProgressBar>(R.id.progressBar)
        // At full progress the bar is expected to read 100 and be hidden.
        assertEquals(100, progressBar.progress)
        assertEquals(View.GONE, progressBar.visibility)
    }

    @Test
    fun savedThemeIsCheckedAgainOnTheNextStart() {
        // Saving false selects the dark theme, so its button should be checked when the dialog
        // opens.
        AppPreference(RuntimeEnvironment.getApplication()).setWebViewTheme(false)
        val activity = start()
        activity.findViewById<View>(R.id.imgWebViewMode).performClick()
        assertTrue(ShadowDialog.getLatestDialog().findViewById<RadioButton>(R.id.radioDarkTheme).isChecked)
        // Choosing the default theme is expected to close the dialog and save the choice, which
        // the next start shows as checked.
        ShadowDialog.getLatestDialog().findViewById<RadioButton>(R.id.radioDefaultTheme).performClick()
        assertFalse(ShadowDialog.getLatestDialog().isShowing)

        start().findViewById<View>(R.id.imgWebViewMode).performClick()
        assertTrue(ShadowDialog.getLatestDialog().findViewById<RadioButton>(R.id.radioDefaultTheme).isChecked)
    }

    @Test
    fun darkThemeIsRefusedWhereTheWebViewLacksIt() {
        // Robolectric's WebView has no WebView package, which is where webkit looks for FORCE_DARK
        val activity = start()
        activity.findViewById<View>(R.id.imgWebViewMode).performClick()
        // The check for force-dark support fails here, so the choice is refused with a toast.
        ShadowDialog.getLatestDialog().findViewById<RadioButton>(R.id.radioDarkTheme).performClick()
        assertEquals("Sorry, your device does not support this feature", ShadowToast.getTextOfLatestToast())
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        // After the refusal the default theme stays saved.
        assertTrue(AppPreference(activity).isWebViewDefaultTheme)
    }

    @Test
    fun printWaitsUntilThePageHasLoaded() {
        val activity = start()
        val fabPrint = activity.findViewById<View>(R.id.fabPrint)
        fabPrint.performClick()
        assertEquals("Please wait while the page completely load", ShadowToast.getTextOfLatestToast())
        // Before the page loads, printing stops at the toast and nothing reaches PrintManager.
        assertTrue(ShadowLog.getLogsForTag("PrintManager").isEmpty())
        // The page has no title yet when it starts loading
        activity.playPageLoad(WebView(activity))
        fabPrint.performClick()
        // Robolectric has no print service: the job reaches PrintManager, which says so
        assertEquals(1, ShadowToast.shownToastCount())
        assertEquals("Feature android.software.print not available", ShadowLog.getLogsForTag("PrintManager").single().msg)
    }
}
