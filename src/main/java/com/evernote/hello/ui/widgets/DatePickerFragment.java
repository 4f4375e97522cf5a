/*
 * Date picker dialog over the base fragment's shared calendar. It opens at the calendar's year,
 * month and day, and when the user sets a date it writes those fields back and reports the
 * resulting time.
 */
package com.evernote.hello.ui.widgets;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Build;
import android.widget.DatePicker;

import com.evernote.hello.R;

import java.util.Calendar;

public class DatePickerFragment extends DateTimePickerBaseFragment implements DatePickerDialog.OnDateSetListener {
  int requestCode = -1;
  /** The year the picker shows; DatePickerYearClamp keeps it from 1901 on. */
  int year;

  @Override
  public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
    Calendar calendar = getCalendar();
    // Only year, month and day change, so the calendar's hour and minute carry into the reported
    // millis; onDateChosen notifies only when the value differs.
    calendar.set(Calendar.YEAR, year);
    calendar.set(Calendar.MONTH, monthOfYear);
    calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

    onDateChosen(calendar.getTimeInMillis());
  }

  @Override
  protected final Dialog buildDialog() {
    DatePickerDialog dateDialog =
        new DatePickerDialog(getActivity(), R.style.PickerTheme, this, getYear(), getMonth(), getDay());

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
      dateDialog.getDatePicker()
          .init(getYear(), getMonth(), getDay(), new DatePickerYearClamp(this));
    }

    return dateDialog;
  }
}
