/*
 * Formats a second count as m:ss, h:mm:ss or d:hh:mm:ss, choosing the largest non-zero unit.
 */
package com.velbeto.firetube.utilities;

import java.util.Locale;

public class TimeUtility
{
    public final static String MINUTES = "%d:%02d";
    public final static String HOURS = "%d:%02d:%02d";
    public final static String DAYS = "%d:%02d:%02d:%02d";

    public static String getTimeString(int totalSeconds)
    {
        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds % 3600) / 60;
        int hours 	= (totalSeconds % 86400) / 3600;
        // Days wrap at a week of 604800 seconds; e.g. 90061 gives 1:01:01:01, 3725 gives 1:02:05
        // and 59 gives 0:59.
        int days 	= (totalSeconds % 604800) / 86400;

        String timeString = "";

        if(days > 0)
        {
            timeString = String.format(Locale.getDefault(), DAYS, days, hours, minutes, seconds);
        }
        else if(hours > 0)
        {
            timeString = String.format(Locale.getDefault(), HOURS, hours, minutes, seconds);
        }
        else
        {
            timeString = String.format(Locale.getDefault(), MINUTES, minutes, seconds);
        }

        return timeString;
    }
}
