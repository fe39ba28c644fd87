/*
 * Converts between date text and epoch milliseconds, and rounds instants down to local day starts;
 * getDate builds an instant from the separate day, month, year and time fields that DateViewPicker
 * and TimeViewPicker give. Parsing uses English names while formatting uses the device language,
 * and dateToStr passes its pattern through toSimpleDatePattern first. Every method is static and
 * builds its own Calendar or SimpleDateFormat on each call, so no state is shared between calls.
 */
package ro.tormerel.android.library.views.datetime;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date helpers on epoch milliseconds. Everything uses the device's default time zone, through
 * Calendar.getInstance() and SimpleDateFormat.
 */
public class DateTimeHelper {

    /**
     * Parses text with a SimpleDateFormat pattern, e.g. ("2011-04-17", "yyyy-MM-dd") gives local
     * midnight of that day. Locale.ENGLISH keeps parsing independent of the device locale. Null
     * or unparseable text throws ParseException.
     */
    public static long strToMillis(String text, String pattern) throws ParseException {
        if (text == null) {
            throw new ParseException("Unparseable date: null", 0);
        }
        // SimpleDateFormat is lenient by default, so out-of-range fields roll over: "2011-02-30"
        // with "yyyy-MM-dd" parses as March 2nd.
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.ENGLISH);
        // parse(String) reads from the start of the text and may stop before its end, so trailing
        // text after a complete date can be ignored rather than rejected.
        Date date = format.parse(text);
        return date.getTime();
    }

    public static String dateToStr(long millis, String pattern) {
        return dateToStr(new Date(millis), pattern);
    }

    /**
     * Formats in the device locale, so month and day names follow the user's language. The
     * stand-alone day of week 'c' (as in "cccc") is formatted as 'E', because
     * java.text.SimpleDateFormat does not know 'c' on every platform; 'L' is left as it is.
     */
    public static String dateToStr(Date date, String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(toSimpleDatePattern(pattern), Locale.getDefault());
        return format.format(date);
    }

    /**
     * Start of the day (00:00:00.000) that holds millis, in epoch milliseconds. Two times on the
     * same calendar day give the same value.
     */
    public static long resetDate(long millis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    /**
     * The same instant as resetDate, as a Date.
     */
    public static Date midnightDate(long millis) {
        return new Date(resetDate(millis));
    }

    /**
     * Epoch milliseconds for the given local date and time, with milliseconds 0. The month is
     * 0-based as in Calendar (0 is January, 11 is December), the same as DateViewPicker.getMonth
     * and DatePickerDialog. The hour is 0-23. Out-of-range values roll over, as Calendar is
     * lenient: day 32 of month 0 is February 1st.
     */
    public static long getDate(int day, int month, int year, int hour, int minute, int second) {
        Calendar calendar = Calendar.getInstance();
        // clear is needed because set does not touch the milliseconds; without it the milliseconds
        // of the current instant would leak into the result.
        calendar.clear();
        calendar.set(year, month, day, hour, minute, second);
        return calendar.getTimeInMillis();
    }

    /**
     * Replaces every 'c' outside quoted text with 'E'.
     */
    private static String toSimpleDatePattern(String pattern) {
        StringBuilder builder = new StringBuilder(pattern.length());
        boolean quoted = false;
        for (int i = 0; i < pattern.length(); i++) {
            char ch = pattern.charAt(i);
            if (ch == '\'') {
                // The quote toggles before the check, so a doubled quote '' toggles twice and
                // leaves the state as it was, matching its meaning as a literal quote.
                quoted = !quoted;
            }
            // Example: "'circa' cccc" becomes "'circa' EEEE"; the c inside the quotes stays, and
            // the quote characters themselves are copied unchanged.
            if (!quoted && ch == 'c') {
                builder.append('E');
            } else {
                builder.append(ch);
            }
        }
        return builder.toString();
    }
}
