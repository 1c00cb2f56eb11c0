/*
 * Date helpers that work in the device's default time zone: calendar-day differences, elapsed-time
 * checks against the current clock, and formatting of today or now. timeAgo turns a "yyyy-MM-dd
 * HH:mm:ss" string into a relative label in days, hours or minutes. Every method builds its own
 * SimpleDateFormat, so no formatter is shared between threads.
 */
package app.sdk.util;

import android.annotation.SuppressLint;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtils {

    /**
     * 两个时间戳(毫秒)所在日期之间相差的天数
     */
    @SuppressLint("SimpleDateFormat")
    public static int daysBetween(long serverDateTime, long systemDateTime) {
        // Stays 0 if parsing fails, so a parse error reads as "same day".
        int sum = 0;
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        Date serverDate, localDate;
        try {
            // Formatting to "yyyy-MM-dd" and parsing back drops the time of day, so only the
            // calendar date counts.
            serverDate = dateFormat.parse(dateFormat.format(serverDateTime));
            localDate = dateFormat.parse(dateFormat.format(systemDateTime));
            Calendar cal = Calendar.getInstance();
            cal.setTime(serverDate);
            cal.set(Calendar.HOUR_OF_DAY, 0);
            cal.set(Calendar.MINUTE, 0);
            cal.set(Calendar.SECOND, 0);
            cal.set(Calendar.MILLISECOND, 0);
            Calendar cal1 = Calendar.getInstance();
            cal1.setTime(localDate);
            cal1.set(Calendar.HOUR_OF_DAY, 0);
            cal1.set(Calendar.MINUTE, 0);
            cal1.set(Calendar.SECOND, 0);
            cal1.set(Calendar.MILLISECOND, 0);
            // Rounding absorbs 23- or 25-hour days at daylight-saving changes; e.g. server
            // 2020-04-25 23:00 and system 2020-04-27 01:00 give 2, and the result is negative when
            // systemDateTime is the earlier date.
            long betweenDays = Math.round((cal1.getTime().getTime() - cal.getTime().getTime()) / (1000d * 60 * 60 * 24));
            sum = (int) betweenDays;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return sum;
    }

    public static String getCurrentDateTime() {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        return simpleDateFormat.format(new Date());
    }

    public static boolean isOlderThanMinutes(long editTime, int minute) {
        long now = System.currentTimeMillis();
        // Strictly greater: with minute 5 the limit is 300000 ms, so exactly five minutes old is
        // not older.
        return (now - editTime) > (minute * 60 * 1000);
    }

    public static String getToday() {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        return simpleDateFormat.format(new Date());
    }

    public static boolean isOverOneDay(long editTime) {
        Date date1 = null, date2 = null;
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // Formatting with seconds and parsing back drops milliseconds, so the difference counts
        // whole seconds.
        String dateCur = simpleDateFormat.format(System.currentTimeMillis());
        try {
            date1 = simpleDateFormat.parse(dateCur);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        String dateLastEdit = simpleDateFormat.format(editTime);
        try {
            date2 = simpleDateFormat.parse(dateLastEdit);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        long diff;
        long days = 0;
        diff = date1.getTime() - date2.getTime();
        // Counts full 24-hour spans, not calendar days: edited at 23:59 and checked at 00:01 the
        // next day gives 0, so false.
        days = diff / (1000 * 60 * 60 * 24);
        return days >= 1;
    }

    /**
     * createTime must match "yyyy-MM-dd HH:mm:ss". A string that fails to parse leaves date2 null,
     * and the subtraction below throws NullPointerException.
     */
    public static String timeAgo(String createTime) {
        Date date1 = null, date2 = null;
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // Now is cut to whole seconds the same way as in isOverOneDay.
        String dateCur = simpleDateFormat.format(System.currentTimeMillis());
        try {
            date1 = simpleDateFormat.parse(dateCur);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        try {
            date2 = simpleDateFormat.parse(createTime);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        long diff = date1.getTime() - date2.getTime();
        long days = diff / (1000 * 60 * 60 * 24);
        // Breaks the difference into whole days, the remaining whole hours, then the remaining
        // whole minutes; 90 minutes gives days 0, hours 1, minutes 30.
        long hours = (diff - days * (1000 * 60 * 60 * 24)) / (1000 * 60 * 60);
        long minutes = (diff - days * (1000 * 60 * 60 * 24) - hours * (1000 * 60 * 60)) / (1000 * 60);
        // The first matching range wins: under a minute, under an hour, under a day, else days;
        // the 90-minute example picks the hour label with 1.
        if (days == 0 && hours == 0 && minutes < 1) {
            return "刚刚";
        } else if (days == 0 && hours < 1) {
            return minutes + "分钟前";
        } else if (days < 1 && hours >= 1) {
            return hours + "小时前";
        } else {
            return days + "天前";
        }
    }


    /**
     * Prints the label for a fixed timestamp, for running by hand.
     */
    public static void main(String[] args) throws ParseException {
        System.out.println(timeAgo("2020-04-27 14:55:00"));
    }

}
