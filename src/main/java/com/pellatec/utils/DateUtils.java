package com.pellatec.utils;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Dates in the device's time zone. Days of the week are numbered as in the server's timetables:
 * 1 = Monday ... 7 = Sunday.
 */
public class DateUtils {

    /**
     * Null for blank or unparseable text. "yyyy-MM-dd" gives local midnight, equal to
     * getDateWithoutTime of any moment of that day.
     */
    public static Date parse(String pattern, String text) {
        if (StringUtils.isBlank(text)) {
            return null;
        }
        try {
            return new SimpleDateFormat(pattern).parse(text);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The value in the new pattern, or the value unchanged when it does not parse.
     */
    public static String formatTo(String value, String fromPattern, String toPattern) {
        Date date = parse(fromPattern, value);
        if (date == null) {
            return value;
        }
        return new SimpleDateFormat(toPattern).format(date);
    }

    public static Date getDateWithoutTime(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    public static Date addDays(Date date, int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.DAY_OF_MONTH, days);
        return calendar.getTime();
    }

    public static Date addMinutes(Date date, int minutes) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.MINUTE, minutes);
        return calendar.getTime();
    }

    /**
     * Strict: a date is not before itself.
     */
    public static boolean isBefore(Date date, Date other) {
        return date.getTime() < other.getTime();
    }

    public static boolean isSameDay(Date date, Date other) {
        return getDateWithoutTime(date).equals(getDateWithoutTime(other));
    }

    /**
     * 1 = Monday ... 7 = Sunday.
     */
    public static int getDayOfWeek(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // Calendar counts 1 = Sunday ... 7 = Saturday.
        return (calendar.get(Calendar.DAY_OF_WEEK) + 5) % 7 + 1;
    }

    /**
     * The name of the day in the device's language, 1 = Monday ... 7 = Sunday; null for any other
     * number.
     */
    public static String getDayOfWeekDesc(int day) {
        if (day < 1 || day > 7) {
            return null;
        }
        return DateFormatSymbols.getInstance().getWeekdays()[day % 7 + 1];
    }

    /**
     * Whole minutes from start to end, negative when end is earlier unless absolute is set.
     */
    public static long diffMinutes(Date end, Date start, boolean absolute) {
        long minutes = (end.getTime() - start.getTime()) / (60 * 1000);
        return absolute ? Math.abs(minutes) : minutes;
    }

}
