/*
 * Formats epoch millisecond times for display. getTimeString picks a shorter or longer date
 * pattern by how many days ago the time was. getDurationString prints the time elapsed until now
 * as days, hours, minutes and seconds.
 */
package com.quavetor.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeUtils
{
	public static String getTimeString(long then)
	{
        long now = System.currentTimeMillis();
	    // Day numbers come from integer division of epoch milliseconds, so day boundaries fall at
	    // midnight UTC, not at local midnight.
	    long thenDays = then / MS_PER_DAY; // truncate number of days in this time
	    long nowDays = now / MS_PER_DAY;
	    long ageDays = nowDays - thenDays;
	    
	    // Future timestamps give a negative age and are also treated as today; an age of exactly 7
	    // days still uses the weekday pattern.
	    if (ageDays <= 0) // timestamp is today
        {
            return DATE_FORMAT_TODAY.format(new Date(then));
	    }
        else if (ageDays <= 7)
        {
            return DATE_FORMAT_LAST_SEVEN_DAYS.format(new Date(then));
        }
	    else
        {
            return DATE_FORMAT_OLD.format(new Date(then));
	    }
	}
    
    public static String getDurationString(long then)
    {
        long now = System.currentTimeMillis();
        long nowHours = 0, nowMins = 0, nowSecs = 0, nowDays = 0;
        // Each unit is taken off largest first and leftover milliseconds are dropped. For example,
        // 90061000 ms is 1 day, 1 hour, 1 minute and 1 second, printed as 1:01:01:01, while 303000
        // ms prints as 00:05:03.
        long diff = now - then;
        // A time in the future gives a negative difference, so every test fails and the result is
        // 00:00:00.
        if(diff >= MS_PER_DAY) {
            long daysDiff = diff / MS_PER_DAY;
            nowDays = daysDiff;
            diff -= (daysDiff * MS_PER_DAY);
        }
        if(diff >= MS_PER_HOUR) {
            long hoursDiff = diff / MS_PER_HOUR;
            nowHours = hoursDiff;
            diff -= (hoursDiff * MS_PER_HOUR);
        }
        if(diff >= MS_PER_MINUTE) {
            long minsDiff = diff / MS_PER_MINUTE;
            nowMins = minsDiff;
            diff -= (minsDiff * MS_PER_MINUTE);
        }
        if(diff >= 1000) {
            long secondsDiff = diff / 1000;
            nowSecs = secondsDiff;
            diff -= (secondsDiff * 1000);
        }
        
        String returnValue = "";
        
        if(nowDays > 0) {
            returnValue = String.format("%d:%02d:%02d:%02d", nowDays, nowHours, nowMins, nowSecs);
        }
        else {
            returnValue = String.format("%02d:%02d:%02d", nowHours, nowMins, nowSecs);
        }
        
        return returnValue;
    }
    
    public static final SimpleDateFormat DATE_FORMAT_TODAY = new SimpleDateFormat("h:mm aa");
    public static final SimpleDateFormat DATE_FORMAT_LAST_SEVEN_DAYS = new SimpleDateFormat("h:mm aa EE");
    public static final SimpleDateFormat DATE_FORMAT_OLD = new SimpleDateFormat("h:mm aa EE dd MMM");
    
    public static final long MS_PER_DAY = 1000L * 60L * 60L * 24L;
    public static final long MS_PER_HOUR = 1000L * 60L * 60L;
    public static final long MS_PER_MINUTE = 1000L * 60L;
}
