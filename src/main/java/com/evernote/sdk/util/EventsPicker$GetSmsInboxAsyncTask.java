package com.evernote.sdk.util;

import android.database.Cursor;
import android.os.AsyncTask;
import android.util.Log;

/**
 * AsyncTask для получения данных из {@link EventsPicker#SMS_INBOX_URI}
 *
 */
class EventsPicker$GetSmsInboxAsyncTask extends AsyncTask<Void, Void, Void> {

    final EventsPicker picker;
    
    EventsPicker$GetSmsInboxAsyncTask(EventsPicker picker) {
        this.picker = picker;
    }

    @Override
    protected Void doInBackground(Void... params) {
        Cursor smsInboxCursor = null;
        try {
            smsInboxCursor = picker.context.getContentResolver().query(
                    EventsPicker.SMS_INBOX_URI,
                    EventsPicker.SMS_PROJECTION, 
                    "date>" + picker.recentCallsStart + " AND date<=" + picker.now, null, 
                    "date DESC");
            if (smsInboxCursor != null && smsInboxCursor.moveToFirst()) {
                picker.addSmsContacts(smsInboxCursor);
            }
        } catch (Exception e) {
            Log.e(EventsPicker.TAG, "GetSmsInboxAsyncTask error", e);
        } finally {
            if (smsInboxCursor != null) {
                try {
                    smsInboxCursor.close();
                } catch (Exception e2) {
                    Log.e(EventsPicker.TAG, "Error when try to close smsInboxCursor: " + e2.getMessage(), e2);
                }
            }
        }
        
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        // SMS items are built only after sources 3 and 4 have both reported.
        picker.markLoaded(4);
    }
    
}
