package cn.fenvaro.tools.soundmeter.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeFormatter {
    /**
     * A point in time in milliseconds, as "2024-05-01 13:45:09".
     */
    public static String formatDateTime(long time) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date(time));
    }

    /**
     * A length in milliseconds, as "01:02:05" (hours, minutes, seconds).
     */
    public static String formatDuration(long duration) {
        long seconds = duration / 1000;
        return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }
}
