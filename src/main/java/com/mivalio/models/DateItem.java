package com.mivalio.models;

/**
 * A calendar day: year, month (0-based, as in {@link java.util.Calendar}) and day of month.
 */
public class DateItem {

    private final int year;
    private final int month;
    private final int day;

    public DateItem(int year, int month, int day) {
        this.year = year;
        this.month = month;
        this.day = day;
    }

    /**
     * A filler cell of the calendar grid that knows only its day number.
     */
    public static DateItem create(int day) {
        return new DateItem(0, 0, day);
    }

    public int getYear() {
        return year;
    }

    public int getMonth() {
        return month;
    }

    public int getDay() {
        return day;
    }
}
