/*
 * Static date and time helpers on java.util.Calendar and Android DateUtils: building a Calendar
 * from seconds plus days, display formatting, day comparisons in the default time zone, UTC ISO
 * 8601 output, and minute and elapsed-time conversions. formatDate relies on isYesterday and on a
 * nine-entry name table whose indexes 1 to 7 line up with Calendar.DAY_OF_WEEK.
 */
package com.solvidor.infrastructure.utils;

import android.content.Context;
import android.text.format.DateUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateTimeUtils {

	//Calculates the expiration date from a time in seconds plus a number of days
   public static Calendar calcExpirationDate(long secondsToLive, int andPlusAmount)
   {
      Calendar expirationDate = Calendar.getInstance();
      // The result is an absolute epoch time, not an offset from now: seconds become milliseconds
      // and each added day adds 86,400,000 ms, all in long arithmetic so large values do not wrap
      // at int range.
      long timeExpires = ((long)1000) * secondsToLive;
      timeExpires += ((long)1000) * (long)60 * (long)60 * (long)24 * (long)andPlusAmount;
      expirationDate.setTimeInMillis(timeExpires);
      
      return expirationDate;
   }
   
   //This will format the Expiration Date into a format like "January 5, 2003"
   public static String createExpirationDateString(Calendar expirationDate)
   {
      // %tB reads the Calendar itself and prints the full month name in the default locale; day
      // and year are plain integers with no padding.
      return String.format("%tB %2$s, %3$s", expirationDate, expirationDate.get(Calendar.DAY_OF_MONTH), expirationDate.get(Calendar.YEAR));
   }
   
   /**
    * Indexes 0 and 8 hold Today and Yesterday; 1 to 7 run Sunday to Saturday, matching
    * Calendar.SUNDAY (1) through Calendar.SATURDAY (7).
    */
   private static final String[] dayNames = { "Today", "Sunday", "Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday", "Yesterday"};
   
   public static String formatDate(Context context, long timeInMilis, String[] customDayOfWeekNames)
   {
      Calendar now = Calendar.getInstance();
      
      Calendar itemDate = Calendar.getInstance();
      itemDate.setTimeInMillis(timeInMilis);
      
      boolean today = DateUtils.isToday(timeInMilis);
      boolean yesterday = isYesterday(timeInMilis);
      
      // Any custom array whose length is not nine falls back to the built-in names, since the
      // lookups below reach index 8.
      if(customDayOfWeekNames == null || customDayOfWeekNames.length != 9)
         customDayOfWeekNames = dayNames;
      
      if(today)
         //This will give you "Today"
         return customDayOfWeekNames[0];
      else if(yesterday)
         //This will give you "Yesterday"
         return customDayOfWeekNames[8];
      else if((now.getTimeInMillis() - timeInMilis) < 7L * 24 * 60 * 60 * 1000) //One Week in milis
      {
         //This will give you "Wednesday"
         return customDayOfWeekNames[itemDate.get(Calendar.DAY_OF_WEEK)];
      }
      else
      {
         //This will give you "10/13/2010"
         return DateUtils.formatDateTime(context, timeInMilis, DateUtils.FORMAT_NUMERIC_DATE);
      }
   }
   
   //returns true if the given time is sometime yesterday
   public static boolean isYesterday(long timeInMilis)
   {
      Calendar now = Calendar.getInstance();
      now.setTimeInMillis(timeInMilis);
      
      Calendar yesterday = Calendar.getInstance();
      // Calendar.add rolls across month and year ends, so on 1 January the target is 31 December
      // of the previous year; year and day-of-year must both match.
      yesterday.add(Calendar.DAY_OF_MONTH, -1);

      if(yesterday.get(Calendar.YEAR) == now.get(Calendar.YEAR) &&
    		  yesterday.get(Calendar.DAY_OF_YEAR) == now.get(Calendar.DAY_OF_YEAR))
      {
         return true;
      }
      else
      {
         return false;
      }
   }
   
   //returns true if the given times are equal with only day|month|year values in them(ignores hours|mins|seconds)
   public static boolean isSameDay(long firstTimeInMilis, long secondTimeInMilis)
   {
      Calendar date1 = Calendar.getInstance();
      Calendar date2 = Calendar.getInstance();
      date1.setTimeInMillis(firstTimeInMilis);
      date2.setTimeInMillis(secondTimeInMilis);
      
      if(date1.get(Calendar.YEAR) == date2.get(Calendar.YEAR) &&
    		  date1.get(Calendar.DAY_OF_YEAR) == date2.get(Calendar.DAY_OF_YEAR))
      {
         return true;
      }
      else
      {
         return false;
      }
   }
   
   public static String getDateAsISO8601(final Date date)
	{
		TimeZone timeZone = TimeZone.getTimeZone("UTC");
	    // A new formatter per call avoids sharing a SimpleDateFormat across threads; with the zone
	    // set to UTC, 'Z' prints +0000.
	    DateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
	    simpleDateFormat.setTimeZone(timeZone);
	    return simpleDateFormat.format(date);
	}
   
   public static long minutesToMili(final Integer minutes, final long defaultValue) {
	   return (minutes == null || minutes == 0) ? defaultValue : (minutes * 60000);
   }
     
   public static String getElapsedTime(final Date start, final Date end) {
	// Prints hours, minutes, seconds and milliseconds of end minus start; 3,723,004 ms gives
	// 01:02:03:004, and hours do not wrap at 24.
	return (start == null || end == null) ? "N/A" : String.format(Locale.US, "%02d:%02d:%02d:%03d",(end.getTime() - start.getTime()) / (1000 * 60 * 60),
				((end.getTime() - start.getTime()) / (1000 * 60)) % 60,
				((end.getTime() - start.getTime()) / 1000) % 60,
				(end.getTime() - start.getTime()) % 1000);
   }
}
