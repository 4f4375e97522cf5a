/*
 * Gathers recent calls, SMS and calendar events into PickerItems and sends them to an
 * ItemListener. loadAll fixes a time window around now and starts one AsyncTask per enabled
 * source. Each task's onPostExecute calls markLoaded with its source number, and disabled sources
 * are marked loaded at once. SMS addresses from both folders are pooled in an ItemCollector and
 * resolved only after both SMS tasks finish. Call and SMS items are named from saved encounters or
 * the system contacts; calendar items are kept only when they have a flagged attendee. onComplete
 * fires once calls, calendar and contacts are all marked.
 */
package com.evernote.sdk.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.CalendarContract;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.util.Log;

import com.evernote.hello.R;
import com.evernote.hello.contact.Contact;
import com.evernote.sdk.EncounterService;
import com.evernote.sdk.SettingsStore;

import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class EventsPicker {
	static final String TAG = EventsPicker.class.getSimpleName();

	/**
	 * The column order matters: loadContactsByCalls reads number, date and duration at indexes 1,
	 * 2 and 3.
	 */
	static final String[] CALL_PROJECTION = { CallLog.Calls._ID, CallLog.Calls.NUMBER, CallLog.Calls.DATE,
			CallLog.Calls.DURATION };

	static final Uri SMS_INBOX_URI = Uri.parse("content://sms/inbox");
	static final Uri SMS_SENT_URI = Uri.parse("content://sms/sent");
	/**
	 * addSmsContacts reads the address at index 0 and the date at index 1, so this order must
	 * stay.
	 */
	static final String[] SMS_PROJECTION = new String[] { "address", "date" };

	/**
	 * These are pre-CalendarContract provider URIs; getCalendarEventsUri picks one by SDK level
	 * and device model.
	 */
	static final Uri OLD_CALENDAR_EVENTS_URI = Uri.parse("content://calendar/events");
	static final Uri CALENDAR_EVENTS_URI = Uri.parse("content://com.android.calendar/events");
	static final Uri GOOGLE_CALENDAR_EVENTS_URI = Uri.parse("content://com.google.android.calendar/events");

	static final String[] CALENDAR_EVENT_PROJECTION = new String[] { "_id",
			"title", // title
			"dtstart", "dtend", // period
			"eventLocation" // location
	};

	static final Uri OLD_ATTENDEES_URI = Uri.parse("content://calendar/attendees");
	static final Uri ATTENDEES_URI = Uri.parse("content://com.android.calendar/attendees");
	static final Uri GOOGLE_ATTENDEES_URI = Uri.parse("content://com.google.android.calendar/attendees");
	static final String[] ATTENDEE_PROJECTION = new String[] { "attendeeEmail" };

	/**
	 * lookupPhoneContact reads the display name at index 1.
	 */
	private static final String[] CONTACT_PROJECTION = new String[] { "_id", "display_name" };
	Context context;

	ItemListener listener;

	/**
	 * These per-source completion flags are updated in markLoaded. contactsLoaded turns true only
	 * after the pooled SMS addresses have been resolved.
	 */
	private boolean callsLoaded = false;

	private boolean calendarLoaded = false;

	private boolean contactsLoaded;

	private boolean smsSentLoaded = false;

	private boolean smsInboxLoaded = false;

	/**
	 * The window bounds are epoch milliseconds. updateTimeWindow sets them before any task starts,
	 * and the tasks' queries read them directly.
	 */
	long recentCallsStart = 0;
	long callsStart = 0;
	long now = 0;
	long eventsStart = 0;
	long eventsEnd = 0;

	/**
	 * Pools the addresses from both SMS folders so they are turned into items together.
	 */
	private ItemCollector contactLoader;

	public EventsPicker(Context context, ItemListener listener) {
		this.context = context;
		this.listener = listener;
		contactLoader = new ItemCollector(this);
	}

	public final void loadAll() {
		final boolean callsEnabled = SettingsStore.getUseCallLog();
		final boolean emailCalendarEnabled = SettingsStore.getUseEmailCalendar();
		final boolean smsEnabled = SettingsStore.getUseSms();

		// This must run before the tasks start, because their queries read the window fields.
		updateTimeWindow();

		if (callsEnabled) {
			// Clearing the flag first makes completion wait for this run's task. A disabled source
			// is marked loaded at once instead, so it never blocks onComplete.
			callsLoaded = false;
			new GetCallsAsyncTask(this).execute();
		} else {
			markLoaded(1);
		}

		if (emailCalendarEnabled) {
			calendarLoaded = false;
			new GetCalendarEventsAsyncTask(this).execute();
		} else {
			markLoaded(2);
		}
		
		if(smsEnabled){
			smsSentLoaded = false;
			smsInboxLoaded = false;
			// contactsLoaded is reset only here. Whichever SMS task finishes second resolves the
			// pooled contacts and sets it.
			contactsLoaded = false;
			new GetSmsSendAsyncTask(this).execute();
			new GetSmsInboxAsyncTask(this).execute();
		} else {
			markLoaded(3);
			markLoaded(4);
		}

	}

	private void updateTimeWindow() {
		now = Calendar.getInstance().getTimeInMillis();
		// Example with now at 10:00: recent calls and SMS count from 9:45 (15 minutes is 900,000
		// ms). Calls without a duration count from 9:00, and calendar events from 9:00 to 11:00.
		recentCallsStart = now - (15 * 60 * 1000);
		callsStart = now - (1 * 60 * 60 * 1000);
		eventsStart = now - (1 * 60 * 60 * 1000);
		eventsEnd = now + (1 * 60 * 60 * 1000);
	}

	/**
	 * Marks a source as loaded and notifies the listener once all sources are loaded
	 * 
	 * @param i
	 *            1 - call log, 2 - calendar, 3 - SMS sent, 4 - SMS inbox
	 */
	synchronized void markLoaded(int i) {
		// This is called from loadAll or from a task's onPostExecute, so it runs on the UI thread.
		// For SMS sources it can also resolve the pooled contacts, doing lookups there.
		switch (i) {
			case 1:
				callsLoaded = true;
				break;
			case 2:
				calendarLoaded = true;
				break;
			case 3:
				smsSentLoaded = true;
				processContactsIfReady();
				break;
			case 4:
				smsInboxLoaded = true;
				processContactsIfReady();
				break;
		}
		
		// Example with every source disabled: markLoaded(1) and (2) set their flags, and (3) sets
		// the sent flag. Then (4) completes the SMS pair and sets contactsLoaded, so onComplete
		// fires inside loadAll itself.
		if (callsLoaded && calendarLoaded && contactsLoaded) {
			listener.onComplete();
		}
	}

	/**
	 * The cursor must already be on its first row, because the do-while reads before moving. Rows
	 * come newest first, so each address is added with its latest timestamp. The set is local to
	 * one call, so an address found in both sent and inbox reaches addEntry once from each.
	 */
	void addSmsContacts(Cursor smsCursor) {
		final Set<String> processedAddresses = new HashSet<String>();
		do {
			String address = smsCursor.getString(0);
			if (processedAddresses.add(address)) {
				long timestamp = smsCursor.getLong(1);
				contactLoader.addEntry(address, timestamp);
			}
		} while (smsCursor.moveToNext());
	}

	private void processContactsIfReady() {
		if (smsSentLoaded && smsInboxLoaded) {
			// The collector returns a raw list. Each item is resolved and sent to the listener
			// before contactsLoaded is set.
			for (PickerItem pickerItem : (List<PickerItem>) contactLoader.buildItems()) {
				processEvent(pickerItem);
			}
			contactsLoaded = true;
		}
	}

	void processEvent(PickerItem pickerItem) {
		// Items without tags produce nothing, and only the first tag is looked up.
		int phones = pickerItem.getTags().size();
		try {
			if (phones > 0) {
				// look up saved encounters by phone number first
				final List<Contact> encounters = EncounterService.findEncountersByPhone((String) pickerItem.getTags().get(0));
				// A saved encounter's name takes precedence over the system contacts; with several
				// matches the first one is used.
				if (encounters != null && !encounters.isEmpty()) {
					final Contact encounter = encounters.get(0);
					fillEventText(pickerItem, encounter.getDisplayAs());
					listener.onItem(pickerItem);
				} else {
					// go to system Contact DB
					lookupPhoneContact(pickerItem);
				}
			}
		} catch (Exception e) {
			// an item that cannot be resolved is skipped
		}
	}

	private void lookupPhoneContact(PickerItem pickerItem) {
		if (pickerItem.getTags().size() > 0) {
			Cursor phoneContactsCursor = null;
			try {
				final String number = (String) pickerItem.getTags().get(0);
				// PhoneLookup matches the number against the system contacts. With no row the name
				// stays null, and fillEventText falls back to the number.
				final Uri lookupUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, number);
				phoneContactsCursor = context.getContentResolver().query(lookupUri, CONTACT_PROJECTION, null, null, null);
				String name = null;
				if (phoneContactsCursor != null && phoneContactsCursor.moveToFirst()) {
					name = phoneContactsCursor.getString(1);
				}
				fillEventText(pickerItem, name);

				// This call is inside the try, so the cursor is closed only after the listener
				// returns.
				listener.onItem(pickerItem);
			} finally {
				if (phoneContactsCursor != null) {
					try {
						phoneContactsCursor.close();
					} catch (Exception e) {
						Log.e(TAG, "Error when try to close phoneContactsCursor: " + e.getMessage(), e);
					}
				}
			}
		}
	}

	/**
	 * Sets the item title for calls and SMS; other item types get no title.
	 * 
	 * @param title - contact name; when blank, the first tag of the item is used
	 */
	private void fillEventText(PickerItem pickerItem, String title) {
		int type = pickerItem.getType();
		if(StringUtils.isBlank(title)){
			final List<String> list = pickerItem.getTags();
			if(list != null && list.size() > 0){
				title = list.get(0);
			}
		}
		// Example: a type 0 item for contact Ann gets call_with(Ann) + " " + on_time(formatted
		// timestamp); type 1 uses sms_with instead. Both of these types are also deactivated.
		switch(type){
			case 1:
				title = context.getString(R.string.sms_with, title) + " " + context.getString(R.string.on_time, formatTime(pickerItem.getTimestamp()));
				pickerItem.deactivate();
				break;
				
			case 0:
				title = context.getString(R.string.call_with, title) + " " + context.getString(R.string.on_time, formatTime(pickerItem.getTimestamp()));
				pickerItem.deactivate();
				break;
			default:
				title = null;
				break;
		}
		pickerItem.setTitle(title);
	}
	
	private String formatTime(long time) {
		return StringUtils.formatTime(context, time);
	}

	/**
	 * AsyncTask для получения данных из {@link CalendarContract} 
	 */
	static class GetCalendarEventsAsyncTask extends AsyncTask<Void, Void, Void> {
	    final EventsPicker              picker;
    
	    GetCalendarEventsAsyncTask(EventsPicker picker) {
	        this.picker = picker;
	    }

	    @Override
	    protected Void doInBackground(Void... params) {
	        Cursor calendarEventsCursor = null;
	        try {
	            // Selects events that overlap the window: starting in it, ending in it, or
	            // spanning it. The bounds are strict. With a 9:00–11:00 window, an event from 8:00
	            // to exactly 9:00 matches none of the three clauses and is left out.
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
	                    long eventId = calendarEventsCursor.getLong(calendarEventsCursor.getColumnIndex("_id"));
	                    long timestamp = calendarEventsCursor.getLong(calendarEventsCursor.getColumnIndex("dtstart"));
	                    String title = calendarEventsCursor.getString(calendarEventsCursor.getColumnIndex("title"));
	                    String location = calendarEventsCursor.getString(calendarEventsCursor.getColumnIndex("eventLocation"));
	                    PickerItem pickerItem = new PickerItem(picker);

	                    // Type 2 marks calendar items. They never pass through fillEventText, so
	                    // they keep the event title set below.
	                    pickerItem.setType(2);
	                    pickerItem.setSubtitle(location);
                    
	                    pickerItem.setTimestamp(timestamp);
	                    pickerItem.setDisplayTime(timestamp);
	                    pickerItem.setTitle(title);
                    
	                    // The item reaches the listener only through loadAttendees, so an event
	                    // with no attendees or no flagged attendee is dropped.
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
	        // Runs on the UI thread after every event row has been examined.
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
		        // Attendees are fetched by event id from the provider that matches the events URI.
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
			boolean createAppointment = false;
			Map<String, String> unflaggedEmails = new HashMap<String, String>();
			do {
			    String email = attendeesCursor.getString(attendeesCursor.getColumnIndex("attendeeEmail"));
			    // An address flagged in settings marks the event for delivery, but that address is
			    // never itself added as a tag.
			    if ((SettingsStore.getFlag(email))) {
			        createAppointment = true;
			    } else {
			        // one attendee entry may hold several comma-separated addresses
			        List<String> emails = StringUtils.splitToList(email, ",");
			        // A result with only one part keeps the raw string as a single address.
			        if (emails != null & emails.size() > 1) {
			            for (String item : emails) {
			                unflaggedEmails.put(item, item);
			            }
			        } else {
			        	unflaggedEmails.put(email, email);
			        }
			    }
		    
			} while (attendeesCursor.moveToNext());
			// Example: attendees A (flagged) and "B,C" give tags B and C, and the item is
			// delivered. With only flagged attendees, or with none flagged, nothing is sent. The
			// map acts as a set, so repeated addresses collapse.
			if (createAppointment && unflaggedEmails.keySet().size() > 0) {
			    for (String item : unflaggedEmails.keySet()) {
			    	pickerItem.addTag(item);
			    }
			    picker.listener.onItem(pickerItem);
			}
		}
    
	    private Uri getCalendarEventsUri(){
	    	// API 14 and up use CalendarContract; below that, the URI depends on model and SDK.
	    	// For example, a GT-P7510 on SDK 12 uses the com.android.calendar authority, while
	    	// other SDK 12 devices use the Google calendar one.
	    	return Build.VERSION.SDK_INT >= 14 ? CalendarContract.Events.CONTENT_URI :
	    		"Xoom".equals(Build.MODEL) ? EventsPicker.CALENDAR_EVENTS_URI :
					"GT-P7510".equals(Build.MODEL) && Build.VERSION.SDK_INT == 12 ? EventsPicker.CALENDAR_EVENTS_URI :
						(Build.VERSION.SDK_INT >= 11 ? EventsPicker.GOOGLE_CALENDAR_EVENTS_URI // Honeycomb
						: (Build.VERSION.SDK_INT >= 8 ? EventsPicker.CALENDAR_EVENTS_URI // Froyo, Gingerbread
	                        : EventsPicker.OLD_CALENDAR_EVENTS_URI));
	    }
    
	    private Uri getCalendarAttendeesUri(){
	    	// This must make the same choice as getCalendarEventsUri, so that event ids and
	    	// attendees come from one provider.
	    	return Build.VERSION.SDK_INT >= 14 ? CalendarContract.Attendees.CONTENT_URI :
	    		"Xoom".equals(Build.MODEL) ? EventsPicker.ATTENDEES_URI :
					"GT-P7510".equals(Build.MODEL) && Build.VERSION.SDK_INT == 12 ? EventsPicker.ATTENDEES_URI :
						(Build.VERSION.SDK_INT >= 11 ? EventsPicker.GOOGLE_ATTENDEES_URI //Honeycomb
						: (Build.VERSION.SDK_INT >= 8 ? EventsPicker.ATTENDEES_URI // Froyo, Gingerbread
						: EventsPicker.OLD_ATTENDEES_URI));
	    }
    
	}

	/**
	 * AsyncTask для получения данных из {@link CallLog}
	 *
	 */
	static class GetCallsAsyncTask extends AsyncTask<Void, Void, Void> {

	    final EventsPicker picker;
    
	    GetCallsAsyncTask(EventsPicker picker) {
	        this.picker = picker;
	    }

	    @Override
	    protected Void doInBackground(Void... params) {
	        // Only incoming and outgoing calls are read, and none dated after the window's now.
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
	        picker.markLoaded(1);
	    }
    
	    public void loadContactsByCalls(Cursor callsCursor) {
	        final Set<String> processedAddresses = new HashSet<String>();
	        do {
	            String number = callsCursor.getString(1);
	            // In a do-while, continue jumps to moveToNext. Rows are newest first, so only each
	            // number's most recent call is checked. Older calls from that number are skipped
	            // even when the newest one falls outside the window.
	            if (!processedAddresses.add(number)) continue;
	            long timestamp = callsCursor.getLong(2);
	            // -1 marks a missing duration.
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
	                // This runs on the AsyncTask worker thread, so for calls the lookups and
	                // listener.onItem happen off the UI thread.
	                picker.processEvent(pickerItem);
	            }
	        } while (callsCursor.moveToNext());
	    }
    
	}

	/**
	 * AsyncTask для получения данных из {@link EventsPicker#SMS_INBOX_URI}
	 *
	 */
	static class GetSmsInboxAsyncTask extends AsyncTask<Void, Void, Void> {

	    final EventsPicker picker;
    
	    GetSmsInboxAsyncTask(EventsPicker picker) {
	        this.picker = picker;
	    }

	    @Override
	    protected Void doInBackground(Void... params) {
	        Cursor smsInboxCursor = null;
	        try {
	            // Only messages dated after recentCallsStart and up to now are read, a 15-minute
	            // span.
	            smsInboxCursor = picker.context.getContentResolver().query(
	                    EventsPicker.SMS_INBOX_URI,
	                    EventsPicker.SMS_PROJECTION, 
	                    "date>" + picker.recentCallsStart + " AND date<=" + picker.now, null, 
	                    "date DESC");
	            if (smsInboxCursor != null && smsInboxCursor.moveToFirst()) {
	                picker.addSmsContacts(smsInboxCursor);
	            }
	        } catch (Exception e) {
	            // The error is logged, not thrown, so onPostExecute still runs and marks the inbox
	            // loaded, letting completion go ahead.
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
	        // Source 4 is the inbox; the sent task marks source 3.
	        picker.markLoaded(4);
	    }
    
	}

	/**
	 * AsyncTask для получения данных из {@link EventsPicker#SMS_SENT_URI}
	 *
	 */
	static class GetSmsSendAsyncTask extends AsyncTask<Void, Void, Void> {
	
	    final EventsPicker picker;
    
	    GetSmsSendAsyncTask(EventsPicker picker) {
	        this.picker = picker;
	    }

	    @Override
	    protected Void doInBackground(Void... params) {
	        Cursor smsSentCursor = null;
	        try {
	            // Uses the same 15-minute window as the inbox query.
	            smsSentCursor = picker.context.getContentResolver().query(
	                    EventsPicker.SMS_SENT_URI,
	                    EventsPicker.SMS_PROJECTION, 
	                    "date>" + picker.recentCallsStart + " AND date<=" + picker.now, null, 
	                    "date DESC");
	            if (smsSentCursor != null && smsSentCursor.moveToFirst()) {
	                picker.addSmsContacts(smsSentCursor);
	            }
	        } catch (Exception e) {
	            // As in the inbox task, catching here keeps markLoaded(3) reachable.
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
	        picker.markLoaded(3);
	    }
    
	}
}
