// A plain stand-in for Google's mobile-ads service: only the members this app calls, doing nothing.
package com.google.android.gms.ads;

/**
 * Hears an ad's events. Every event is ignored unless a subclass overrides it.
 */
public abstract class AdListener
{

    public void onAdClosed()
    {
    }

    public void onAdFailedToLoad(int errorCode)
    {
    }

    public void onAdLoaded()
    {
    }
}
