package com.syravia.ajmal.adan;

import android.content.DialogInterface;

/**
 * Back closes the info dialog, so it is no longer restored on recreation.
 */
final class TrackInfoCancelListener
    implements DialogInterface.OnCancelListener
{

    final Audio57356 activity;

    TrackInfoCancelListener(Audio57356 audio57356)
    {
        activity = audio57356;
    }

    @Override
    public final void onCancel(DialogInterface dialoginterface)
    {
        activity.showingTrackInfo = false;
    }
}
