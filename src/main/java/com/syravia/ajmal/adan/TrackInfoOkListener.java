package com.syravia.ajmal.adan;

import android.content.DialogInterface;

/**
 * OK closes the info dialog, so it is no longer restored on recreation.
 */
final class TrackInfoOkListener
    implements DialogInterface.OnClickListener
{

    final Audio57356 activity;

    TrackInfoOkListener(Audio57356 audio57356)
    {
        activity = audio57356;
    }

    @Override
    public final void onClick(DialogInterface dialoginterface, int which)
    {
        activity.showingTrackInfo = false;
    }
}
