package com.syravia.ajmal.adan;

import java.util.Locale;

/**
 * Formats a playback time the way the screen shows it: minutes, a colon and two-digit seconds,
 * for example 75000 ms as "1:15". Minutes are not wrapped into hours.
 */
final class TimeFormatter
{

    static String format(int millis)
    {
        int seconds = millis / 1000;
        // Locale.US keeps ASCII digits whatever the device language.
        return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
    }
}
