/*
 * After the user closes the full-screen ad, opens the web view and replaces the spent ad by
 * destroying it and loading a new one.
 */
package com.lorbeto.htmlviewer

import com.google.android.gms.ads.FullScreenContentCallback

class InterstitialAdCallback(private val listener: BottomNavigationItemSelectedListener) : FullScreenContentCallback() {

    override fun onAdDismissedFullScreenContent() {
        super.onAdDismissedFullScreenContent()
        listener.activity.goToWebViewActivity()
        listener.activity.destroyInterstitialAd()
        listener.activity.loadInterstitialAd()
    }
}
