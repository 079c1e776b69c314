/*
 * The main screen takes a web URL or a local HTML file and opens it either as source code in
 * HtmlViewerActivity or as a page in WebViewActivity. Web source is fetched with Ion while a
 * non-cancelable progress dialog is shown. File text is read with Ion from a path that arrives
 * from the chooser result or from HandlePathOz after onActivityResult. Before each navigation, a
 * loaded interstitial ad is shown and the navigation runs in its dismiss callback. With no ad
 * loaded, navigation runs at once and a fresh ad load starts. Source code reaches the viewer
 * through the shared Constant.webPageSourceCode, while the URL or path and a flag go as intent
 * extras.
 */
package com.lorbeto.htmlviewer

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import android.widget.Toast
import android.webkit.URLUtil
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import br.com.onimur.handlepathoz.HandlePathOz
import br.com.onimur.handlepathoz.HandlePathOzListener
import br.com.onimur.handlepathoz.model.PathOz
import br.tiagohm.codeview.CodeView
import br.tiagohm.codeview.Language
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.koushikdutta.async.future.FutureCallback
import com.koushikdutta.ion.Ion
import com.lorbeto.htmlviewer.utils.AdaptiveBanner
import com.lorbeto.htmlviewer.utils.Constant
import com.lorbeto.htmlviewer.utils.Network
import com.lorbeto.htmlviewer.utils.toast
import com.obsez.android.lib.filechooser.ChooserDialog
import kotlinx.android.synthetic.main.activity_main.*
import java.io.File

