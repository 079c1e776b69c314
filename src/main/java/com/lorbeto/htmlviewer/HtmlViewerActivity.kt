/*
 * Shows a web page's source, read from Constant.webPageSourceCode, in a syntax-highlighting
 * CodeView, behind a loading dialog that is dismissed when highlighting finishes. The bottom
 * navigation listener, the receiver and the click listeners are built with this activity, and
 * several internal members (goToWebViewActivity, showSearchDialog, showThemeDialog,
 * showFileNameDialogAndDownloadFile) are never called from this class itself. A download enqueues
 * a DownloadManager request and stores the name and path in fields. It then registers
 * DownloadCompleteReceiver, and copyFileToDownloads later reads those fields. An interstitial ad
 * is loaded at start and its reference dropped in onDestroy.
 */
package com.lorbeto.htmlviewer

import android.app.DownloadManager
import android.content.BroadcastReceiver
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import br.tiagohm.codeview.CodeView
import br.tiagohm.codeview.Language
import br.tiagohm.codeview.Theme
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.lorbeto.htmlviewer.utils.AdaptiveBanner
import com.lorbeto.htmlviewer.utils.AppPreference
import com.lorbeto.htmlviewer.utils.Constant
import com.lorbeto.htmlviewer.utils.customToast
import com.lorbeto.htmlviewer.utils.toast
import com.lorbeto.htmlviewer.utils.uncheckAllItems
import java.io.BufferedInputStream
import java.io.File

class HtmlViewerActivity : AppCompatActivity(), CodeView.OnHighlightListener, ThemeAdapter.ThemeListener {

    /**
     * Set only when the pageURL extra is present; goToWebViewActivity and the download path read
     * it, and reading an unset lateinit throws.
     */
    internal lateinit var strWebPageURL: String

