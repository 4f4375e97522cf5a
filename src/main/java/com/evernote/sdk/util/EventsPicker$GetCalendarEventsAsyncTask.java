package com.evernote.sdk.util;

import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.CalendarContract;
import android.util.Log;

import com.evernote.sdk.SettingsStore;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * AsyncTask для получения данных из {@link CalendarContract} 
 */
class EventsPicker$GetCalendarEventsAsyncTask extends AsyncTask<Void, Void, Void> {
    final EventsPicker              picker;
    
    EventsPicker$GetCalendarEventsAsyncTask(EventsPicker picker) {
        this.picker = picker;
    }

    @Override
    protected Void doInBackground(Void... params) {
        Cursor calendarEventsCursor = null;
        try {
            // Keeps events that start inside the window, end inside it, or span it. Example: for a
            // 10:00–12:00 window, an event from 09:00 to 13:00 matches only the third clause.
            calendarEventsCursor = picker.context.getContentResolver().query(
                    getCalendarEventsUri(), 
                    EventsPicker.CALENDAR_EVENT_PROJECTION, 
                    "(dtstart>" + picker.eventsStart + " AND dtstart<" + picker.eventsEnd + ") OR " +
				    "(dtend>" + picker.eventsStart + " AND dtend<" + picker.eventsEnd + ") OR " +
				    "(dtstart<" + picker.eventsStart + " AND dtend>" + picker.eventsEnd + ")", 
                    null, 
                    "dtstart DESC");
            if (calendarEventsCursor != null && calendarEventsCursor.moveToFirst()) {
                do {
                    // Columns are looked up by name, so projection order does not matter here.
                    long eventId = calendarEventsCursor.getLong(calendarEventsCursor.getColumnIndex("_id"));
                    long timestamp = calendarEventsCursor.getLong(calendarEventsCursor.getColumnIndex("dtstart"));
                    String title = calendarEventsCursor.getString(calendarEventsCursor.getColumnIndex("title"));
                    String location = calendarEventsCursor.getString(calendarEventsCursor.getColumnIndex("eventLocation"));
                    PickerItem pickerItem = new PickerItem(picker);

                    pickerItem.setType(2);
                    pickerItem.setSubtitle(location);
                    
                    pickerItem.setTimestamp(timestamp);
                    pickerItem.setDisplayTime(timestamp);
                    pickerItem.setTitle(title);
                    
                    // The item reaches the listener only from loadAttendees, and only when an
                    // attendee address has its flag set.
                    loadAttendees(eventId, pickerItem);
                } while (calendarEventsCursor.moveToNext());
            }
        } finally {
            if (calendarEventsCursor != null) {
                try {
                	calendarEventsCursor.close();
                } catch (Exception e) {
                    Log.e(EventsPicker.TAG, "calendarEventsCursor.close() error", e);
                }
            }
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        // Reports source 2 once the event loop has finished, even when no events matched.
        picker.markLoaded(2);
    }

    /**
     * Поиск участников события по его _id
     * @param eventId
     * @param pickerItem
     */
    private void loadAttendees(long eventId, PickerItem pickerItem) {
        Cursor attendeesCursor = null;
        try{
	        //read attendees by event ID
	        Uri attendeesUri =  getCalendarAttendeesUri();
	        attendeesCursor = picker.context.getContentResolver().query(
	                attendeesUri,
	                EventsPicker.ATTENDEE_PROJECTION, 
	                "event_id=" + eventId, 
	                null, 
	                null);
	        
	        if (attendeesCursor != null && attendeesCursor.moveToFirst()) {
	        	loadContactsByAttendeeEmails(attendeesCursor, pickerItem);
	        }
        } finally {
        	if (attendeesCursor != null) {
        		try {
        			attendeesCursor.close();
        		} catch (Exception e) {
        			Log.e(EventsPicker.TAG, "Error when try to close attendeesCursor: " + e.getMessage(), e);
        		}
        	}
        }
    }

    /**
     * Добавляет адреса участников в теги события; событие передаётся слушателю,
     * только если хотя бы один адрес отмечен в настройках.
     */
	public void loadContactsByAttendeeEmails(Cursor attendeesCursor, PickerItem pickerItem) {
		// Precondition: the cursor is already on its first row.
		boolean createAppointment = false;
		Map<String, String> encoutersIds = new HashMap<String, String>();
		do {
		    String email = attendeesCursor.getString(attendeesCursor.getColumnIndex("attendeeEmail"));
		    // A flagged attendee marks the event for reporting but is not itself added as a tag.
		    if ((SettingsStore.getFlag(email))) {
		        createAppointment = true;
		    } else {
		        // one attendee entry may hold several comma-separated addresses
		        List<String> emails = StringUtils.splitToList(email, ",");
		        if (emails != null & emails.size() > 1) {
		            for (String item : emails) {
		                // The map only removes duplicates; key and value are the same address.
		                encoutersIds.put(item, item);
		            }
		        } else {
		        	encoutersIds.put(email, email);
		        }
		    }
		    
		} while (attendeesCursor.moveToNext());
		// Needs at least one flagged address and at least one unflagged address.
		if (createAppointment && encoutersIds.keySet().size() > 0) {
		    for (String item : encoutersIds.keySet()) {
		    	pickerItem.addTag(item);
		    }
		    picker.listener.onItem(pickerItem);
		}
	}
    
    private Uri getCalendarEventsUri(){
    	// API 14 and above use CalendarContract. Below that, two Build.MODEL checks pick
    	// com.android.calendar. API 11–13 use com.google.android.calendar, API 8–10
    	// com.android.calendar, and older versions the plain calendar authority.
    	return Build.VERSION.SDK_INT >= 14 ? CalendarContract.Events.CONTENT_URI :
    		"Xoom".equals(Build.MODEL) ? EventsPicker.CALENDAR_EVENTS_URI :
				"GT-P7510".equals(Build.MODEL) && Build.VERSION.SDK_INT == 12 ? EventsPicker.CALENDAR_EVENTS_URI :
					(Build.VERSION.SDK_INT >= 11 ? EventsPicker.GOOGLE_CALENDAR_EVENTS_URI // Honeycomb
					: (Build.VERSION.SDK_INT >= 8 ? EventsPicker.CALENDAR_EVENTS_URI // Froyo, Gingerbread
                        : EventsPicker.OLD_CALENDAR_EVENTS_URI));
    }
    
    private Uri getCalendarAttendeesUri(){
    	// Must choose the same authority as getCalendarEventsUri so event ids refer to the same
    	// provider.
    	return Build.VERSION.SDK_INT >= 14 ? CalendarContract.Attendees.CONTENT_URI :
    		"Xoom".equals(Build.MODEL) ? EventsPicker.ATTENDEES_URI :
				"GT-P7510".equals(Build.MODEL) && Build.VERSION.SDK_INT == 12 ? EventsPicker.ATTENDEES_URI :
					(Build.VERSION.SDK_INT >= 11 ? EventsPicker.GOOGLE_ATTENDEES_URI //Honeycomb
					: (Build.VERSION.SDK_INT >= 8 ? EventsPicker.ATTENDEES_URI // Froyo, Gingerbread
					: EventsPicker.OLD_ATTENDEES_URI));
    }
    
}
