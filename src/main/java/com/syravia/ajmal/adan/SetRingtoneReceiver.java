/*
 * Listens for SetRingtoneService's RINGTONE_SET and ERROR broadcasts on behalf of Audio57356;
 * neither branch takes any action.
 */
package com.syravia.ajmal.adan;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class SetRingtoneReceiver extends BroadcastReceiver {
    final Audio57356 activity;

    public SetRingtoneReceiver(Audio57356 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // The two actions match the filter that onStart registers for this receiver.
        if ("com.syravia.ajmal.adan.SetRingtoneService.RINGTONE_SET".equals(action)) {

        } else if ("com.syravia.ajmal.adan.SetRingtoneService.ERROR".equals(action)) {

        }
    }
}
