package com.syravia.ajmal.adan;

import android.app.AlertDialog;

/**
 * Posted when the progress dialog opens with no item to look up. It runs after onPrepareDialog
 * has returned, so it may remove the progress dialog that nothing else would close.
 */
final class ShowNoItemRunnable
    implements Runnable
{

    final Audio57356 activity;

    ShowNoItemRunnable(Audio57356 audio57356)
    {
        activity = audio57356;
    }

    @Override
    public final void run()
    {
        activity.dismissDialog(3);
        activity.removeDialog(3);
        new AlertDialog.Builder(activity).setMessage(R.string.error_could_not_get_selected_item)
                .setPositiveButton(android.R.string.ok, null).show();
    }
}
