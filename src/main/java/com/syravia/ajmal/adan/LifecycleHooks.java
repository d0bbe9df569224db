package com.syravia.ajmal.adan;

import android.app.Activity;

/**
 * Screens report their lifecycle here, and actions that leave a screen run through execute. An
 * action waits while an interstitial ad is on screen, so the ad is not hidden behind the next screen.
 */
final class LifecycleHooks
{
    /**
     * The action waiting for the ad to close; at most one, the latest.
     */
    private static PendingTask pending;

    // Nothing in this build acts on a screen's lifecycle; the screens still report it here so a
    // later need has one place to go.
    static void onCreate(Activity activity)
    {
    }

    static void onStart(Activity activity)
    {
    }

    static void onResume(Activity activity)
    {
    }

    static void onPause(Activity activity)
    {
    }

    static void onStop(Activity activity)
    {
    }

    static void onDestroy(Activity activity)
    {
    }

    static void onBackPressed(Activity activity)
    {
    }

    static void onRestart()
    {
    }

    static void cancelPending()
    {
        pending = null;
    }

    static void execute(Activity activity, PendingTask task)
    {
        pending = task;
        // InterstitialAdHelper.onAdDismissed runs it once the ad closes.
        if (InterstitialHelperBase.pendingContext == null)
        {
            runPending();
        }
    }

    static void runPending()
    {
        PendingTask task = pending;
        // Cleared before running, so a task that executes another one does not run twice.
        pending = null;
        if (task != null)
        {
            task.run();
        }
    }
}
