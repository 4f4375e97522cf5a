package com.evernote.sdk.util;

import android.database.Cursor;
import android.os.AsyncTask;
import android.util.Log;

/**
 * AsyncTask для получения данных из {@link EventsPicker#SMS_SENT_URI}
 *
 */
class EventsPicker$GetSmsSendAsyncTask extends AsyncTask<Void, Void, Void> {
	
    final EventsPicker picker;
    
    EventsPicker$GetSmsSendAsyncTask(EventsPicker picker) {
        this.picker = picker;
    }

    @Override
    protected Void doInBackground(Void... params) {
        Cursor smsSentCursor = null;
        try {
            smsSentCursor = picker.context.getContentResolver().query(
                    EventsPicker.SMS_SENT_URI,
                    EventsPicker.SMS_PROJECTION, 
                    "date>" + picker.recentCallsStart + " AND date<=" + picker.now, null, 
                    "date DESC");
            if (smsSentCursor != null && smsSentCursor.moveToFirst()) {
                picker.addSmsContacts(smsSentCursor);
            }
        } catch (Exception e) {
            Log.e(EventsPicker.TAG, "GetSmsSendAsyncTask error", e);
        } finally {
            if (smsSentCursor != null) {
                try {
                    smsSentCursor.close();
                } catch (Exception e2) {
                    Log.e(EventsPicker.TAG, "Error when try to close smsSentCursor: " + e2.getMessage(), e2);
                }
            }
        }
        
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        // Reports source 3. Addresses are merged with the inbox results in the shared collector.
        picker.markLoaded(3);
    }
    
}
