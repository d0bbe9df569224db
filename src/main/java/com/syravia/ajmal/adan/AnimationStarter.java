/*
 * Runnable that starts an animation on a view at a later time. It holds the view weakly, so a
 * queued run does not keep the view alive. The run does nothing once the view has been collected,
 * if the view is GONE, or if the animation is null.
 */
package com.syravia.ajmal.adan;

import android.view.View;
import android.view.animation.Animation;

import java.lang.ref.WeakReference;

final class AnimationStarter
    implements Runnable
{

    private final Animation animation;
    private final WeakReference<View> viewRef;

    public AnimationStarter(View view, Animation animation)
    {
        viewRef = new WeakReference<View>(view);
        this.animation = animation;
    }

    @Override
    public final void run()
    {
        View view = viewRef.get();
        if (view != null && animation != null && view.getVisibility() != View.GONE)
        {
            view.startAnimation(animation);
        }
    }
}
