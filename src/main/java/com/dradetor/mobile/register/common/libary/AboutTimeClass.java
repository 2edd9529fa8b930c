package com.dradetor.mobile.register.common.libary;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

/**
 * Date rules of the hospital, all in Taipei time.
 */
public class AboutTimeClass {
    private static final TimeZone TAIPEI = TimeZone.getTimeZone("Asia/Taipei");

    /**
     * True in an odd week of the year.
     */
    public static boolean isSingleWeek() {
        return Calendar.getInstance(TAIPEI).get(Calendar.WEEK_OF_YEAR) % 2 == 1;
    }

    /**
     * Monday is 1 and Sunday is 7, as in BookingItem.
     */
    public static int getNowWeekDay() {
        int weekday = Calendar.getInstance(TAIPEI).get(Calendar.DAY_OF_WEEK) - 1;
        return weekday == 0 ? 7 : weekday;
    }

    /**
     * A session can be booked until its day, and on its day until the closing time of its part of
     * the day, bookingTime.get(time) written as HHmm. year is an ROC year. A past day is checked
     * first, so the time is not read for it.
     */
    public static boolean canBooking(ArrayList<Integer> bookingTime, int year, int month, int day, int time) {
        Calendar now = Calendar.getInstance(TAIPEI);
        int today = now.get(Calendar.YEAR) * 10000 + (now.get(Calendar.MONTH) + 1) * 100 + now.get(Calendar.DAY_OF_MONTH);
        int sessionDay = (year + 1911) * 10000 + month * 100 + day;
        if (sessionDay != today) {
            return sessionDay > today;
        }
        return now.get(Calendar.HOUR_OF_DAY) * 100 + now.get(Calendar.MINUTE) < bookingTime.get(time);
    }
}
