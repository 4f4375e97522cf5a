/*
 * Date-change listener that records the picked year in DatePickerFragment and moves the picker
 * back to 1901 when an earlier year is chosen.
 */
package com.evernote.hello.ui.widgets;

import android.widget.DatePicker;

final class DatePickerYearClamp implements DatePicker.OnDateChangedListener {
    final DatePickerFragment fragment;

    DatePickerYearClamp(DatePickerFragment datePickerFragment) {
        fragment = datePickerFragment;
    }

    @Override
    public final void onDateChanged(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {
        if (year != fragment.year) {
            // years before 1901 are not allowed
            if (year < 1901) {
                fragment.year = 1901;
                // If updateDate calls back here, 1901 then equals fragment.year, so nothing
                // further happens.
                datePicker.updateDate(fragment.year, monthOfYear, dayOfMonth);
                return;
            }
            fragment.year = year;
        }
    }
}
