package com.syravia.ajmal.adan;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/**
 * A source of ads. The public members are asked by screens; the protected ones only by providers.
 */
public abstract class AdProvider
{

    protected abstract boolean canAttachTo(Activity activity, View view);

    public abstract boolean canShowOn(Activity activity);

    protected abstract int getPriority();

    protected abstract int getType();

    protected abstract boolean isAvailable();

    /**
     * Returns true when an ad was shown in viewgroup.
     */
    public abstract boolean tryShow(Activity activity, ViewGroup viewgroup, AdCallback callback);
}
