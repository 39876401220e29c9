package app.util;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Message times (createTime) are epoch milliseconds kept as text, e.g. "1700000000000".
 */
public class DateUtil {
    /**
     * Key of the holiday entry in a week schedule; the days use Calendar.SUNDAY (1) to SATURDAY (7).
     */
    private static final int HOLIDAY_INDEX = 8;

    public static String todayString() {
        return formatWithPattern(System.currentTimeMillis(), "yyyyMMdd");
    }

    public static String formatWithPattern(long time, String pattern) {
        return new SimpleDateFormat(pattern, Locale.KOREA).format(new Date(time));
    }

    /**
     * Returns 0 when the text does not match the pattern.
     */
    public static long parseWithPattern(String text, String pattern) {
        if (TextUtils.isEmpty(text)) {
            return 0;
        }
        try {
            return new SimpleDateFormat(pattern, Locale.KOREA).parse(text).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }

    /**
     * Compact date time such as "20240131235959"; 0 when it does not parse.
     */
    public static long parseCompactDateTime(String text) {
        return parseWithPattern(text, "yyyyMMddHHmmss");
    }

    /**
     * Epoch milliseconds as text; null or bad text gives the epoch start.
     */
    public static Date toDate(String time) {
        return new Date(parseMillis(time));
    }

    private static long parseMillis(String time) {
        if (TextUtils.isEmpty(time)) {
            return 0;
        }
        try {
            return Long.parseLong(time.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * The local midnight that starts the day of the given time; 0 for bad text.
     */
    public static Long parseDateToMillis(String time) {
        long millis = parseMillis(time);
        if (millis == 0) {
            return 0L;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    public static long getDate(String time) {
        return parseDateToMillis(time);
    }

    public static boolean isSameDay(String time1, String time2) {
        if (TextUtils.isEmpty(time1) || TextUtils.isEmpty(time2)) {
            return false;
        }
        return parseDateToMillis(time1).longValue() == parseDateToMillis(time2).longValue();
    }

    /**
     * Korean time of day, e.g. "오후 3:05".
     */
    public static String formatAmPm(Date date) {
        return new SimpleDateFormat("a h:mm", Locale.KOREA).format(date);
    }

    public static String formatAmPm(String time) {
        return formatAmPm(toDate(time));
    }

    public static String formatAmPm2(String time) {
        return formatAmPm(time);
    }

    public static String formatYear(long time) {
        return formatWithPattern(time, "yyyy");
    }

    public static String formatMonth(long time) {
        return formatWithPattern(time, "M");
    }

    public static String formatDay(long time) {
        return formatWithPattern(time, "d");
    }

    public static String formatMonthDay(long time) {
        return formatWithPattern(time, "MM.dd");
    }

    /**
     * Minutes as "N분" or "N시간 M분"; "" when the value is not a positive number.
     */
    public static String formatResponseTime(String minutes) {
        int total = parseNumber(minutes);
        if (total <= 0) {
            return "";
        }
        int hours = total / 60;
        int rest = total % 60;
        if (hours == 0) {
            return rest + "분";
        }
        return rest == 0 ? hours + "시간" : hours + "시간 " + rest + "분";
    }

    /**
     * Today's Calendar day of week, SUNDAY (1) to SATURDAY (7).
     */
    public static int getDayOfWeek() {
        return Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
    }

    public static boolean isWeekend() {
        int day = getDayOfWeek();
        return day == Calendar.SATURDAY || day == Calendar.SUNDAY;
    }

    /**
     * The schedule key used on holidays.
     */
    public static int getHolidayIndex() {
        return HOLIDAY_INDEX;
    }

    /**
     * Milliseconds after midnight for "HH:mm" or "HHmm", e.g. "09:30" and "0930" give 34200000.
     * A part that is not a number counts as 0.
     */
    public static long parseTimeOfDay(String time) {
        String digits = time.replace(":", "").trim();
        int hours;
        int minutes = 0;
        if (digits.length() <= 2) {
            hours = parseNumber(digits);
        } else {
            hours = parseNumber(digits.substring(0, digits.length() - 2));
            minutes = parseNumber(digits.substring(digits.length() - 2));
        }
        return (hours * 60L + minutes) * 60L * 1000L;
    }

    private static int parseNumber(String text) {
        if (TextUtils.isEmpty(text)) {
            return 0;
        }
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Milliseconds since local midnight of the given epoch time.
     */
    public static long timeOfDayMillis(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        return ((calendar.get(Calendar.HOUR_OF_DAY) * 60L + calendar.get(Calendar.MINUTE)) * 60L
                + calendar.get(Calendar.SECOND)) * 1000L + calendar.get(Calendar.MILLISECOND);
    }
}
