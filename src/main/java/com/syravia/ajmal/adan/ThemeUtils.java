package com.syravia.ajmal.adan;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;

/**
 * Themes a screen and its action bar. themeId is the style resource the screen runs with.
 */
final class ThemeUtils
{

    /**
     * The theme the manifest gives the activity, or the application's when it names none.
     */
    static int getThemeId(Activity activity)
    {
        try
        {
            return activity.getPackageManager().getActivityInfo(activity.getComponentName(), 0).getThemeResource();
        }
        catch (PackageManager.NameNotFoundException namenotfoundexception)
        {
            // Not reached: a running activity is always in the manifest.
            return 0;
        }
    }

    /**
     * The classic style keeps the app icon at the start of the bar; otherwise only the title shows.
     */
    static void setupActionBar(ActionBar actionBar, boolean homeAsUp, boolean classic)
    {
        actionBar.setDisplayHomeAsUpEnabled(homeAsUp);
        actionBar.setDisplayShowHomeEnabled(classic);
    }

    static void applyTheme(Activity activity, ActionBar actionBar, int themeId)
    {
        if (themeId != 0)
        {
            activity.setTheme(themeId);
        }
        actionBar.setTitle(getTitle(activity, themeId));
    }

    /**
     * The app's label, whatever the theme. Share texts fall back to it, so it is never empty: an
     * app without a label gets its package name.
     */
    static String getTitle(Context context, int themeId)
    {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    /**
     * Returns true only for the home button, which leaves the screen: no screen of the app lies
     * above this one.
     */
    static boolean handleMenuItem(Activity activity, MenuItem item)
    {
        if (item.getItemId() == android.R.id.home)
        {
            activity.finish();
            return true;
        }
        return false;
    }

    /**
     * Sets the title again when the screen comes back. The bar is null for a theme without one.
     */
    static void refreshActionBar(ActionBar actionBar, int themeId)
    {
        if (actionBar != null)
        {
            actionBar.setTitle(getTitle(actionBar.getThemedContext(), themeId));
        }
    }
}
