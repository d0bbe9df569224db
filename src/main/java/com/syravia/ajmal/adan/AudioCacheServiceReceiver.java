/*
 * Broadcast receiver for cache-service events whose onReceive takes no action for any intent.
 */
package com.syravia.ajmal.adan;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheServiceReceiver extends BroadcastReceiver {
    Audio57356 activity;

    @Override
    public void onReceive(Context context, Intent intent) {
        // No cache broadcast is handled.
    }
}
