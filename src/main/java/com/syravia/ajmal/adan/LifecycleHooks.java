package com.syravia.ajmal.adan;

import android.app.Activity;

/**
 * Screens report their lifecycle here, and actions that leave a screen run through execute. An
 * action from a screen that is not in front, for example one behind an interstitial ad, waits until
 * that screen comes back, so the next screen does not open behind the user's back.
 */
final class LifecycleHooks
{
    /**
     * The action waiting for its screen to come to the front; at most one, the latest.
     */
    private static PendingTask pending;
    private static Activity pendingActivity;
    /**
     * The screen in front; null while none is.
     */
    private static Activity resumed;

    // Nothing in this build (no analytics or ads service) acts on these steps; the screens still
    // report them here so a later need has one place to go.
    static void onCreate(Activity activity)
    {
    }

    static void onStart(Activity activity)
    {
    }

    static void onStop(Activity activity)
    {
    }

    static void onBackPressed(Activity activity)
    {
    }

    static void onRestart()
    {
    }

    static void onResume(Activity activity)
    {
        resumed = activity;
        if (activity == pendingActivity)
        {
            PendingTask task = pending;
            cancelPending();
            task.run();
        }
    }

    static void onPause(Activity activity)
    {
        resumed = null;
    }

    static void onDestroy(Activity activity)
    {
        // A screen that is gone will not come back to run its action.
        if (activity == pendingActivity)
        {
            cancelPending();
        }
    }

    static void cancelPending()
    {
        pending = null;
        pendingActivity = null;
    }

    static void execute(Activity activity, PendingTask task)
    {
        if (activity == resumed)
        {
            task.run();
        } else
        {
            pending = task;
            pendingActivity = activity;
        }
    }
}
