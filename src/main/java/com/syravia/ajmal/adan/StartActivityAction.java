/*
 * A PendingTask that keeps an activity and an intent from construction, so the start can wait
 * until run hands that intent to startActivity.
 */
package com.syravia.ajmal.adan;

import android.app.Activity;
import android.content.Intent;

/**
 * Starts intent from activity when LifecycleHooks runs it.
 */
final class StartActivityAction
    implements PendingTask
{

    private final Activity activity;
    private final Intent intent;

    StartActivityAction(Activity activity, Intent intent)
    {
        this.activity = activity;
        this.intent = intent;
    }

    @Override
    public final void run()
    {
        activity.startActivity(intent);
    }
}
