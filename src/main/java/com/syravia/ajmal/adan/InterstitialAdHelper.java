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
        // Nothing waits for the load in this build.
    }

    void onLoadFailed()
    {
        // The listener has already dropped the ad; no other ad is tried.
    }

    void onAdDismissed()
    {
        // An action held back while the ad covered the screen runs now.
        LifecycleHooks.runPending();
    }
}
