/*
 * Handles interstitial ad events for an InterstitialAdHelper. When the ad closes, the listener
 * drops the helper's ad and may restore the audio state kept in InterstitialHelperBase. It resumes
 * the paused item through AudioService, then notifies the helper. A failed load also drops the ad
 * and then reports the failure.
 */
package com.syravia.ajmal.adan;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.ads.AdListener;

final class InterstitialAdListener extends AdListener
{
    final InterstitialAdHelper helper;

    InterstitialAdListener(InterstitialAdHelper interstitialAdHelper)
    {
        helper = interstitialAdHelper;
    }

    @Override
    public final void onAdClosed()
    {
        helper.interstitialAd = null;
        Context context = InterstitialHelperBase.pendingContext;
        // Audio is restored only when a context was saved and resuming was requested; the saved
        // context is cleared afterward in every case.
        if (context != null && InterstitialHelperBase.shouldResumeAudio)
        {
            InterstitialHelperBase.restoreAudioState(context);
            if (InterstitialHelperBase.pausedAudioItem != null)
            {
                // The paused item goes as an extra and is cleared once handed over, so a second
                // close cannot resume it again.
                Intent intent = new Intent("com.syravia.ajmal.adan.audio.action.PLAY_IF_PAUSED", null, context, AudioService.class);
                intent.putExtra("com.syravia.ajmal.adan.extra.AUDIO_ITEM", InterstitialHelperBase.pausedAudioItem);
                context.startService(intent);
                InterstitialHelperBase.pausedAudioItem = null;
            } else
            {
                InterstitialHelperBase.audioPaused = false;
            }
        }
        InterstitialHelperBase.pendingContext = null;
        helper.onAdDismissed();
    }

    @Override
    public final void onAdFailedToLoad(int i)
    {
        // onLoadCompleted runs before the ad is dropped, just as in onAdLoaded, and onLoadFailed
        // runs last.
        helper.onLoadCompleted();
        helper.interstitialAd = null;
        helper.onLoadFailed();
    }

    @Override
    public final void onAdLoaded()
    {
        helper.onLoadCompleted();
    }
}
