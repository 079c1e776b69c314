package com.lorbeto.htmlviewer

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Intent
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import androidx.appcompat.app.AlertDialog
import com.lorbeto.htmlviewer.utils.Constant
import com.sun.net.httpserver.HttpServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.ServerSocket

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    /**
     * Runs once per test instance, so no activity or field text carries over between tests.
     */
    private val activity = Launcher.launch()
    private val editTextURL = activity.findViewById<EditText>(R.id.editTextURL)

    private fun click(id: Int) = activity.findViewById<View>(id).performClick()

    @Test
    fun launcherStartsTheMainScreenWithItsActionsAndBanner() {
        assertTrue(activity is MainActivity)
        for (id in listOf(R.id.layoutPasteURL, R.id.layoutWebPageCode, R.id.layoutWebView, R.id.layoutLoadHtmlFile)) {
            assertEquals(View.VISIBLE, activity.findViewById<View>(id).visibility)
        }
        // The ad container is expected to hold exactly one child, the banner.
        assertEquals(1, activity.findViewById<FrameLayout>(R.id.layoutAdContainer).childCount)
    }

    @Test
    fun clearIconShowsWithTextAndEmptiesTheField() {
        val clearIcon = activity.findViewById<View>(R.id.imgClearEditText)
        assertEquals(View.GONE, clearIcon.visibility)
        // The clear icon should follow the field: shown while it has text, hidden again once it is
        // emptied.
        editTextURL.setText("https://example.com")
        assertEquals(View.VISIBLE, clearIcon.visibility)
        clearIcon.performClick()
        assertEquals("", editTextURL.text.toString())
        assertEquals(View.GONE, clearIcon.visibility)
    }

    @Test
    fun pasteTakesTheClipboardTextOrSaysNoneIsCopied() {
        val clipboard = activity.getSystemService(ClipboardManager::class.java)
        clipboard.setPrimaryClip(ClipData.newPlainText("url", "https://example.com/a"))
        click(R.id.layoutPasteURL)
        assertEquals("https://example.com/a", editTextURL.text.toString())
        // After pasting, the cursor is expected at the end of the address.
        assertEquals(editTextURL.length(), editTextURL.selectionStart)

        // An empty clip counts as nothing copied and gives a toast instead.
        clipboard.setPrimaryClip(ClipData.newPlainText("url", ""))
        click(R.id.layoutPasteURL)
        assertEquals(activity.getString(R.string.str_no_url_is_copied), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun viewSourceFetchesThePageAndOpensTheViewerWithOrWithoutAnAd() {
        // Port 0 lets the system choose a free port, read back through server.address; a backlog
        // of 0 takes the default.
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        // Answers every path with PAGE; its 38 ASCII characters are 38 bytes, so the declared
        // length matches what is written.
        server.createContext("/") { exchange ->
            exchange.sendResponseHeaders(200, PAGE.length.toLong())
            exchange.responseBody.use { it.write(PAGE.toByteArray()) }
        }
        server.start()
        try {
            val url = "http://127.0.0.1:${server.address.port}/page.html"
            editTextURL.setText(url)
            click(R.id.layoutWebPageCode)
            // The loading dialog is expected to be open while the fetch runs.
            assertTrue(ShadowDialog.getLatestDialog().isShowing)
            val intent = waitForStartedActivity(activity)
            assertEquals(HtmlViewerActivity::class.java.name, intent.component!!.className)
            assertEquals(url, intent.getStringExtra("pageURL"))
            assertTrue(intent.getBooleanExtra("isURLToLoad", false))
            // The fetched body reaches the viewer through Constant, not through the intent.
            assertEquals(PAGE, Constant.webPageSourceCode)
            assertFalse(ShadowDialog.getLatestDialog().isShowing)

            // An interstitial was loaded after the first visit: the viewer opens once it is dismissed
            waitFor { (activity as MainActivity).mInterstitialAd != null }
            click(R.id.layoutWebPageCode)
            assertEquals(url, waitForStartedActivity(activity).getStringExtra("pageURL"))
        } finally {
            // Stopping in finally frees the port even when an assertion fails.
            server.stop(0)
        }
    }

    @Test
    fun failedFetchClosesTheDialogAndOpensNothing() {
        // A server that closes each connection before answering
        val server = ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))
        Thread { server.accept().close() }.start()
        editTextURL.setText("http://127.0.0.1:${server.localPort}/")
        click(R.id.layoutWebPageCode)
        // The failure has to close the loading dialog, or the wait times out.
        waitFor { !ShadowDialog.getLatestDialog().isShowing }
        server.close()
        assertNull(shadowOf(activity).nextStartedActivity)
        // The failure is expected to be logged under the HtmlViewer tag with an "error=" message.
        assertTrue(ShadowLog.getLogsForTag("HtmlViewer").any { it.msg.startsWith("error=") })
    }

    @Test
    fun openInWebViewStartsTheWebViewWithTheAddress() {
        editTextURL.setText("https://example.com/")
        click(R.id.layoutWebView)
        // Read at once without waiting: the test expects this action to start the web view within
        // the click.
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(WebViewActivity::class.java.name, intent.component!!.className)
        assertEquals("https://example.com/", intent.getStringExtra("pageURL"))
        assertTrue(intent.getBooleanExtra("isURLToLoad", false))
    }

    @Test
    fun addressActionsRefuseAnEmptyOrInvalidAddressAndNoNetwork() {
        // Each address action is tried with an empty field and with text that is not an address,
        // each with its own toast.
        for (action in listOf(R.id.layoutWebPageCode, R.id.layoutWebView)) {
            for ((address, message) in listOf(
                "" to R.string.str_enter_valid_url,
                "not an address" to R.string.str_page_url_invalid
            )) {
                editTextURL.setText(address)
                click(action)
                assertEquals(activity.getString(message), ShadowToast.getTextOfLatestToast())
            }
        }
        // With no active network, Network.isNetworkAvailable returns false, since
        // activeNetworkInfo?.isConnected is then null.
        shadowOf(activity.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        editTextURL.setText("https://example.com/")
        for (action in listOf(R.id.layoutWebPageCode, R.id.layoutWebView)) {
            click(action)
            assertEquals(activity.getString(R.string.str_no_internet_connection), ShadowToast.getTextOfLatestToast())
        }
        // None of the refused attempts may have started an activity.
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun loadHtmlFileThroughTheSystemPicker() {
        // The default SDK level is expected to use the system's document picker for HTML.
        click(R.id.layoutLoadHtmlFile)
        val picker = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.action)
        assertEquals("text/html", picker.type)

        val uri = Uri.parse("content://com.example.documents/document/1")
        // The registered stream is what reading the picked Uri gives, and receiveResult delivers
        // the picker's answer to the activity.
        shadowOf(activity.contentResolver).registerInputStream(uri, PAGE.byteInputStream())
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, Intent().setData(uri))
        val intent = waitForStartedActivity(activity)
        assertEquals(HtmlViewerActivity::class.java.name, intent.component!!.className)
        assertFalse(intent.getBooleanExtra("isURLToLoad", true))
        assertEquals(PAGE, Constant.webPageSourceCode)
    }

    @Test
    fun loadHtmlFileThroughTheChooserUpToAndroid10() {
        // Setting SDK_INT to Q (29) takes the in-app chooser path.
        ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", Build.VERSION_CODES.Q)
        // A folder with an HTML file and a text file, so the chooser's filtering can be checked.
        val folder = File(Environment.getExternalStorageDirectory(), "pages").apply { mkdirs() }
        File(folder, "page.html").writeText(PAGE)
        File(folder, "notes.txt").writeText("notes")

        click(R.id.layoutLoadHtmlFile)
        // Opens the folder first, then picks the page; the names listed inside must leave out
        // notes.txt.
        choose("pages")
        val names = choose("page.html")
        assertFalse("notes.txt" in names)
        val intent = waitForStartedActivity(activity)
        // The page's absolute path is expected as pageURL.
        assertEquals(File(folder, "page.html").absolutePath, intent.getStringExtra("pageURL"))
        assertFalse(intent.getBooleanExtra("isURLToLoad", true))
        assertEquals(PAGE, Constant.webPageSourceCode)
    }

    // Taps the entry of the chooser's list with that name, and gives all the names it listed
    private fun choose(name: String): List<String> {
        // The chooser is expected to be the newest AlertDialog, with its entries in its ListView.
        val list = (ShadowDialog.getLatestDialog() as AlertDialog).listView
        val names = (0 until list.adapter.count).map { list.adapter.getItem(it).toString() }
        // The name is the failure message, so a missing entry is named in the failed test.
        assertNotNull(name, names.find { it == name })
        // Clicking with no view still calls the list's item click listener for that position.
        list.performItemClick(null, names.indexOf(name), 0)
        return names
    }
}
