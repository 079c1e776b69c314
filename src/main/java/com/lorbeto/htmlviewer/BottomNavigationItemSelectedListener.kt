/*
 * Routes bottom navigation taps to HtmlViewerActivity actions: the theme dialog, saving the loaded
 * page, the search dialog, or opening the web view. Saving goes ahead only when the page came from
 * a URL. Below Android Q it first passes a storage permission check, whose
 * PermissionGrantedHandler then opens the file-name dialog. Opening the web view shows the
 * interstitial ad first when one is loaded, and InterstitialAdCallback navigates and reloads the
 * ad after it is dismissed.
 */
package com.lorbeto.htmlviewer

import android.Manifest
import android.view.MenuItem
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.nabinbhandari.android.permissions.Permissions
import com.lorbeto.htmlviewer.utils.VersionChecker
import com.lorbeto.htmlviewer.utils.customToast

class BottomNavigationItemSelectedListener(val activity: HtmlViewerActivity) : BottomNavigationView.OnNavigationItemSelectedListener {

    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        // Returning true shows the tapped item as selected, while unknown ids return false.
        return when (item.itemId) {
            R.id.navEditorTheme -> {
                activity.showThemeDialog()
                true
            }
            R.id.navSaveHTML -> {
                if (activity.isURLToLoad) {
                    // Storage permission is only requested below Android Q
                    if (VersionChecker.isAndroidQOrAbove()) {
                        activity.showFileNameDialogAndDownloadFile()
                    } else {
                        Permissions.check(
                            activity,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            null,
                            PermissionGrantedHandler(this)
                        )
                    }
                } else {
                    customToast(activity, "This file is already saved on your device")
                }
                true
            }
            R.id.navSearch -> {
                activity.showSearchDialog()
                true
            }
            R.id.navWebView -> {
                // With no ad ready, it navigates directly and requests a fresh ad for the next
                // tap.
                if (activity.mInterstitialAd != null) {
                    activity.mInterstitialAd?.show(activity)
                } else {
                    activity.goToWebViewActivity()
                    activity.destroyInterstitialAd()
                    activity.loadInterstitialAd()
                }
                // Null-safe, so this only takes effect when an ad object exists at this point.
                activity.mInterstitialAd?.fullScreenContentCallback = InterstitialAdCallback(this)
                true
            }
            else ->
                return false
        }
    }
}
