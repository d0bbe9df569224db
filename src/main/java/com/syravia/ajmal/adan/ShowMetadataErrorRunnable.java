package com.syravia.ajmal.adan;

import android.app.AlertDialog;

/**
 * Posted when an asset cannot be opened. It runs after onPrepareDialog has returned, so it may
 * remove the progress dialog that nothing else would close.
 */
final class ShowMetadataErrorRunnable
    implements Runnable
{

    final Audio57356 activity;
    final AudioItem item;

    ShowMetadataErrorRunnable(Audio57356 audio57356, AudioItem audioitem)
    {
        activity = audio57356;
        item = audioitem;
    }

    @Override
    public final void run()
    {
        activity.dismissDialog(3);
        activity.removeDialog(3);
        new AlertDialog.Builder(activity).setTitle(item.getTitle())
                .setMessage(R.string.error_could_not_get_selected_item)
                .setPositiveButton(android.R.string.ok, null).show();
    }
}
