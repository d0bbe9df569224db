package com.syravia.ajmal.adan;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Network state for AudioCacheService, which hands over the application context in onCreate
 * because isConnected takes no arguments.
 */
final class NetworkUtils {
    static Context context;

    static boolean isConnected() {
        final NetworkInfo info = ((ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE))
                .getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
