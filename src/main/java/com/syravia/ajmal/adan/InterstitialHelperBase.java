package com.syravia.ajmal.adan;

import android.content.Context;

/**
 * The audio state kept while an interstitial ad is on screen. It is static because the ad outlives
 * the screen that showed it.
 */
class InterstitialHelperBase
{
    /**
     * The context audio is resumed in once the ad closes; null while no ad is on screen.
     */
    static Context pendingContext;
    static boolean shouldResumeAudio;
    /**
     * The item the player paused for the ad, sent back with PLAY_IF_PAUSED when the ad closes.
     */
    static AudioItem pausedAudioItem;
    static boolean audioPaused;

    static void restoreAudioState(Context context)
    {
        // The resume request is served by this close, so a later close does not serve it again.
        shouldResumeAudio = false;
    }
}
