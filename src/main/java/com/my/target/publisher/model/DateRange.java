package com.my.target.publisher.model;

import java.util.Calendar;

/**
 * Holds a pair of millisecond timestamps and gives the local start of today.
 */
public final class DateRange {
    public final long from;
    public final long to;

    public DateRange(long from, long to) {
        this.from = from;
        this.to = to;
    }

    // returns a timestamp for start of current day
    public static long startOfDay() {
        Calendar dateCalendar = Calendar.getInstance();

        dateCalendar.setFirstDayOfWeek(Calendar.MONDAY);

        dateCalendar.clear(Calendar.MINUTE);
        dateCalendar.clear(Calendar.SECOND);
        dateCalendar.clear(Calendar.MILLISECOND);

        dateCalendar.set(Calendar.HOUR_OF_DAY, 0);

        return dateCalendar.getTimeInMillis();
    }


    /**
     * Compares both ends by value; anotherRange must be non-null, since its fields are read
     * directly.
     */
    public boolean isSameAs(DateRange anotherRange) {
        if (this == anotherRange) return true;
        if (from != anotherRange.from) return false;
        if (to != anotherRange.to) return false;
        return true;
    }
}
