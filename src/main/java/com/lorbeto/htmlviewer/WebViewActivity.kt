package com.lorbeto.htmlviewer

import android.content.Context
import android.graphics.Bitmap
import android.os.Build
import android.os.Bundle
import android.print.PrintAttributes
import android.print.PrintManager
import android.view.LayoutInflater
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.webkit.WebSettingsCompat
import androidx.webkit.WebViewFeature
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.lorbeto.htmlviewer.utils.AdaptiveBanner
import com.lorbeto.htmlviewer.utils.AppPreference
import com.lorbeto.htmlviewer.utils.toast

/**
 * Shows the page given by the "pageURL" extra, either as a web URL or as a local file path
 * depending on "isURLToLoad".
 */
class WebViewActivity : AppCompatActivity() {

    /**
     * Must be assigned before any loadUrl call, because onPageStarted dismisses it.
     */
    private lateinit var loadingDialog: AlertDialog
    /**
     * Stays null until a started page reports a title. Printing then falls back to the app name.
     */
    private var pageTitle: String? = null
    /**
     * Gates printing. It is false from each onPageStarted until the matching onPageFinished.
     */
    private var isPageLoaded = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web_view)

        // Apply the saved theme mode of the WebView (either default or dark)
        setWebViewTheme(AppPreference(this).isWebViewDefaultTheme)

        // Show the adaptive banner ad
        AdaptiveBanner.show(this, findViewById(R.id.layoutAdContainer))

        // Show the loading dialog when the code is being loaded
        showContentLoadingDialog()

        // Configure the WebView
        findViewById<WebView>(R.id.webView).apply {
            settings.javaScriptEnabled = true
            settings.loadWithOverviewMode = true
            settings.useWideViewPort = true
            settings.allowFileAccess = true
            webViewClient = MyWebViewClient()
            webChromeClient = object : WebChromeClient() {
                override fun onProgressChanged(view: WebView?, newProgress: Int) {
                    super.onProgressChanged(view, newProgress)

                    this@WebViewActivity.findViewById<ProgressBar>(R.id.progressBar).apply {
                        progress = newProgress
                        // The bar is hidden at 100% and shown again by onPageStarted on the next
                        // navigation.
                        if (newProgress == 100) {
                            visibility = View.GONE
                        }
                    }
                }
            }
        }

        // Get the page or page URL to load
        intent?.getStringExtra("pageURL")?.let { webPage ->
            if (intent.getBooleanExtra("isURLToLoad", false)) {
                findViewById<WebView>(R.id.webView).loadUrl(webPage)
            } else {
                findViewById<WebView>(R.id.webView).loadUrl("file://$webPage")
            }
        }

        // Set the toggle theme mode of the WebView
        // So the user can set the theme mode he/she want
        findViewById<ImageView>(R.id.imgWebViewMode).apply {
            setOnClickListener {
                showWebViewThemeDialog()
            }
        }

        // Set the print code
        // So the user can print the current page
        // @see createPrintJob function
        findViewById<FloatingActionButton>(R.id.fabPrint).apply {
            setOnClickListener {
                // Printing before onPageFinished could capture a partly rendered page.
                if (isPageLoaded) {
                    createPrintJob()
                } else {
                    toast(this@WebViewActivity, "Please wait while the page completely load")
                }
            }
        }
    }

    /**
     * The method to display a loading dialog while the HTML contents are being loaded on to the web view
     */
    private fun showContentLoadingDialog() {
        // Set the loading dialog layout
        val dialogView = LayoutInflater.from(this).inflate(R.layout.layout_dialog, null)
        // Set the loading description
        dialogView.findViewById<TextView>(R.id.tvDialogTitle).apply {
            text = getString(R.string.str_preparing_html_code)
        }
        // Create a new alert dialog builder
        // and set the dialog view
        loadingDialog = AlertDialog.Builder(this).create()
        // Because it is not cancellable, only onPageStarted closes this dialog.
        loadingDialog.apply {
            setView(dialogView)
            // Set the dialog as not cancellable
            // so when the user taps anywhere on the screen
            // then the dialog shouldn't disappear until the code is ready
            setCancelable(false)
            // Show the dialog
            show()
        }

    }

    /**
     * The method to display a dialog with two option (light and dark theme)
     * to set the theme mode of the WebView
     */
    private fun showWebViewThemeDialog() {
        // Set the layout of the WebView mode dialog
        val themeDialogView = LayoutInflater.from(this).inflate(R.layout.layout_webview_mode, null)

        // Check the current theme mode of the WebView
        val radioGroup = themeDialogView.findViewById<RadioGroup>(R.id.radioGroup)
        val defaultThemeRadioButton = themeDialogView.findViewById<RadioButton>(R.id.radioDefaultTheme)
        val darkThemeRadioButton = themeDialogView.findViewById<RadioButton>(R.id.radioDarkTheme)
        // The buttons are pre-checked before the change listener is attached, so showing the
        // current mode does not re-apply or re-save it.
        if (AppPreference(this).isWebViewDefaultTheme) {
            defaultThemeRadioButton.isChecked = true
            darkThemeRadioButton.isChecked = false
        } else {
            defaultThemeRadioButton.isChecked = false
            darkThemeRadioButton.isChecked = true
        }

        // Create a new AlertDialog builder
        // with the WebView mode dialog view
        val themeDialog = AlertDialog.Builder(this).create()
        themeDialog.apply {
            setView(themeDialogView)
            show()
        }

        // Set the radio button checked listener
        // So the user can change the theme mode of the WebView
        radioGroup.apply {
            setOnCheckedChangeListener { _, id ->
                when (id) {
                    R.id.radioDefaultTheme -> {
                        setWebViewTheme(true)
                        themeDialog.dismiss()
                        AppPreference(this@WebViewActivity).setWebViewTheme(true)
                    }
                    R.id.radioDarkTheme -> {
                        // When force dark is unsupported, nothing is applied or saved, so the
                        // stored mode stays as it was.
                        if (WebViewFeature.isFeatureSupported(WebViewFeature.FORCE_DARK)) {
                            setWebViewTheme(false)
                            themeDialog.dismiss()
                            AppPreference(this@WebViewActivity).setWebViewTheme(false)
                        } else {
                            toast(this@WebViewActivity, "Sorry, your device does not support this feature")
                            themeDialog.dismiss()
                        }
                    }
                }
            }
        }

    }

    /**
     * The method to change the theme of the WebView page
     * @param isDefaultTheme if defaultTheme is "true" then set the default theme same as the
     * WebView source
     * if defaultTheme is "false" then set the WebView theme to dark mode
     */
    private fun setWebViewTheme(isDefaultTheme: Boolean) {
        // Check to see if the device supports the WebView mode feature
        if (WebViewFeature.isFeatureSupported(WebViewFeature.FORCE_DARK)) {
            // Does nothing on devices without FORCE_DARK support, so the page keeps its own
            // colours.
            if (isDefaultTheme) {
                WebSettingsCompat.setForceDark(
                    findViewById<WebView>(R.id.webView).settings,
                    WebSettingsCompat.FORCE_DARK_OFF
                )
            } else {
                WebSettingsCompat.setForceDark(
                    findViewById<WebView>(R.id.webView).settings,
                    WebSettingsCompat.FORCE_DARK_ON
                )
            }
        }
    }

    /**
     * The method to print the current web page
     */
    private fun createPrintJob() {
        // Initialize the print manager
        val printManager = getSystemService(Context.PRINT_SERVICE) as PrintManager
        // Create a print document adapter
        // based on the API level
        @Suppress("DEPRECATION")
        val adapter = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The title-based overload is used from Lollipop (API 21) on, falling back to the app
            // name when no page title is known yet.
            findViewById<WebView>(R.id.webView).createPrintDocumentAdapter(pageTitle ?: getString(R.string.app_name))
        } else {
            findViewById<WebView>(R.id.webView).createPrintDocumentAdapter()
        }

        // Job name shown in the print queue, e.g. the app name followed by " document".
        val printTitle = getString(R.string.app_name) + " document"
        // Finally print document
        printManager.print(printTitle, adapter, PrintAttributes.Builder().build())
    }

    /**
     * Declared inner so it can reach the activity's views, loadingDialog, pageTitle and
     * isPageLoaded.
     */
    inner class MyWebViewClient : WebViewClient() {

        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            super.onPageStarted(view, url, favicon)

            // Shown again on every navigation, since the progress callback hides it at 100%.
            findViewById<ProgressBar>(R.id.progressBar).apply {
                visibility = View.VISIBLE
            }

            // Dismiss the content loading dialog once the page starts loading
            loadingDialog.dismiss()

            // Set the isPageLoaded global variable to false while the web page is loading
            isPageLoaded = false

            // Set the page title based on the opened web page
            view?.title?.let {
                // Only a non-null title replaces the stored title and the toolbar text, so a page
                // with no title keeps the previous one.
                pageTitle = it
                findViewById<TextView>(R.id.tvToolbarTitle).apply { text = it }
            }
        }

        override fun onPageFinished(view: WebView?, url: String?) {
            super.onPageFinished(view, url)

            // Enables the print button for the page that just finished loading.
            isPageLoaded = true
        }
    }


}
