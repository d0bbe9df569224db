/*
 * Opens a screen named relative to the app's own package. An Activity subclass is started through
 * LifecycleHooks after its pending work is cancelled. Any other class is instantiated, and each of
 * its declared methods named runIntent is invoked with the activity. startIntent takes the same
 * LifecycleHooks path for an Intent the caller has already built. A failed class lookup, a failed
 * instantiation or an exception inside runIntent ends the work silently.
 */
package com.syravia.ajmal.adan;

import android.app.Activity;
import android.content.Intent;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class ActivityLauncher
{

    public static void launchActivity(Activity activity, String className, String activityName)
    {
        // For example, package com.example.app and className Main give com.example.app.Main.
        String fullClassName = activity.getPackageName() + "." + className;
        Class targetClass;
        try
        {
            targetClass = Class.forName(fullClassName);
        }
        catch (ClassNotFoundException classnotfoundexception)
        {
            return;
        }
        if (Activity.class.isAssignableFrom(targetClass))
        {
            Intent intent = new Intent(activity, targetClass);
            // FLAG_ACTIVITY_CLEAR_TOP reuses an instance of the target already in the task and
            // closes the activities above it, instead of stacking a duplicate.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            LifecycleHooks.cancelPending();
            LifecycleHooks.execute(activity, new StartActivityAction(activity, intent));
            return;
        }
        try
        {
            // newInstance needs an accessible no-argument constructor; otherwise the exception is
            // caught below and no runIntent runs.
            Object instance = targetClass.newInstance();
            Method[] methods = targetClass.getDeclaredMethods();
            int j = methods.length;
            // invoke every declared "runIntent" method of the helper class
            for (int i = 0; i < j; i++)
            {
                Method method = methods[i];
                if (method.getName().equals("runIntent"))
                {
                    try
                    {
                        // An exception thrown inside one runIntent is swallowed here, so the loop
                        // still reaches any later runIntent methods.
                        method.invoke(instance, new Object[] {
                            activity
                        });
                    }
                    catch (InvocationTargetException invocationtargetexception) { }
                }
            }
        }
        catch (InstantiationException instantiationexception) { }
        catch (IllegalAccessException illegalaccessexception) { }
        return;
    }

    public static void startIntent(Activity activity, Intent intent)
    {
        LifecycleHooks.cancelPending();
        LifecycleHooks.execute(activity, new StartActivityAction(activity, intent));
    }
}
