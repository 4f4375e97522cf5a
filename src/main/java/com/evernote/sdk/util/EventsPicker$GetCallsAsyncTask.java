package com.evernote.sdk.util;

import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.CallLog;
import android.util.Log;

import java.util.HashSet;
import java.util.Set;

/**
 * AsyncTask для получения данных из {@link CallLog}
 *
 */
class EventsPicker$GetCallsAsyncTask extends AsyncTask<Void, Void, Void> {

    final EventsPicker picker;
    
    EventsPicker$GetCallsAsyncTask(EventsPicker picker) {
        this.picker = picker;
    }

    @Override
    protected Void doInBackground(Void... params) {
        // Only incoming and outgoing calls dated up to now are read.
        String call_where = "(type=" + CallLog.Calls.INCOMING_TYPE + " OR type=" //
                + CallLog.Calls.OUTGOING_TYPE + ") AND date <= " + picker.now;
        Cursor callsCursor = null;
        try {
            callsCursor = picker.context.getContentResolver().query(
                    CallLog.Calls.CONTENT_URI,
                    EventsPicker.CALL_PROJECTION, 
                    call_where, 
                    null, 
                    "date DESC");
            if (callsCursor != null && callsCursor.moveToFirst()) {
                loadContactsByCalls(callsCursor);
            }
        } finally {
            if (callsCursor != null) {
                try {
                    callsCursor.close();
                } catch (Exception e2) {
                    Log.e(EventsPicker.TAG, "Error when try to close callsCursor: " + e2.getMessage(), e2);
                }
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        // Reports source 1 after all matching calls have been processed.
        picker.markLoaded(1);
    }
    
    /**
     * Precondition: the cursor is on its first row. Rows are newest first, so only the latest call
     * per number is checked.
     */
    public void loadContactsByCalls(Cursor callsCursor) {
        final Set<String> processedAddresses = new HashSet<String>();
        do {
            String number = callsCursor.getString(1);
            // continue inside do-while jumps to the moveToNext test, so the loop still advances.
            if (!processedAddresses.add(number)) continue;
            long timestamp = callsCursor.getLong(2);
            // -1 marks a row with no recorded duration.
            long duration = -1;
            if (!callsCursor.isNull(3)) {
                duration = callsCursor.getLong(3);
            }
            // now add some finite window to pickerItem matches
            if (timestamp + duration > picker.recentCallsStart //
                    || (duration == -1 && timestamp > picker.callsStart)) {
                PickerItem pickerItem = new PickerItem(picker);
                pickerItem.setType(0);
                pickerItem.setDisplayTime(timestamp);
                pickerItem.setTimestamp(timestamp);
                pickerItem.addTag(number);
                picker.processEvent(pickerItem);
            }
        } while (callsCursor.moveToNext());
    }
    
}
