/*
 * A date-picker screen built on KCalendar that hands the tapped day back to the activity that
 * started it. An optional "limit" extra caps the selectable days at that many days from now. A tap
 * on a greyed day from the previous or next month pages the calendar instead of picking it. A tap
 * on a day of the shown month marks that day and finishes with RESULT_OK and the date string in
 * the "Date" extra. The header text follows every page change through the date-changed listener.
 */
package com.fw.skdz.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.fw.calendar.KCalendar;
import com.fw.skdz.R;

import java.util.Calendar;
import java.util.Date;

public class CalendarView extends Activity implements View.OnClickListener {
    private KCalendar calendarView;
    String selectedDate = null;

    @SuppressWarnings("unused")
	private Activity activity;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.calendar);
        activity = this;
        findViewById(R.id.btn_left).setOnClickListener(this);
        findViewById(R.id.btn_right).setOnClickListener(this);
        
        // The default of 0 sets no maximum. For example, limit 7 caps selection at seven days from
        // now, counting from the current time of day.
        int limit = getIntent().getIntExtra("limit", 0);
        Calendar now = Calendar.getInstance();
        now.add(Calendar.DATE, limit);
        Date maxDate = now.getTime();
        
        calendarView = findViewById(R.id.calendar);
        if (limit != 0) {
        	calendarView.setMaxDay(maxDate);        	
        }
        
        final TextView monText = this.findViewById(R.id.tv_calendar_month);
        // The first header text ends with a slash, while later updates from the listener below
        // write only "year/month".
        monText.setText(calendarView.getCalendarYear() + "/"
                + calendarView.getCalendarMonth() + "/");
        if (selectedDate != null) {
        	int year = Integer.parseInt(selectedDate.split("/")[0]);
        	int month = Integer.parseInt(selectedDate.split("/")[1]);
        	monText.setText(year + "/" + month);
        	calendarView.showCalendar(year, month);
        	calendarView.addMark(selectedDate, R.drawable.calendar_date_focused);
        }
        calendarView.setOnCalendarClickListener(new KCalendar.OnCalendarClickListener() {

            public void onCalendarClick(int year, int month, String date) {

                // Index 1 of the slash-split date is taken as the month. The -11 cases handle the
                // year boundary: when January is shown, a tapped December day gives 1 - 12 = -11
                // and pages back. When December is shown, a tapped January day gives 1 - 12 = -11
                // in the second test and pages forward.
                int tappedMonth = Integer.parseInt(date.split("/")[1]);
                if (calendarView.getCalendarMonth() - tappedMonth == 1
                        || calendarView.getCalendarMonth() - tappedMonth == -11) {
                    calendarView.lastMonth();
                } else if (tappedMonth - calendarView.getCalendarMonth() == 1
                        || tappedMonth - calendarView.getCalendarMonth() == -11) {
                    calendarView.nextMonth();
                	
                } else {
                	// Clearing first keeps exactly one day highlighted.
                	calendarView.removeAllMarks();                    
                    calendarView.addMark(date, R.drawable.calendar_date_focused);
                    selectedDate = date;
                    
                    // DeviceHistory reads this "Date" extra in onActivityResult and parses it with
                    // its yyyy/MM/dd format.
                    Intent intent = new Intent();
                    intent.putExtra("Date", selectedDate);
                    CalendarView.this.setResult(Activity.RESULT_OK, intent);
                    CalendarView.this.finish();
                }
            }
        });

        calendarView.setOnCalendarDateChangedListener(new KCalendar.OnCalendarDateChangedListener() {
            public void onCalendarDateChanged(int year, int month) {
                
                monText.setText(year + "/" + month );
            }
        });
        
        findViewById(R.id.btn_last_month).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				 calendarView.lastMonth();
			}
		});
        
        findViewById(R.id.btn_next_month).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				 calendarView.nextMonth();
			}
		});
        
        findViewById(R.id.tv_calendar_now).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				calendarView.showToday();
			}
		});
    }

	/**
	 * Only btn_left closes the screen; btn_right is registered but has no branch here.
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_left) {
			finish();
		}
	}
	/**
	 * Finishing without setResult returns RESULT_CANCELED, so the caller ignores a back press.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			this.finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
