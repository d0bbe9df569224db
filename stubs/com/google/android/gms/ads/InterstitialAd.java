// A plain stand-in for Google's mobile-ads service: only the members this app calls, doing nothing.
package com.google.android.gms.ads;

/**
 * A full-screen ad. The app only holds and drops references to it, so it has no members.
 */
public final class InterstitialAd
{
}
