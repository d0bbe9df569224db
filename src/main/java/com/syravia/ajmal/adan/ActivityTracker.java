package com.syravia.ajmal.adan;

import android.app.Activity;

/**
 * Counts screen views for analytics.
 */
final class ActivityTracker
{

    static void track(Activity activity)
    {
        // This build sends no analytics, so a view is not recorded anywhere.
    }
}
