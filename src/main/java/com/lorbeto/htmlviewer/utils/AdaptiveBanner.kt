/*
 * Builds a banner ad view as wide as the screen, measured in density-independent units, attaches
 * it to the given container and then requests an ad for it.
 */
package com.lorbeto.htmlviewer.utils

import android.app.Activity
import android.widget.FrameLayout
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.lorbeto.htmlviewer.R

object AdaptiveBanner {

    // Shows a banner ad as wide as the screen in the given container
    fun show(activity: Activity, layoutAdContainer: FrameLayout) {
        val adView = AdView(activity)
        adView.adUnitId = activity.getString(R.string.banner_ad)
        val displayMetrics = activity.resources.displayMetrics
        // Pixels divided by density give dp; for example, 1080 px at density 2.625 gives 411.43,
        // which truncates to 411.
        val adWidth = (displayMetrics.widthPixels / displayMetrics.density).toInt()
        adView.adSize = AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(activity, adWidth)
        layoutAdContainer.addView(adView)
        adView.loadAd(AdRequest.Builder().build())
    }
}
