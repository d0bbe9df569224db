package com.syravia.ajmal.adan;

import android.content.DialogInterface;

/**
 * Cancelling the progress dialog drops the lookup, so no info dialog follows and nothing is saved
 * as pending.
 */
final class ProgressCancelListener
    implements DialogInterface.OnCancelListener
{

    final Audio57356 activity;

    ProgressCancelListener(Audio57356 audio57356)
    {
        activity = audio57356;
    }

    @Override
    public final void onCancel(DialogInterface dialoginterface)
    {
        if (activity.infoTask != null)
        {
            activity.infoTask.cancel(true);
            activity.infoTask = null;
        }
        activity.trackInfoItem = null;
    }
}
