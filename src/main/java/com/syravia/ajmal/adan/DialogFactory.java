package com.syravia.ajmal.adan;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;

/**
 * Builds the screen's dialog 0: its title and an OK button that closes it.
 */
final class DialogFactory
{

    static Dialog create(Activity activity)
    {
        return new AlertDialog.Builder(activity)
            .setTitle(activity.getTitle())
            .setPositiveButton(android.R.string.ok, null)
            .create();
    }
}
