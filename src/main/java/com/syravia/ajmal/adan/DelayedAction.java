package com.syravia.ajmal.adan;

import android.os.Handler;

/**
 * Runs an action every delayMillis once `runnable` is posted, until it is removed from `handler`.
 * The poster keeps `scheduled`, so it posts at most once.
 */
final class DelayedAction
{

    final Handler handler = new Handler();
    final long delayMillis = 500L;
    final Runnable runnable;
    boolean scheduled;

    DelayedAction(final Runnable action)
    {
        runnable = new Runnable() {

            @Override
            public final void run()
            {
                action.run();
                // Posting itself again keeps it going until removeCallbacks drops it.
                handler.postDelayed(this, delayMillis);
            }
        };
    }
}
