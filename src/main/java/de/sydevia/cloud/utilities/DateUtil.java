/*
 * Formats millisecond durations as clock strings, and gives the current year and date as text.
 */
package de.sydevia.cloud.utilities;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class DateUtil {
    public static String formatDuration(long time) {
        int hours = (int) (time / (1000 * 60 * 60));
        // Example: 3,725,000 ms gives 1 hour, 2 minutes and 5 seconds, printed as "1:2:05".
        // Minutes are not zero-padded, and hours are left out when zero, so 65,000 ms prints
        // "1:05".
        int minutes = (int) (time % (1000 * 60 * 60)) / (1000 * 60);
        int seconds = (int) (time % (1000 * 60 * 60) % (1000 * 60) / 1000);

        StringBuilder sb = new StringBuilder();

        if (hours > 0) {
            sb.append(hours).append(':');
        }

        sb.append(minutes).append(':');

        if (seconds < 10)
            sb.append('0');
        sb.append(seconds);
        return sb.toString();
    }

    public static String currentYear() {
        return String.valueOf(Calendar.getInstance().get(Calendar.YEAR));
    }

    public static String currentDate() {
        // The pattern and locale are fixed, so the output does not follow device language. It does
        // use the default time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.GERMANY);
        return sdf.format(Calendar.getInstance().getTime());
    }
}
