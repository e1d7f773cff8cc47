package tools;

import java.util.Calendar;

public class TimeUtils {

    /** Hour of day (0-23) of the given time, in local time. */
    public static int getHour(long millis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        return calendar.get(Calendar.HOUR_OF_DAY);
    }
}
