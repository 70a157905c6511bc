/*
 * Converts between Date and text using fixed SimpleDateFormat patterns, and turns millisecond
 * durations into short "ago" and age strings. Most converters pin the formatter to GMT, but
 * toTwoLinesDateTimeDisplay and toSimpleDateTimeFormat use the device's time zone. Each call
 * builds its own SimpleDateFormat, so no formatter is shared between calls. The ago strings take
 * their unit words from string resources through WoofApplication's context, and
 * getMaxDisplayAgoString also asks EnvHolder whether to add plural endings.
 */
package com.dortarex.common.utils;

import com.dortarex.R;
import com.dortarex.WoofApplication;
import com.dortarex.fw.managers.EnvHolder;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class DateUtils {

	public static Date safeParseAnyTime(String toParse) throws ParseException {

		SimpleDateFormat dateFormatter;
		// Format is chosen by length alone: any ten-character string is parsed as date-only.
		// Anything else must match the full pattern with milliseconds and a literal Z, or parse
		// throws ParseException. A null input throws at length().
		if (toParse.length() == "yyyy-mm-dd".length()) {
			dateFormatter = new SimpleDateFormat("yyyy-MM-dd");
		} else {
			dateFormatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
		}
		// GMT makes the literal Z and date-only values read as UTC, so a date-only string becomes
		// midnight UTC.
		dateFormatter.setTimeZone(TimeZone.getTimeZone("GMT"));

		return dateFormatter.parse(toParse);
	}

	public static String toTimeString(Date date) throws ParseException {

		// Only minutes and seconds are kept, so a Date used as a duration loses whole hours. For
		// example, 125000 ms gives "02:05", and 3725000 ms (1 h 2 min 5 s) also gives "02:05".
		SimpleDateFormat dateParser = new SimpleDateFormat("mm:ss");
		dateParser.setTimeZone(TimeZone.getTimeZone("GMT"));
		return dateParser.format(date);
	}

	public static String toDateSlashNTimeString(Date date) throws ParseException {

		// The first line is day and month, and the second line is the GMT minutes and seconds.
		SimpleDateFormat dateParser = new SimpleDateFormat("dd/MM\nmm:ss");
		dateParser.setTimeZone(TimeZone.getTimeZone("GMT"));
		return dateParser.format(date);
	}

	public static String toTwoLinesDateTimeDisplay(Date date) throws ParseException {

		SimpleDateFormat dateParser = new SimpleDateFormat("dd.MM.yy\nHH:mm");
		// Unlike the GMT converters, this one shows the device's local day and 24-hour time.
		dateParser.setTimeZone(TimeZone.getDefault());
		return dateParser.format(date);
	}

	public static Date fromSlashSeperatedDate(String date) throws ParseException {

		// The default SimpleDateFormat is lenient, so out-of-range fields roll over: day 32 of
		// month 01 becomes the 1st of month 02. toSlashSeperatedDate formats the same pattern
		// back, also in GMT.
		SimpleDateFormat dateParser = new SimpleDateFormat("dd/MM/yyyy");
		dateParser.setTimeZone(TimeZone.getTimeZone("GMT"));
		return dateParser.parse(date);
	}

	public static String toSlashSeperatedDate(Date date) throws ParseException {

		SimpleDateFormat dateParser = new SimpleDateFormat("dd/MM/yyyy");
		dateParser.setTimeZone(TimeZone.getTimeZone("GMT"));
		return dateParser.format(date);
	}

	public static String toSimpleDateTimeFormat(Date date) throws ParseException {

		SimpleDateFormat df= new SimpleDateFormat("dd/MM/yy, HH:mm");
        // isToday compares against the current day in the device time zone; a time from today is
        // shown as "HH:mm" only.
        if(android.text.format.DateUtils.isToday(date.getTime())) {
            df= new SimpleDateFormat("HH:mm");
        }
		
		return df.format(date);
	}

	public static String getMinDisplayAgoString(long millis) {
		long secondsInMilli = 1000;
		long minutesInMilli = secondsInMilli * 60;
		long hoursInMilli = minutesInMilli * 60;
		long daysInMilli = hoursInMilli * 24;
		long yearsInMilli = daysInMilli * 365;

		// Years count as 365 days. Each unit takes the quotient and keeps the remainder for the
		// next unit. For example, 90061000 ms gives 1 day, 1 h, 1 min, 1 s.
		long elapsedYears = millis / yearsInMilli;
		millis = millis % yearsInMilli;

		long elapsedDays = millis / daysInMilli;
		millis = millis % daysInMilli;

		long elapsedHours = millis / hoursInMilli;
		millis = millis % hoursInMilli;

		long elapsedMinutes = millis / minutesInMilli;
		millis = millis % minutesInMilli;

		long elapsedSeconds = millis / secondsInMilli;

		String ret;
		// Only the largest non-zero unit is shown, so the example above yields "1" plus the days
		// suffix. Zero or under one second falls through to "0" plus the seconds suffix.
		if (elapsedYears > 0) {
			ret = elapsedYears + WoofApplication.getContext().getString(R.string.date_util_mini_years_txt);
		} else if (elapsedDays > 0) {
			ret = elapsedDays + WoofApplication.getContext().getString(R.string.date_util_mini_days_txt);
		} else if (elapsedHours > 0) {
			ret = elapsedHours + WoofApplication.getContext().getString(R.string.date_util_mini_hours_txt);
		} else if (elapsedMinutes > 0) {
			ret = elapsedMinutes + WoofApplication.getContext().getString(R.string.date_util_mini_minutes_txt);
		} else {
			ret = elapsedSeconds + WoofApplication.getContext().getString(R.string.date_util_mini_seconds_txt);
		}
		return ret;
	}

	public static String getMaxDisplayAgoString(long millis) {
		long secondsInMilli = 1000;
		long minutesInMilli = secondsInMilli * 60;
		long hoursInMilli = minutesInMilli * 60;
		long daysInMilli = hoursInMilli * 24;
		long monthsInMilli = daysInMilli * 30;
		long yearsInMilli = daysInMilli * 365;

		long elapsedYears = millis / yearsInMilli;
		millis = millis % yearsInMilli;

		long elapsedMonths = millis / monthsInMilli;
		millis = millis % monthsInMilli;

		// Months of 30 days are folded back into days and never shown on their own. For example,
		// 45 days gives 1 month, then 15 days, so elapsedDays is 45.
		long elapsedDays = elapsedMonths * 30 + millis / daysInMilli;
		millis = millis % daysInMilli;

		long elapsedHours = millis / hoursInMilli;
		millis = millis % hoursInMilli;

		long elapsedMinutes = millis / minutesInMilli;
		millis = millis % minutesInMilli;

		long elapsedSeconds = millis / secondsInMilli;

		String ret;
		if (elapsedYears > 0) {
			ret = elapsedYears + WoofApplication.getContext().getString(R.string.date_util_max_year_txt);
			// Each unit after the first gets the plural suffix only when the count is not 1 and
			// EnvHolder reports Russian as false. The seconds branch never gets it.
			if (elapsedYears != 1 && !new EnvHolder().isRussian()) {
				ret = ret + WoofApplication.getContext().getString(R.string.date_util_max_added_s_txt);
			}
		} else if (elapsedDays > 0) {
			ret = elapsedDays + WoofApplication.getContext().getString(R.string.date_util_max_day_txt);
			if (elapsedDays != 1 && !new EnvHolder().isRussian()) {
				ret = ret + WoofApplication.getContext().getString(R.string.date_util_max_added_s_txt);
			}
		} else if (elapsedHours > 0) {
			ret = elapsedHours + WoofApplication.getContext().getString(R.string.date_util_max_hour_txt);
			if (elapsedHours != 1 && !new EnvHolder().isRussian()) {
				ret = ret + WoofApplication.getContext().getString(R.string.date_util_max_added_s_txt);
			}
		} else if (elapsedMinutes > 0) {
			ret = elapsedMinutes + WoofApplication.getContext().getString(R.string.date_util_max_minute_txt);
			if (elapsedMinutes != 1 && !new EnvHolder().isRussian()) {
				ret = ret + WoofApplication.getContext().getString(R.string.date_util_max_added_s_txt);
			}
		} else {
			ret = elapsedSeconds + WoofApplication.getContext().getString(R.string.date_util_max_seconds_txt);
		}
		// The ago suffix is appended in every branch, seconds included.
		ret = ret + WoofApplication.getContext().getString(R.string.date_util_max_ago_txt);
		return ret;
	}
	
	public static String getAgeString(long millis) {
		long secondsInMilli = 1000;
		long minutesInMilli = secondsInMilli * 60;
		long hoursInMilli = minutesInMilli * 60;
		long daysInMilli = hoursInMilli * 24;
		long monthsInMilli = daysInMilli * 30;
		long yearsInMilli = daysInMilli * 365;
	
		// These are fractional values: years over the whole span, then months and days over each
		// remainder. Below one year the remainder equals the input, so elapsedMonths is the total
		// months.
		double elapsedYears = (double) millis / yearsInMilli;
		millis = millis % yearsInMilli;
	
		double elapsedMonths = (double) millis / monthsInMilli;
		millis = millis % monthsInMilli;
	
		double elapsedDays = (double) millis / daysInMilli;
		millis = millis % daysInMilli;
	
		double elapsedHours = (double) millis / hoursInMilli;
		millis = millis % hoursInMilli;
	
		double elapsedMinutes = (double) millis / minutesInMilli;
		millis = millis % minutesInMilli;
	
		double elapsedSeconds = (double) millis / secondsInMilli;
	
		 String ret;
		// Years are shown from 1.0 up, otherwise months from 1.0, otherwise days. For example, 45
		// days gives 45/30, which prints "1.5 months old".
		if (elapsedYears >= 1) {
			 ret = String.format("%.1f", elapsedYears) + " year";
			 // The plural test uses the unrounded value, so 1.02 years prints "1.0 years".
			 // String.format uses the default locale, which can make the decimal separator a
			 // comma.
			 if (elapsedYears != 1) {
				 ret += "s";
			 }
		} else if (elapsedMonths >= 1) {
			ret = String.format("%.1f", elapsedMonths) + " month";
			 if (elapsedMonths != 1) {
				 ret += "s";
			 }
		} else {
			ret = String.format("%.1f", elapsedDays) + " day";
			if (elapsedDays != 1) {
				 ret += "s";
			 }
		}
		ret += " old";
		return ret;
	}
}
