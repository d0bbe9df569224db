package com.syravia.ajmal.adan;

import android.content.Context;

/**
 * Looks up the app's styles by name.
 */
final class ThemeHelper
{

    final boolean hasStyle(Context context, String name)
    {
        return context.getResources().getIdentifier(name, "style", context.getPackageName()) != 0;
    }
}
