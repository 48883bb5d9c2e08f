/*
 * Builds a two-hour guide window starting at the current time rounded down to the half hour, and
 * passes the listener a day label and four time labels 30 minutes apart. The constructor computes
 * the start and calls render(). Calling render() again with another start moves the window and
 * updates startSeconds and endSeconds.
 */
package com.player.zaltv.presentation.startup;

import android.content.Context;

import com.player.zaltv.presentation.contract.ProgramContracts.ProgramListener;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

public final class ProgramTimeline {
    public int endSeconds;
    public int startSeconds;
    public long startMillis= -1;
    private final ProgramListener view;

    public ProgramTimeline(ProgramListener programListener, Context context) {
        this.view = programListener;

        Calendar now = GregorianCalendar.getInstance();

        int year = now.get(Calendar.YEAR);
        int monthOfYear = now.get(Calendar.MONTH);
        int dayOfMonth = now.get(Calendar.DAY_OF_MONTH);
        int hourOfDay = now.get(Calendar.HOUR_OF_DAY);
        int minute = now.get(Calendar.MINUTE);
        // Rounds the minutes down to the half hour and zeroes the seconds, so 14:47 becomes 14:30;
        // milliseconds are not cleared here, but render() drops them.
        now.set(year, monthOfYear, dayOfMonth, hourOfDay, (minute / 30) * 30, 0);
        Date roundedTime = now.getTime();
        this.startMillis = roundedTime.getTime();
        render(this.startMillis, context);
    }

    public final void render(long startMillis, Context context) {
        Date start;
        // Integer division by 1000 already truncates to whole seconds, so floor() changes nothing;
        // the cast to int assumes the value fits in an int.
        this.startSeconds = (int) Math.floor(startMillis / 1000); 
        this.endSeconds = this.startSeconds + 7200; // 2*60*60 (2 hours);

        // Follows the device's 12- or 24-hour time setting.
        java.text.DateFormat timeFormat = android.text.format.DateFormat.getTimeFormat(context); 

        view.showProgram(formatDay(start = toDate(this.startSeconds)), timeFormat.format(start),timeFormat.format(addMinutes(start, 30)), timeFormat.format(addMinutes(start, 60)), timeFormat.format(addMinutes(start, 90)));
    }

    private static Date toDate(int seconds) {
        // The long literal makes the multiplication long, so seconds times 1000 cannot overflow
        // int.
        return new Date(seconds * 1000l);
    }

    private static Date addMinutes(Date date, int minutesToAdd) {
        // The int product is at most 5,400,000 for the 90-minute label, so it stays within int
        // range.
        return new Date(date.getTime() + minutesToAdd * 60000);
    }

    /**
     * Uses "Today, " plus the short month and day when the date falls on the current day of the
     * current year; otherwise the label starts with the short weekday instead.
     */
    public static String formatDay(Date date) {
        Calendar calendar = Calendar.getInstance(); calendar.setTime(date);
        Calendar now = Calendar.getInstance(); now.setTime(new Date(System.currentTimeMillis()));
        boolean isToday = calendar.get(Calendar.DAY_OF_YEAR) == now.get(Calendar.DAY_OF_YEAR) &&  calendar.get(Calendar.YEAR) == now.get(Calendar.YEAR);
        if (isToday) return String.format(Locale.US, "%s, %s", "Today", new SimpleDateFormat("MMM d", Locale.US).format(date));
        else return new SimpleDateFormat("EEE, MMM d", Locale.US).format(date);
    }
}
