/*
 * Keeps the date a picker dialog shows and the encounter it belongs to, and saves both across
 * recreation. It tells the hosting activity when a new date is picked, but only if the activity
 * implements ProgressListener. Subclasses build the dialog from getYear through getMinute and
 * report a choice through onDateChosen. That goes through setDate, so onProgress fires only on a
 * real change.
 */
package com.evernote.hello.ui.widgets;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import java.util.Calendar;

/**
 * Base fragment for all date/time picker dialog implementations.
 */
public abstract class DateTimePickerBaseFragment extends DialogFragment {

    private static final String TAG = DateTimePickerBaseFragment.class.getSimpleName();

  private long encounterId = -1;

    /**
     * The calendar the getters read; until setDate or a restore it holds the creation time, while
     * date is still 0.
     */
    private final Calendar calendar = Calendar.getInstance();
    private long date;
    private ProgressListener listener = null;

  @Override
  public final Dialog onCreateDialog(Bundle savedInstanceState) {
    if (savedInstanceState != null) {
      // Restored before buildDialog so the dialog opens at the saved date, not the creation time;
      // a missing key yields -1.
      restoreState(savedInstanceState);
      calendar.setTimeInMillis(date);
    }

    Dialog dialog = buildDialog();
    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

    return dialog;
  }

    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);

        if (activity instanceof ProgressListener) {
            listener = (ProgressListener) activity;
        } else {
            String message = new StringBuilder()
                    .append(activity.getLocalClassName())
                    .append(" ")
                    .append("doesn't implement ")
                    .append(ProgressListener.class.getSimpleName()).toString();
        }
    }

  @Override public final void onSaveInstanceState(Bundle outState) {
      outState.putLong("BUNDLE_DATE", date);
      outState.putLong("BUNDLE_ENCOUNTER_ID", encounterId);

      super.onSaveInstanceState(outState);
    }

  /**
   * Sets the date/time that will be used when the dialog is opened. Returns whether it changed.
   */
  public final boolean setDate(long date) {
    // An equal value returns false and leaves the calendar untouched, so picking the date already
    // held reports nothing.
    boolean result = false;
    if (this.date != date) {
      this.date = date;
      calendar.setTimeInMillis(this.date);
      result = true;
    }

    return result;
  }

  /**
   * Sets the id of the encounter for which this dialog is bound.
   */
  public final void setEncounterId(long id) {
    encounterId = id;
  }

  /**
   * Gets the current calendar.
   */
  protected final Calendar getCalendar() {
    return calendar;
  }

  protected final void onDateChosen(long date) {
    // listener is null when the activity did not implement ProgressListener.
    if (setDate(date) && listener != null) {
      listener.onProgress(encounterId, date);
    }
  }

  protected final int getYear() {
    return calendar.get(Calendar.YEAR);
  }

  protected final int getMonth() {
    return calendar.get(Calendar.MONTH);
  }

  protected final int getDay() {
    return calendar.get(Calendar.DAY_OF_MONTH);
  }

  protected final int getHour() {
    return calendar.get(Calendar.HOUR_OF_DAY);
  }

  protected final int getMinute() {
    return calendar.get(Calendar.MINUTE);
  }

  private void restoreState(Bundle savedInstanceState) {
    date = savedInstanceState.getLong("BUNDLE_DATE", -1);
    encounterId = savedInstanceState.getLong("BUNDLE_ENCOUNTER_ID", -1);
  }

  /**
   * Creates the picker dialog.
   */
  protected abstract Dialog buildDialog();
}
