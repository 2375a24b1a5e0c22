/*
 * A plain mutable holder for a date and a time to the minute. Its month runs 1 to 12, unlike
 * Calendar's 0 to 11, and getCurrentTime builds one from the device clock.
 */
package com.mellario.classschedule.bean;

import java.util.Calendar;

/**
 * A date and time. The month is the real one, 1 to 12, as the exam label prints it.
 */
public class Time {
    private int year;
    private int month;
    private int day;
    private int hour;
    private int minute;

    public Time(int year, int month, int day, int hour, int minute) {
        this.year = year;
        this.month = month;
        this.day = day;
        this.hour = hour;
        this.minute = minute;
    }

    public static Time getCurrentTime() {
        Calendar c = Calendar.getInstance();
        // Calendar.MONTH is zero-based, so one is added: a Calendar month of 0 (January) becomes
        // 1. HOUR_OF_DAY gives 0 to 23, not the 12-hour value.
        return new Time(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH),
                c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE));
    }

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public int getMonth() {
        return month;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public int getDay() {
        return day;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public int getHour() {
        return hour;
    }

    public void setHour(int hour) {
        this.hour = hour;
    }

    public int getMinute() {
        return minute;
    }

    public void setMinute(int minute) {
        this.minute = minute;
    }
}
