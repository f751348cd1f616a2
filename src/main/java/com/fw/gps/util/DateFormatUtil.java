/*
 * Turns a "yyyy/MM/dd" string, or a year, month and day, into display text: a Chinese
 * year-month-day form when the app locale's country is CN, otherwise an English form with an
 * abbreviated month name.
 */
package com.fw.gps.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class DateFormatUtil {
	public static String formatLocalDate(String slashDate) {
		SimpleDateFormat slashFormat = new SimpleDateFormat("yyyy/MM/dd");
		SimpleDateFormat chineseFormat = new SimpleDateFormat("yyyy年MM月dd日");
		SimpleDateFormat englishFormat = new SimpleDateFormat("MMM d, yyyy", Locale.ENGLISH);
		String country = Application.getContext().getResources().getConfiguration().locale.getCountry();

		if (country.equals("CN"))
			try {
				return chineseFormat.format(slashFormat.parse(slashDate));
			} catch (ParseException e) {
				e.printStackTrace();
			}
		else
			try {
				return englishFormat.format(slashFormat.parse(slashDate));
			} catch (ParseException e) {
				e.printStackTrace();
			}

		// Reached only when the slash string fails to parse, so callers get null for malformed
		// input.
		return null;
	}

	public static String formatDateParts(int year, int month, int day) {
		return formatLocalDate(toSlashDate(year, month, day));
	}

	public static String toSlashDate(int year, int month, int day) {
		String date = String.valueOf(year) + "/";
		// Padding keeps month and day at two digits to match the MM/dd pattern, e.g. month 3 and
		// day 12 give "03/12".
		if (month < 10)
			date += "0" + String.valueOf(month) + "/";
		else
			date += String.valueOf(month) + "/";
		if (day < 10)
			date += "0" + String.valueOf(day);
		else
			date += String.valueOf(day);
		return date;
	}
}