class MainActivity : AppCompatActivity(), CodeView.OnHighlightListener,
    HandlePathOzListener.SingleUri {

    /**
     * Built once by initializeAlertDialog in onCreate, before any click handler can show or
     * dismiss it; being lateinit, any earlier use would throw.
     */
    private lateinit var alertDialog: AlertDialog
    /**
     * Non-null only between a successful load callback and the next destroyInterstitialAd. Every
     * navigation path checks it to choose between showing the ad and navigating right away.
     */
    var mInterstitialAd: InterstitialAd? = null
    /**
     * Held only so destroyInterstitialAd can clear it; a fresh request is built on every load.
     */
    private var adRequest: AdRequest? = null
    /**
     * Created with this activity as both context and listener, so resolved paths come back through
     * onRequestHandlePathOz.
     */
    private lateinit var handlePathOz: HandlePathOz

    /**
     * onActivityResult acts only on results carrying this code together with RESULT_OK; results
     * with any other code are ignored.
     */
    val HTML_REQUEST_CODE = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        handlePathOz = HandlePathOz(this, this)

        initializeAlertDialog()
        AdaptiveBanner.show(this, layoutAdContainer)

        imgClearEditText.setOnClickListener {
            editTextURL.setText("")
        }

        // searchTextWatcher is a property initialized during construction, so it is already set
        // here even though it is declared further down.
        editTextURL.addTextChangedListener(searchTextWatcher)

        layoutWebPageCode.setOnClickListener {
            if (Network.isNetworkAvailable(this)) {
                val webPageUrl: String = editTextURL.text.toString()
                if (webPageUrl.length > 0) {
                    if (URLUtil.isValidUrl(webPageUrl)) {

                        // Resets the same dialog instance to dismissed before showing it again, so
                        // only this one dialog is up during the fetch.
                        if (alertDialog.isShowing) {
                            alertDialog.dismiss()
                        }
                        alertDialog.show()

                        Ion.with(this)
                            .load(webPageUrl)
                            .asString()
                            .setCallback { e, result ->
                                alertDialog.dismiss()

                                // A null result means the fetch failed; the error is only logged
                                // and the user gets no toast.
                                if (result == null) {
                                    Log.d("HtmlViewer", "error= ${e?.message}")
                                    return@setCallback
                                }

                                // If an ad is loaded, it is shown and navigation waits for it to
                                // be dismissed. Otherwise the viewer opens now, the ad fields are
                                // cleared, and a new ad load is requested.
                                if (mInterstitialAd != null) {
                                    mInterstitialAd?.show(this)
                                } else {
                                    goToHtmlViewerActivity(result, webPageUrl, true)
                                    destroyInterstitialAd()
                                    loadInterstitialAd()
                                }

                                // Setting the callback after show() still works because dismissal
                                // happens later. On the else path, destroyInterstitialAd has just
                                // nulled the field, so the safe call skips this assignment.
                                mInterstitialAd?.fullScreenContentCallback =
                                    object : FullScreenContentCallback() {
                                        override fun onAdDismissedFullScreenContent() {
                                            super.onAdDismissedFullScreenContent()
                                            // Passing true tells the viewer, through the
                                            // isURLToLoad extra, that the second argument is a web
                                            // URL and not a file path.
                                            goToHtmlViewerActivity(result, webPageUrl, true)
                                            destroyInterstitialAd()
                                            loadInterstitialAd()
                                        }
                                    }
                            }
                    } else toast(this, getString(R.string.str_page_url_invalid))
                } else toast(this, getString(R.string.str_enter_valid_url))
            } else toast(this, getString(R.string.str_no_internet_connection))
        }

        // Runs the same three checks and the same ad gating as the source-code button, but fetches
        // nothing and hands the URL straight to WebViewActivity.
        layoutWebView.setOnClickListener {
            if (Network.isNetworkAvailable(this)) {
                val webPageUrl: String = editTextURL.text.toString()
                if (webPageUrl.length > 0) {
                    if (URLUtil.isValidUrl(webPageUrl)) {

                        if (mInterstitialAd != null) {
                            mInterstitialAd?.show(this)
                        } else {
                            goToWebViewActivity(webPageUrl)
                            destroyInterstitialAd()
                            loadInterstitialAd()
                        }

                        mInterstitialAd?.fullScreenContentCallback =
                            object : FullScreenContentCallback() {
                                override fun onAdDismissedFullScreenContent() {
                                    super.onAdDismissedFullScreenContent()
                                    goToWebViewActivity(webPageUrl)
                                    destroyInterstitialAd()
                                    loadInterstitialAd()
                                }
                            }
                    } else toast(this, getString(R.string.str_page_url_invalid))
                } else toast(this, getString(R.string.str_enter_valid_url))
            } else toast(this, getString(R.string.str_no_internet_connection))
        }

        layoutLoadHtmlFile.setOnClickListener(HtmlFileClickListener(this))

        // Copies the text of the first clipboard item into the URL field. An empty clip, or a
        // first item with no text, gets a toast. If there is no clip at all, nothing happens.
        layoutPasteURL.setOnClickListener {
            val clipboard =
                getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
            val clip: ClipData? = clipboard.primaryClip
            if (clip != null) {
                // getItemAt(0).text is null for items that carry only a URI or intent, so those
                // count as nothing copied.
                if (clip.itemCount > 0 && !clip.getItemAt(0).text.isNullOrEmpty()) {
                    val item: ClipData.Item = clip.getItemAt(0)
                    editTextURL.setText(item.text.toString())
                    // Puts the cursor after the last pasted character.
                    editTextURL.setSelection(editTextURL.text.toString().length)
                } else {
                    Toast.makeText(this, getString(R.string.str_no_url_is_copied), Toast.LENGTH_SHORT)
                        .show()
                }
            }
        }
    }

    /**
     * The CodeView highlight callbacks below are required by the interface, and all of them are
     * left empty here.
     */
    override fun onStartCodeHighlight() {
    }

    override fun onFinishCodeHighlight() {
    }

    override fun onFontSizeChanged(sizeInPx: Int) {
    }

    override fun onLineClicked(lineNumber: Int, content: String) {
    }

    override fun onLanguageDetected(language: Language, relevance: Int) {
    }

    private val searchTextWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            // The clear button is visible only while the field has text. Tapping it runs
            // setText(""), which passes through here and hides the button again.
            if (s.toString().length > 0) imgClearEditText.visibility =
                View.VISIBLE else imgClearEditText.visibility = View.GONE
        }

        override fun afterTextChanged(s: Editable?) {
        }
    }

    /**
     * Reads the whole file as one string, with no progress dialog, then follows the same
     * ad-then-navigate flow as a web fetch. The path goes out as the pageURL extra with
     * isURLToLoad false. A failed read is only logged.
     */
    fun getHtmlCodeFromPath(path: String) {
        Ion.with(this)
            .load(File(path))
            .asString()
            .setCallback(object : FutureCallback<String?> {
                override fun onCompleted(e: Exception?, s: String?) {
                    if (s != null) {

                        // A loaded interstitial is shown first; the viewer opens once it is dismissed
                        if (mInterstitialAd != null) {
                            mInterstitialAd?.show(this@MainActivity)
                        } else {
                            goToHtmlViewerActivity(s, path, false)
                            destroyInterstitialAd()
                            loadInterstitialAd()
                        }
                        // As with the web fetch, this is set after show() and is skipped when the
                        // else branch has already nulled the ad.
                        mInterstitialAd?.fullScreenContentCallback =
                            object : FullScreenContentCallback() {
                                override fun onAdDismissedFullScreenContent() {
                                    super.onAdDismissedFullScreenContent()
                                    goToHtmlViewerActivity(s, path, false)
                                    destroyInterstitialAd()
                                    loadInterstitialAd()
                                }
                            }
                    } else {
                        Log.d("HtmlViewer", "error= ${e?.message}")
                    }
                }
            })
    }

    /**
     * Setting setCancelable(false) stops back presses from closing the dialog, so it closes only
     * from the Ion callback or from the re-show in the click handler.
     */
    private fun initializeAlertDialog() {
        val builder = AlertDialog.Builder(this)
        val viewAlertDialog = LayoutInflater.from(this).inflate(R.layout.layout_dialog, null)
        val tvDialogTitle: TextView = viewAlertDialog.findViewById(R.id.tvDialogTitle)
        tvDialogTitle.text = getString(R.string.str_getting_source_code)
        builder.setView(viewAlertDialog)
        builder.setCancelable(false)
        alertDialog = builder.create()
    }

    /**
     * The source goes into the shared Constant.webPageSourceCode instead of an extra. Each call
     * overwrites whatever value the previous navigation stored there.
     */
    fun goToHtmlViewerActivity(webSourceCode: String, webPageUrl: String, isURLToLoad: Boolean) {
        Constant.webPageSourceCode = webSourceCode
        val intent = Intent(this, HtmlViewerActivity::class.java)
        // With CLEAR_TOP, if the target activity is already in the task, the activities above it
        // are finished instead of stacking a second copy.
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
        intent.putExtra("pageURL", webPageUrl)
        intent.putExtra("isURLToLoad", isURLToLoad)
        startActivity(intent)
    }

    fun goToWebViewActivity(webPageUrl: String) {
        val intent = Intent(this, WebViewActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
        intent.putExtra("pageURL", webPageUrl)
        intent.putExtra("isURLToLoad", true)
        startActivity(intent)
    }

    /**
     * The field stays null until the asynchronous load finishes. Any navigation in that window
     * skips the ad and starts another load. A failed load also leaves the field null.
     */
    fun loadInterstitialAd() {
        adRequest = AdRequest.Builder().build()
        adRequest?.let {
            InterstitialAd.load(this,
                getString(R.string.interstitial_ad),
                it,
                object : InterstitialAdLoadCallback() {
                    override fun onAdFailedToLoad(adError: LoadAdError) {
                        mInterstitialAd = null
                    }

                    override fun onAdLoaded(interstitialAd: InterstitialAd) {
                        mInterstitialAd = interstitialAd
                    }
                })
        }
    }

    /**
     * Clears the references only. A load already in flight can still set mInterstitialAd when its
     * callback arrives.
     */
    fun destroyInterstitialAd() {
        mInterstitialAd = null
        adRequest = null
    }

    override fun onDestroy() {
        super.onDestroy()
        destroyInterstitialAd()
    }

    /**
     * Handles a picked document that has a non-null URI. It keeps read access across restarts
     * where persistable permissions exist, then asks HandlePathOz to resolve a file path, which
     * arrives in onRequestHandlePathOz.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == HTML_REQUEST_CODE && resultCode == RESULT_OK) {
            if (data != null) {
                val uri: Uri? = data.data
                if (uri != null) {
                    // takePersistableUriPermission exists only from KitKat on, so older devices
                    // skip straight to path resolution.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        contentResolver.takePersistableUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    }

                    handlePathOz.getRealPath(uri)
                }
            }
        }
    }

    /**
     * The resolved path goes through the same Ion file read as a path picked in the chooser
     * dialog.
     */
    override fun onRequestHandlePathOz(pathOz: PathOz, tr: Throwable?) {
        Log.d("HtmlViewer", "path= ${pathOz.path}")
        getHtmlCodeFromPath(pathOz.path)
    }
}
