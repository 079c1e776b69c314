package com.lorbeto.htmlviewer

import android.Manifest
import android.app.DownloadManager
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Looper
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import br.tiagohm.codeview.CodeView
import br.tiagohm.codeview.Theme
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.lorbeto.htmlviewer.utils.AppPreference
import com.lorbeto.htmlviewer.utils.Constant
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers
import java.io.ByteArrayOutputStream
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class HtmlViewerActivityTest {

    /**
     * Used as the pageURL extra; the toolbar title and the download request are both expected to
     * carry it.
     */
    private val url = "https://example.com/page.html"

    /**
     * Constant is written before the activity is built because the first test expects the page to
     * be on screen as soon as setup() returns.
     */
    private fun start(pageURL: String = url, isURLToLoad: Boolean = true): HtmlViewerActivity {
        Constant.webPageSourceCode = PAGE
        val intent = Intent(RuntimeEnvironment.getApplication(), HtmlViewerActivity::class.java)
            .putExtra("pageURL", pageURL).putExtra("isURLToLoad", isURLToLoad)
        // setup() takes the activity through create, start and resume, so its views, dialogs and
        // first code load exist on return.
        return Robolectric.buildActivity(HtmlViewerActivity::class.java, intent).setup().get()
    }

    /**
     * Setting the selected item id acts like tapping that item, so the bar's selection listener
     * runs.
     */
    private fun HtmlViewerActivity.select(itemId: Int) {
        findViewById<BottomNavigationView>(R.id.bottomNavView).selectedItemId = itemId
    }

    /**
     * Re-read on each call, so once a click opens a new dialog it returns that one; the cast fails
     * if the newest dialog is not an AlertDialog.
     */
    private fun latestDialog() = ShadowDialog.getLatestDialog() as AlertDialog

    private fun HtmlViewerActivity.shownCode() =
        shadowOf(findViewById<CodeView>(R.id.codeViewer)).lastLoadDataWithBaseURL.data

    @Test
    fun showsTheSourceInTheSavedThemeAndClosesTheLoadingDialog() {
        // Position 4 of Theme.ALL is solarized-dark, with background #002b36, so finding that
        // colour in the page shows the saved theme was used on opening.
        AppPreference(RuntimeEnvironment.getApplication()).editorThemePosition = 4
        val activity = start()
        assertEquals(url, activity.findViewById<TextView>(R.id.tvToolbarTitle).text)
        assertFalse(latestDialog().isShowing)
        assertTrue(activity.shownCode().contains(TextUtils.htmlEncode(PAGE)))
        assertTrue(activity.shownCode().contains(Theme.ALL[4].background))
    }

    @Test
    fun editorThemeDialogAppliesAndSavesTheChosenTheme() {
        val activity = start()
        activity.select(R.id.navEditorTheme)
        var rows = latestDialog().findViewById<RecyclerView>(R.id.recyclerViewTheme)!!
        // Lets the RecyclerView lay out its rows; before that, findViewHolderForAdapterPosition
        // finds no holder and the !! fails.
        shadowOf(Looper.getMainLooper()).idle()
        val row = rows.findViewHolderForAdapterPosition(3)!!.itemView
        // Row 3 holds monokai-sublime, which the test expects to be shown as "Monokai sublime".
        assertEquals("Monokai sublime", row.findViewById<TextView>(R.id.tvThemeName).text)
        row.performClick()
        assertFalse(latestDialog().isShowing)
        // Choosing a row is expected to save its position, reload the code with its background
        // #23241f, and show the wait toast.
        assertEquals(3, AppPreference(activity).editorThemePosition)
        assertTrue(activity.shownCode().contains(Theme.ALL[3].background))
        assertEquals(activity.getString(R.string.str_wait_theme_applied), ShadowToast.getTextOfLatestToast())

        // A fresh dialog must mark only the saved row: all five rows are checked, positions 0 to
        // 4, and only 3 may show its mark.
        activity.select(R.id.navEditorTheme)
        rows = latestDialog().findViewById(R.id.recyclerViewTheme)!!
        shadowOf(Looper.getMainLooper()).idle()
        for (position in 0 until Theme.ALL.size) {
            val checked = rows.findViewHolderForAdapterPosition(position)!!.itemView.findViewById<ImageView>(R.id.imgChecked)
            assertEquals(if (position == 3) View.VISIBLE else View.GONE, checked.visibility)
        }
    }

    @Test
    fun searchShowsTheMatchBarUntilItIsCleared() {
        val activity = start()
        activity.select(R.id.navSearch)
        val dialog = latestDialog()
        // With an empty field the click gives a toast and the dialog stays open.
        dialog.findViewById<Button>(R.id.btnSearch)!!.performClick()
        assertEquals(activity.getString(R.string.str_enter_text_to_search), ShadowToast.getTextOfLatestToast())
        assertTrue(dialog.isShowing)
        dialog.findViewById<EditText>(R.id.etSearch)!!.setText("Hello")
        dialog.findViewById<Button>(R.id.btnSearch)!!.performClick()
        assertFalse(dialog.isShowing)
        // After a successful search, the bar for moving between matches is shown.
        val bar = activity.findViewById<View>(R.id.layoutPageUpDown)
        assertEquals(View.VISIBLE, bar.visibility)

        activity.findViewById<View>(R.id.imgClearFindFocus).performClick()
        // The bar is hidden by work posted with a delay; idle() runs only tasks that are already
        // due, so the clock is moved on by a second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals(View.GONE, bar.visibility)

        activity.select(R.id.navSearch)
        // A fresh search dialog closes on cancel.
        latestDialog().findViewById<Button>(R.id.btnCancel)!!.performClick()
        assertFalse(latestDialog().isShowing)
    }

    // Plays the download service: writes the page where the request points and reports the status
    private fun saveAs(activity: HtmlViewerActivity, name: String, status: Int): File {
        // Helper that opens the save dialog, enters the name, and plays the rest of the download
        // until it finishes.
        activity.select(R.id.navSaveHTML)
        val dialog = latestDialog()
        dialog.findViewById<EditText>(R.id.etFileName)!!.setText(name)
        dialog.findViewById<Button>(R.id.btnDownlaod)!!.performClick()
        // A dialog must still be showing while the download is pending; the helper checks at its
        // end that it closes once completion is handled.
        assertTrue(latestDialog().isShowing)
        val downloads = shadowOf(activity.getSystemService(DownloadManager::class.java))
        // The shadow numbers requests from zero in order, so the newest id is the count minus one:
        // after a single request, 0.
        val id = downloads.requestCount.toLong() - 1
        val request = shadowOf(downloads.getRequest(id))
        assertEquals(url, request.uri.toString())
        // The request's destination is where the real service would write; the test writes PAGE
        // there so the activity has a file to copy.
        val file = File(request.destination.path!!)
        file.writeText(PAGE)
        // The status set here is what a query for this id returns, which chooses between the
        // success and failure paths.
        request.status = status
        // The same broadcast DownloadManager sends on completion; idling then runs the activity's
        // receiver.
        activity.sendBroadcast(Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id))
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(latestDialog().isShowing)
        return file
    }

    @Test
    fun saveHtmlDownloadsThePageIntoDownloadsAndSharesIt() {
        val activity = start()
        val copy = ByteArrayOutputStream()
        // The first row that Robolectric's resolver inserts
        val copyUri = Uri.parse("content://media/external/downloads/1")
        // Captures whatever the activity writes to that Uri through its content resolver.
        shadowOf(activity.contentResolver).registerOutputStream(copyUri, copy)

        // The name "page" is expected to be saved as "page.html", and its content copied in full
        // to the Downloads row.
        val file = saveAs(activity, "page", DownloadManager.STATUS_SUCCESSFUL)
        assertEquals("page.html", file.name)
        assertEquals(PAGE, copy.toString())
        // The snackbar's action is expected to start a chooser whose EXTRA_INTENT shares the
        // copied Uri as text/html.
        activity.findViewById<View>(com.google.android.material.R.id.snackbar_action).performClick()
        val share = shadowOf(activity).nextStartedActivity.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(Intent.ACTION_SEND, share.action)
        assertEquals("text/html", share.type)
        assertEquals(copyUri, share.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java))
    }

    @Test
    fun saveHtmlRefusesAnEmptyNameAndReportsAFailedDownload() {
        val activity = start()
        activity.select(R.id.navSaveHTML)
        // With the name left empty the click gives a toast, and cancel then closes the dialog.
        latestDialog().findViewById<Button>(R.id.btnDownlaod)!!.performClick()
        assertEquals(activity.getString(R.string.str_enter_valid_filename), ShadowToast.getTextOfLatestToast())
        latestDialog().findViewById<Button>(R.id.btnCancel)!!.performClick()
        assertFalse(latestDialog().isShowing)

        // A download reported as failed still closes the dialog and is expected to end with the
        // failure toast.
        saveAs(activity, "page", DownloadManager.STATUS_FAILED)
        assertEquals("Due to some problem file is not downloaded", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun saveHtmlAsksForStorageBelowAndroid10AndNotForAFile() {
        // Setting SDK_INT to P (28) takes the pre-Android 10 path, and granting the storage
        // permission lets that path go on to open the name dialog.
        ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", Build.VERSION_CODES.P)
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        start().select(R.id.navSaveHTML)
        assertNotNull(latestDialog().findViewById<EditText>(R.id.etFileName))

        // A page opened from a file, isURLToLoad false, is expected to be refused with a toast
        // rather than downloaded.
        start("/sdcard/page.html", false).select(R.id.navSaveHTML)
        assertEquals("This file is already saved on your device", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun webViewOpensTheSameFileAfterTheInterstitial() {
        val activity = start("/sdcard/page.html", false)
        waitFor { activity.mInterstitialAd != null }
        activity.select(R.id.navWebView)
        val intent = waitForStartedActivity(activity)
        assertEquals(WebViewActivity::class.java.name, intent.component!!.className)
        // The file path and the false flag are expected to be passed on unchanged.
        assertEquals("/sdcard/page.html", intent.getStringExtra("pageURL"))
        assertFalse(intent.getBooleanExtra("isURLToLoad", true))
    }
}
