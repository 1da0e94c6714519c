package com.mivalio.utility;

import com.mivalio.models.DateItem;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

/**
 * Date parsing, formatting and calendar arithmetic. Texts are read and written with English month
 * and am/pm names in the device's time zone, since many of them travel to the server.
 */
public final class DateUtils {

    /** The server's date-time format. */
    private static final String SERVER_FORMAT = "yyyy-MM-dd HH:mm:ss";
    /** Formats a server date-time text may come in, tried in this order. */
    private static final String[] SERVER_FORMATS = {SERVER_FORMAT, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'",
            "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd HH:mm", "dd MMM, yyyy, hh:mm aa", "yyyy-MM-dd"};
    private static final DateUtils INSTANCE = new DateUtils();

    private DateUtils() {
    }

    public static DateUtils getInstance() {
        return INSTANCE;
    }

    private static SimpleDateFormat format(String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.ENGLISH);
        format.setLenient(false);
        return format;
    }

    /** Parses a server date-time text in any of its formats; null when none fits. */
    public Date parse(String date) {
        if (date == null) {
            return null;
        }
        for (String pattern : SERVER_FORMATS) {
            try {
                return format(pattern).parse(date.trim());
            } catch (ParseException e) {
                // next format
            }
        }
        return null;
    }

    /** Re-formats a server date-time text; the text comes back unchanged when it cannot be read. */
    public String parseDateAs(String date, String outputFormat) {
        Date parsed = parse(date);
        return parsed == null ? date : format(outputFormat).format(parsed);
    }

    /** Re-formats a date text of a known format; the text comes back unchanged when it does not fit. */
    public String parseDateAs(String date, String inputFormat, String outputFormat) {
        try {
            return format(outputFormat).format(format(inputFormat).parse(date));
        } catch (ParseException | NullPointerException e) {
            return date;
        }
    }

    public String getFormattedDate(Date date, String pattern) {
        return format(pattern).format(date);
    }

    /** Now as "yyyy-MM-dd HH:mm:ss". */
    public String getTodaysDate() {
        return getFormattedDate(new Date(), SERVER_FORMAT);
    }

    /** Reads a "yyyy-MM-dd HH:mm:ss" text; null when it does not fit. */
    public Date getDate(String date) {
        try {
            return format(SERVER_FORMAT).parse(date);
        } catch (ParseException e) {
            return null;
        }
    }

    /** Every day of the month (0-based) of the year, in order. */
    public ArrayList<DateItem> getAllDatesInMonth(int month, int year) {
        ArrayList<DateItem> dates = new ArrayList<>();
        for (int day = 1; day <= getDaysCount(month, year); day++) {
            dates.add(new DateItem(year, month, day));
        }
        return dates;
    }

    public int get(Calendar calendar, int field) {
        return calendar.get(field);
    }

    /** Number of days in the month (0-based) of the year. */
    public int getDaysCount(int month, int year) {
        return new GregorianCalendar(year, month, 1).getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    /** The current month, 0 for January. */
    public int getCurrentMonth() {
        return Calendar.getInstance().get(Calendar.MONTH);
    }

    public int getCurrentYear() {
        return Calendar.getInstance().get(Calendar.YEAR);
    }
}
