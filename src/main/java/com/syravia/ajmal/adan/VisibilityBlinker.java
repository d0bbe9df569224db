package com.syravia.ajmal.adan;

import android.view.View;

/**
 * Each run flips timeCurrent between VISIBLE and INVISIBLE. INVISIBLE keeps its layout space, so
 * nothing shifts.
 */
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
        Audio57356 audio57356;
        // Without the view, debugMode stays as it was.
        if (activity.timeCurrent != null)
        {
            if (activity.debugMode)
            {
                activity.timeCurrent.setVisibility(View.VISIBLE);
            } else
            {
                activity.timeCurrent.setVisibility(View.INVISIBLE);
            }
            audio57356 = activity;
            boolean flag;
            if (!activity.debugMode)
            {
                flag = true;
            } else
            {
                flag = false;
            }
            audio57356.debugMode = flag;
        }
    }
}
