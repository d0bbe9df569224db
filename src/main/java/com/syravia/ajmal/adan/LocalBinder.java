package com.syravia.ajmal.adan;

import android.app.Service;
import android.os.Binder;

/**
 * Hands a bound client the service object itself. This only works inside the service's own
 * process, which is the case for every service of this app.
 */
final class LocalBinder extends Binder
{

    private final Service service;

    LocalBinder(Service service)
    {
        this.service = service;
    }

    final Service getService()
    {
        return service;
    }
}