    private val mOnNavigationItemSelectedListener: BottomNavigationView.OnNavigationItemSelectedListener =
        BottomNavigationItemSelectedListener(this)
    /**
     * Must exist before CodeView starts highlighting, because onFinishCodeHighlight dismisses it
     * unconditionally.
     */
    private lateinit var loadingDialog: AlertDialog
    /**
     * Shown after a download is enqueued; this class never dismisses it.
     */
    internal lateinit var fileSavingDialog: AlertDialog
    /**
     * Absolute path of the file DownloadManager writes, assigned before the request is enqueued.
     */
    internal lateinit var downloadedFilePath: String
    /**
     * Registered again on every call to downloadHtmlFileNow.
     */
    private var downloadReceiverComplete: BroadcastReceiver = DownloadCompleteReceiver(this)
    internal lateinit var downloadManager: DownloadManager
    /**
     * Holds the name the user typed, without extension. copyFileToDownloads relies on it, so a
     * download must have started first.
     */
    internal lateinit var strFileName: String
    /**
     * Forwarded unchanged to WebViewActivity and reset in onDestroy.
     */
    internal var isURLToLoad = false
    private lateinit var themeDialog: AlertDialog
    /**
     * Null until a load succeeds, and again after a failed load or destroyInterstitialAd.
     */
    var mInterstitialAd: InterstitialAd? = null
    private var adRequest: AdRequest? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_html_viewer)

        val strPageURL = intent.getStringExtra("pageURL")

        if (strPageURL != null) {
            isURLToLoad = intent.getBooleanExtra("isURLToLoad", false)
            strWebPageURL = strPageURL
            findViewById<TextView>(R.id.tvToolbarTitle).text = strPageURL
        }

        AdaptiveBanner.show(this, findViewById<FrameLayout>(R.id.layoutAdContainer))
        loadInterstitialAd()

        // Shown before the CodeView is configured below, so the highlight-finished callback always
        // has a dialog to dismiss.
        showContentLoadingDialog()

        findViewById<BottomNavigationView>(R.id.bottomNavView).setOnNavigationItemSelectedListener(
            mOnNavigationItemSelectedListener
        )

        uncheckAllItems(findViewById<BottomNavigationView>(R.id.bottomNavView))

        // The stored position indexes Theme.ALL directly, so it must lie within that list's bounds
        // or the lookup throws.
        val position = AppPreference(this).editorThemePosition
        // Nothing renders until the final apply(); Language.AUTO leaves detection of the language
        // to CodeView.
        findViewById<CodeView>(R.id.codeViewer).setTheme(Theme.ALL[position]).setCode(Constant.webPageSourceCode)
            .setOnHighlightListener(this).setLanguage(Language.AUTO).setShowLineNumber(true)
            .setStartLineNumber(1).setWrapLine(true).setFontSize(14f).setZoomEnabled(true)
            .setShowLineNumber(true).apply()


        findViewById<ImageView>(R.id.imgPageUp).setOnClickListener {
            // findNext(false) moves to the previous match of the last findAllAsync search; true
            // moves to the next one.
            findViewById<CodeView>(R.id.codeViewer).findNext(false)
        }

        findViewById<ImageView>(R.id.imgPageDown).setOnClickListener {
            findViewById<CodeView>(R.id.codeViewer).findNext(true)
        }

        findViewById<ImageView>(R.id.imgClearFindFocus).setOnClickListener(ClearFindFocusClickListener(this))
    }

    internal fun goToWebViewActivity() {

        val webActivityIntent = Intent(this, WebViewActivity::class.java)
        // With CLEAR_TOP, an existing WebViewActivity in the task is brought forward and the
        // activities above it are cleared instead of a new copy being stacked.
        webActivityIntent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
        webActivityIntent.putExtra("pageURL", strWebPageURL)
        webActivityIntent.putExtra("isURLToLoad", isURLToLoad)
        startActivity(webActivityIntent)
    }

    /**
     * The dialog cannot be cancelled, so it closes only through Download with a non-empty name or
     * through Cancel. Whitespace-only names pass the check because the text is not trimmed.
     */
    internal fun showFileNameDialogAndDownloadFile() {
        val view = LayoutInflater.from(this).inflate(R.layout.layout_enter_filename_dialog, null)
        val etFileName: EditText = view.findViewById(R.id.etFileName)
        val btnDownload: Button = view.findViewById(R.id.btnDownlaod)
        val btnCancel: Button = view.findViewById(R.id.btnCancel)
        val dialogEnterFileName = AlertDialog.Builder(this).create().apply {
            setCancelable(false)
            setView(view)
        }

        btnDownload.setOnClickListener {
            if (etFileName.text.toString().isNotEmpty()) {
                // Stored before the download starts so the receiver side and copyFileToDownloads
                // can read the same name.
                strFileName = etFileName.text.toString()
                downloadHtmlFileNow(strWebPageURL, strFileName)
                showFileSavingDialog()
                dialogEnterFileName.dismiss()
            } else {
                toast(this, getString(R.string.str_enter_valid_filename))
            }
        }

        btnCancel.setOnClickListener(FileNameDialogCancelListener(dialogEnterFileName))

        dialogEnterFileName.show()
    }

    /**
     * Like the file-name dialog, this one is non-cancelable. The page up/down controls appear only
     * after a non-empty search has been started.
     */
    internal fun showSearchDialog() {
        val view = LayoutInflater.from(this).inflate(R.layout.layout_search_dialog, null)
        val etSearch: EditText = view.findViewById(R.id.etSearch)
        val btnSearch: Button = view.findViewById(R.id.btnSearch)
        val btnCancel: Button = view.findViewById(R.id.btnCancel)

        val searchDialog = AlertDialog.Builder(this).create().apply {
            setCancelable(false)
        }

        btnSearch.setOnClickListener {
            val strWordToSearch = etSearch.text.toString()
            if (strWordToSearch.isNotEmpty()) {
                findViewById<CodeView>(R.id.codeViewer).findAllAsync(strWordToSearch)
                searchDialog.dismiss()
                findViewById<LinearLayout>(R.id.layoutPageUpDown).visibility = View.VISIBLE
            } else {
                toast(this, getString(R.string.str_enter_text_to_search))
            }
        }

        btnCancel.setOnClickListener(SearchDialogCancelListener(searchDialog))
        searchDialog.setView(view)
        searchDialog.show()
    }

    private fun downloadHtmlFileNow(strWebPageURL: String, strFileName: String) {

        // Writes into the app-specific external Downloads directory with ".html" appended, so the
        // name "page" becomes page.html there.
        val downloadFile =
            File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "$strFileName.html");

        downloadedFilePath = downloadFile.absolutePath

        // The Accept header asks the server for HTML. The hidden notification keeps the download
        // silent, which is why the saving dialog is shown instead.
        val request =
            DownloadManager.Request(Uri.parse(strWebPageURL)).addRequestHeader(
                "Accept",
                "text/html"
            ).setNotificationVisibility(DownloadManager.Request.VISIBILITY_HIDDEN)
                .setDestinationUri(
                    Uri.fromFile(downloadFile)
                )

        downloadManager = getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        downloadManager.enqueue(request)
        // Registered right after enqueueing so the ACTION_DOWNLOAD_COMPLETE broadcast reaches the
        // receiver.
        registerReceiver(
            downloadReceiverComplete,
            IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
        )
    }

    internal fun showThemeDialog() {
        val view = LayoutInflater.from(this).inflate(R.layout.layout_editor_theme, null)
        val rvThemeList: RecyclerView = view.findViewById(R.id.recyclerViewTheme)

        rvThemeList.setHasFixedSize(true)
        rvThemeList.layoutManager = LinearLayoutManager(this)
        // ThemeAdapter gets this activity as listener, so a selection arrives in
        // onThemeChangedListener.
        rvThemeList.adapter = ThemeAdapter(Theme.ALL, this)

        // Assigned before the list can report a choice, because onThemeChangedListener dismisses
        // it.
        themeDialog = AlertDialog.Builder(this).setView(view).create()
        themeDialog.show()
    }

    override fun onStartCodeHighlight() {

    }

    override fun onFinishCodeHighlight() {
        loadingDialog.dismiss()
    }

    override fun onLanguageDetected(language: Language?, relevance: Int) {

    }

    override fun onFontSizeChanged(sizeInPx: Int) {

    }

    override fun onLineClicked(lineNumber: Int, content: String?) {

    }


    /**
     * Re-applies only the theme on the existing view; the stored preference is not touched here.
     */
    override fun onThemeChangedListener(theme: Theme) {
        themeDialog.dismiss()
        findViewById<CodeView>(R.id.codeViewer).setTheme(theme)
            .apply()
        customToast(this, getString(R.string.str_wait_theme_applied))
    }


    /**
     * Returns the public URI of the copied file, or null when the MediaStore insert fails on
     * Android 10 and later.
     */
    fun copyFileToDownloads(downloadedFile: File): Uri? {
        val resolver = contentResolver

        var uri: Uri? = null

        // MediaStore on Android 10+, FileProvider into the public Downloads folder below
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            val contentValues = ContentValues().apply {
                // The display name is strFileName without ".html"; the MIME type is set
                // separately.
                put(MediaStore.MediaColumns.DISPLAY_NAME, strFileName)
                put(MediaStore.MediaColumns.MIME_TYPE, "text/html")
                put(MediaStore.MediaColumns.SIZE, downloadedFile.length())
            }
            uri = resolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, contentValues)
        } else {
            val directory = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DOWNLOADS
            )
            // getUriForFile throws IllegalArgumentException if the provider under this authority
            // does not cover the public Downloads path.
            val authority = "$packageName.provider"
            val file = File(directory, "$strFileName.html")
            uri = FileProvider.getUriForFile(this, authority, file)
        }

        // If openOutputStream yields null, the safe calls skip every write and the URI is still
        // returned.
        uri?.let { fileUri ->
            resolver.openOutputStream(fileUri).use { outputStream ->
                val buf = ByteArray(1024)
                var len: Int
                val bis = BufferedInputStream(downloadedFile.absoluteFile.inputStream())
                // Reads up to 1024 bytes per pass; a 2500-byte file is written as 1024, 1024 and
                // 452 bytes before read returns -1.
                while (bis.read(buf, 0, buf.size).also { len = it } != -1) {
                    outputStream?.write(buf, 0, len)
                }
                outputStream?.flush()
                bis.close()
            }
        }
        return uri
    }

    private fun showContentLoadingDialog() {
        val view = LayoutInflater.from(this).inflate(R.layout.layout_dialog, null)
        val tvDialogTitle: TextView = view.findViewById(R.id.tvDialogTitle)
        tvDialogTitle.text = getString(R.string.str_preparing_html_code)

        // Built and shown immediately, and cannot be dismissed by the user.
        loadingDialog = AlertDialog.Builder(this).create()
            .apply {
                setView(view)
                setCancelable(false)
                show()
            }

    }

    private fun showFileSavingDialog() {
        val view = LayoutInflater.from(this).inflate(R.layout.layout_dialog, null)
        val tvDialogTitle: TextView = view.findViewById(R.id.tvDialogTitle)
        tvDialogTitle.text = getString(R.string.str_downloading_html_file)

        fileSavingDialog = AlertDialog.Builder(this).create()
            .apply {
                setView(view)
                setCancelable(false)
                show()
            }
    }

    internal fun loadInterstitialAd() {
        adRequest = AdRequest.Builder().build()
        // The callback fills or clears mInterstitialAd asynchronously, so it stays null until a
        // load completes.
        InterstitialAd.load(this,
            getString(R.string.interstitial_ad), adRequest!!, object : InterstitialAdLoadCallback() {
                override fun onAdFailedToLoad(adError: LoadAdError) {
                    mInterstitialAd = null
                }

                override fun onAdLoaded(interstitialAd: InterstitialAd) {
                    mInterstitialAd = interstitialAd
                }
            })
    }

    internal fun destroyInterstitialAd() {
        mInterstitialAd = null
        adRequest = null
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clears the shared source text kept in Constant so it does not outlive this screen.
        Constant.webPageSourceCode = ""
        isURLToLoad = false
        destroyInterstitialAd()
    }
}
