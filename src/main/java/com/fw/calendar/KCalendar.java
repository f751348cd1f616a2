/*
 * Draws a Sunday-first month view and keeps it current. showCalendar fills the 42 day cells of the
 * shown month, and every setter that changes how a cell looks (maximum day, marks) calls it again.
 * Each cell carries its "yyyy/MM/dd" date as its tag, and the click handler parses the tag to
 * report year, month and date. lastMonth, nextMonth and showToday go through changeMonth, which
 * also tells the date-changed listener; a direct showCalendar call does not.
 */
package com.fw.calendar;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fw.gps.util.DateFormatUtil;

import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Month grid: a row of week day names and 6 rows of 7 days, Sunday first. The days of the
 * neighbouring months fill the first and last rows in grey and report their own dates. Dates are
 * "yyyy/MM/dd", months 1 to 12. A mark is a background drawable on the day's cell.
 */
public class KCalendar extends LinearLayout {
	/**
	 * Day cells in reading order, at index (row - 1) * 7 + col of the grid rows below the week day
	 * header.
	 */
	private TextView[] cells = new TextView[42];
	private int calendarYear;
	private int calendarMonth;
	/** The last selectable date, "yyyy/MM/dd"; null leaves every day selectable. */
	private String maxDay;
	/**
	 * One drawable per "yyyy/MM/dd" date; a second addMark on the same date replaces the first.
	 */
	private Map<String, Integer> marks = new HashMap<String, Integer>();
	private OnCalendarClickListener clickListener;
	private OnCalendarDateChangedListener dateChangedListener;

	public KCalendar(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		String[] weekDays = new DateFormatSymbols().getShortWeekdays();
		for (int row = 0; row < 7; row++) {
			LinearLayout line = new LinearLayout(context);
			for (int col = 0; col < 7; col++) {
				TextView cell = new TextView(context);
				cell.setGravity(Gravity.CENTER);
				cell.setPadding(0, 12, 0, 12);
				line.addView(cell, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
				if (row == 0) {
					// getShortWeekdays is indexed by the Calendar day constants, so SUNDAY + col
					// runs from Sunday (col 0) to Saturday (col 6).
					cell.setText(weekDays[Calendar.SUNDAY + col]);
					cell.setTextColor(Color.GRAY);
				} else {
					cells[(row - 1) * 7 + col] = cell;
					cell.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							// The tag is set by showCalendar, which the constructor runs before
							// returning, so every cell has a date before it can be clicked.
							String date = (String) v.getTag();
							if (clickListener != null && v.isEnabled()) {
								clickListener.onCalendarClick(Integer.parseInt(date.split("/")[0]),
										Integer.parseInt(date.split("/")[1]), date);
							}
						}
					});
				}
			}
			addView(line, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		}
		Calendar today = Calendar.getInstance();
		// Calendar months run 0 to 11, so one is added to match the 1 to 12 months used by this
		// class.
		showCalendar(today.get(Calendar.YEAR), today.get(Calendar.MONTH) + 1);
	}

	public interface OnCalendarClickListener {
		void onCalendarClick(int year, int month, String date);
	}

	public interface OnCalendarDateChangedListener {
		void onCalendarDateChanged(int year, int month);
	}

	public void setOnCalendarClickListener(OnCalendarClickListener listener) {
		clickListener = listener;
	}

	public void setOnCalendarDateChangedListener(OnCalendarDateChangedListener listener) {
		dateChangedListener = listener;
	}

	/**
	 * Days after this date are drawn pale and can't be tapped.
	 */
	public void setMaxDay(Date date) {
		Calendar max = Calendar.getInstance();
		max.setTime(date);
		maxDay = DateFormatUtil.toSlashDate(max.get(Calendar.YEAR), max.get(Calendar.MONTH) + 1, max.get(Calendar.DATE));
		showCalendar(calendarYear, calendarMonth);
	}

	public int getCalendarYear() {
		return calendarYear;
	}

	public int getCalendarMonth() {
		return calendarMonth;
	}

	public void showCalendar(int year, int month) {
		calendarYear = year;
		calendarMonth = month;
		Calendar day = Calendar.getInstance();
		Calendar now = Calendar.getInstance();
		String today = DateFormatUtil.toSlashDate(now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1, now.get(Calendar.DATE));
		// clear drops the current time of day, so only the date fields set on the next line
		// remain.
		day.clear();
		day.set(year, month - 1, 1);
		// The grid starts on the Sunday on or before the 1st.
		day.add(Calendar.DATE, Calendar.SUNDAY - day.get(Calendar.DAY_OF_WEEK));
		// Example: if the 1st is a Wednesday (DAY_OF_WEEK 4), the step above goes back 3 days; a
		// 1st on a Sunday stays put. Six weeks always cover a month, since at most 6 leading days
		// plus 31 days fill 37 of the 42 cells.
		for (TextView cell : cells) {
			String date = DateFormatUtil.toSlashDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH) + 1, day.get(Calendar.DATE));
			// String order matches date order because dates use the fixed-width "yyyy/MM/dd" form.
			boolean selectable = maxDay == null || date.compareTo(maxDay) <= 0;
			cell.setTag(date);
			cell.setText(String.valueOf(day.get(Calendar.DATE)));
			cell.setEnabled(selectable);
			// Colour precedence: a day past the maximum is pale grey, else a neighbouring-month
			// day is grey, else today is orange and other days black. Today keeps one of the first
			// two colours when it is past the maximum or sits in a neighbouring row.
			if (!selectable) {
				cell.setTextColor(Color.LTGRAY);
			} else if (day.get(Calendar.MONTH) + 1 != month) {
				cell.setTextColor(Color.GRAY);
			} else {
				cell.setTextColor(date.equals(today) ? Color.rgb(255, 117, 0) : Color.BLACK);
			}
			Integer mark = marks.get(date);
			// A resource of 0 clears the background, so a cell that lost its mark or now shows
			// another date keeps no old drawable.
			cell.setBackgroundResource(mark == null ? 0 : mark);
			// Advancing the Calendar, rather than a day counter, carries over month and year ends
			// by itself.
			day.add(Calendar.DATE, 1);
		}
	}

	public void addMark(String date, int drawableRes) {
		marks.put(date, drawableRes);
		showCalendar(calendarYear, calendarMonth);
	}

	public void removeAllMarks() {
		marks.clear();
		showCalendar(calendarYear, calendarMonth);
	}

	public void lastMonth() {
		// January steps back to December of the previous year; other months just subtract one.
		if (calendarMonth == 1) {
			changeMonth(calendarYear - 1, 12);
		} else {
			changeMonth(calendarYear, calendarMonth - 1);
		}
	}

	public void nextMonth() {
		// December steps on to January of the next year; other months just add one.
		if (calendarMonth == 12) {
			changeMonth(calendarYear + 1, 1);
		} else {
			changeMonth(calendarYear, calendarMonth + 1);
		}
	}

	public void showToday() {
		Calendar today = Calendar.getInstance();
		changeMonth(today.get(Calendar.YEAR), today.get(Calendar.MONTH) + 1);
	}

	/**
	 * The grid is redrawn before the listener runs, so a listener reading getCalendarYear and
	 * getCalendarMonth sees the new month.
	 */
	private void changeMonth(int year, int month) {
		showCalendar(year, month);
		if (dateChangedListener != null) {
			dateChangedListener.onCalendarDateChanged(year, month);
		}
	}
}
