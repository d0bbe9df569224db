package com.syravia.ajmal.adan;

import com.google.android.gms.ads.InterstitialAd;

/**
 * Holds one interstitial ad and hears, through InterstitialAdListener, how loading it went.
 */
class InterstitialAdHelper extends InterstitialHelperBase
{
    /**
     * Null when there is no ad to show: none was loaded, loading failed or the ad was closed.
     */
    InterstitialAd interstitialAd;

    void onLoadCompleted()
    {
        // Nothing in this build shows the loaded ad (no ads service), so nothing waits for it.
    }

    void onLoadFailed()
    {
        // The listener has already dropped the ad; no other ad is tried.
    }

    void onAdDismissed()
    {
        // The listener has already dropped the ad and resumed the audio; an action held back
        // meanwhile runs when its screen comes back (LifecycleHooks.onResume).
    }
}
