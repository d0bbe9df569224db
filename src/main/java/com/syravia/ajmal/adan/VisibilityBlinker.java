/*
 * Toggles the current-time view of Audio57356 between visible and invisible on each run, with
 * timeHidden tracking the current state. INVISIBLE keeps the view's layout space, so nearby views
 * do not shift while it blinks.
 */
package com.syravia.ajmal.adan;

import android.view.View;

final class VisibilityBlinker
    implements Runnable
{

    final Audio57356 activity;

    VisibilityBlinker(Audio57356 audio57356)
    {
        activity = audio57356;
    }

    @Override
    public final void run()
    {
        // Without the view, timeHidden stays as it was.
        if (activity.timeCurrent != null)
        {
            if (activity.timeHidden)
            {
                activity.timeCurrent.setVisibility(View.VISIBLE);
            } else
            {
                activity.timeCurrent.setVisibility(View.INVISIBLE);
            }
            activity.timeHidden = !activity.timeHidden;
        }
    }
}
