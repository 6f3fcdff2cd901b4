/*
 * Converts a clock time, given as text or as a Date, to minutes after midnight so that times can
 * be compared as plain integers. WeatherProvider.isNightTime uses both forms.
 */
package com.galvenia.time;

import java.util.Calendar;
import java.util.Date;

/**
 * The Class TimeUtils.
 *
 * These are various utility functions for dealing with time.
 */
public class TimeUtils
{
    /**
     * Parse minutes.
     *
     * This method will parse the given time string into minutes from midnight.
     *
     * @param time the time string in the format of hh:mm.
     *
     * @return the minutes past midnight. 1 is 00:01 and 60 is 01:00.
     */
    public static int parseMinutes(String time)
    {
        // For "06:30" this gives 6 * 60 + 30 = 390. Text without a colon throws
        // ArrayIndexOutOfBoundsException, and non-numeric parts throw NumberFormatException.
        String values[] = time.split(":");
        
        int minutes = Integer.valueOf(values[0]) * 60;
        minutes += Integer.valueOf(values[1]);
        
        return minutes;
    }
    
    /**
     * To minutes.
     *
     * This method will convert the given date (hour and minute only) into minutes past midnight. 
     *
     * @param date the date to convert to minutes.
     *
     * @return the minutes past midnight. 1 is 00:01 and 60 is 01:00.
     */
    public static int toMinutes(Date date)
    {
        // A null date leaves the calendar at the current time, so the result is the current minute
        // of the day. Only hour and minute in the default time zone count, so 13:05 on any day
        // gives 785.
        Calendar calendar = Calendar.getInstance();
        if (date != null)
        {
            calendar.setTime(date);
        }
        
        int minutes = calendar.get(Calendar.HOUR_OF_DAY) * 60;
        minutes += calendar.get(Calendar.MINUTE);
        
        return minutes;
    }
}
