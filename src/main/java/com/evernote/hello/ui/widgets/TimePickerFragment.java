/*
 * Shows a time picker dialog seeded with the base fragment's hour and minute and with the device's
 * 12 or 24 hour setting. The chosen time is written into the base fragment's calendar and passed
 * on as milliseconds through onDateChosen.
 */
package com.evernote.hello.ui.widgets;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.text.format.DateFormat;
import android.widget.TimePicker;

import com.evernote.hello.R;

import java.util.Calendar;

/**
 * Time picker dialog
 *
 */
public class TimePickerFragment extends DateTimePickerBaseFragment implements TimePickerDialog.OnTimeSetListener {

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        Calendar c = getCalendar();
        // Only hour and minute are changed; all other fields keep whatever the calendar from
        // getCalendar held.
        c.set(Calendar.HOUR_OF_DAY, hourOfDay);
        c.set(Calendar.MINUTE, minute);
        onDateChosen(c.getTimeInMillis());
    }
    
    @Override
    protected final Dialog buildDialog() {
		return new TimePickerDialog(getActivity(), R.style.PickerTheme, TimePickerFragment.this, getHour(), getMinute(), DateFormat.is24HourFormat(getActivity()));
	}
}
