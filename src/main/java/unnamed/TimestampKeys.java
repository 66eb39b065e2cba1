package unnamed;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public final class TimestampKeys {
    /**
     * The key under which the number of surviving entries is stored.
     */
    public static final ExpiryKey countKey = new ExpiryKey("count");

    /**
     * The UTC day of the instant, such as 2026-12-16.
     */
    public static String formatDate(long millis) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(millis));
    }
}
