/*
 * Connects Audio57356 to its AudioCacheService. On connect it takes the service from the
 * LocalBinder, marks it ready and asks it to play the cache file. On disconnect it clears the flag
 * and the reference. The cast throws if the binder is not a LocalBinder.
 */
package com.syravia.ajmal.adan;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection
    implements ServiceConnection
{

    final Audio57356 activity;

    CacheServiceConnection(Audio57356 audio57356)
    {
        activity = audio57356;
    }

    @Override
    public final void onServiceConnected(ComponentName componentname, IBinder ibinder)
    {
        activity.audioCacheService = (AudioCacheService)((LocalBinder)ibinder).getService();
        activity.serviceReady = true;
        activity.audioCacheService.requestPlay("Audio57356_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentname)
    {
        activity.serviceReady = false;
        activity.audioCacheService = null;
    }
}
