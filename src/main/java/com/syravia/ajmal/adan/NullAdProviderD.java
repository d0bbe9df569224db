/*
 * Placeholder ad provider that always declines. It is unavailable, attaches nowhere and shows on
 * no activity, its priority and type are 0, and tryShow returns false with the callback unused.
 */
package com.syravia.ajmal.adan;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

public final class NullAdProviderD extends AdProvider
{

    @Override
    protected final boolean canAttachTo(Activity activity, View view)
    {
        return false;
    }

    @Override
    public final boolean canShowOn(Activity activity)
    {
        return false;
    }

    @Override
    protected final int getPriority()
    {
        return 0;
    }

    @Override
    protected final int getType()
    {
        return 0;
    }

    @Override
    protected final boolean isAvailable()
    {
        return false;
    }

    @Override
    public final boolean tryShow(Activity activity, ViewGroup viewgroup, AdCallback callback)
    {
        return false;
    }
}
