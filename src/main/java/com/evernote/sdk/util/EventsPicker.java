package com.evernote.sdk.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.util.Log;

import com.evernote.hello.R;
import com.evernote.hello.contact.Contact;
import com.evernote.sdk.EncounterService;
import com.evernote.sdk.SettingsStore;

import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Collects recent calls, SMS and calendar events as PickerItems and reports each resolved item to
 * the listener. It calls onComplete once every source has reported.
 */
public class EventsPicker {
	static final String TAG = EventsPicker.class.getSimpleName();

	static final String[] CALL_PROJECTION = { CallLog.Calls._ID, CallLog.Calls.NUMBER, CallLog.Calls.DATE,
			CallLog.Calls.DURATION };

	static final Uri SMS_INBOX_URI = Uri.parse("content://sms/inbox");
	static final Uri SMS_SENT_URI = Uri.parse("content://sms/sent");
	static final String[] SMS_PROJECTION = new String[] { "address", "date" };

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

	private static final String[] CONTACT_PROJECTION = new String[] { "_id", "display_name" };
	Context context;

	ItemListener listener;

	private boolean callsLoaded = false;

	private boolean calendarLoaded = false;

	private boolean contactsLoaded;

	private boolean smsSentLoaded = false;

	private boolean smsInboxLoaded = false;

	/**
	 * Window bounds are epoch milliseconds, reset by updateTimeWindow on every loadAll.
	 */
	long recentCallsStart = 0;
	long callsStart = 0;
	long now = 0;
	long eventsStart = 0;
	long eventsEnd = 0;

	private ItemCollector contactLoader;

	public EventsPicker(Context context, ItemListener listener) {
		this.context = context;
		this.listener = listener;
		contactLoader = new ItemCollector(this);
	}

	/**
	 * Each enabled source runs in its own AsyncTask. A disabled source is marked loaded at once,
	 * so the completion check in markLoaded can still pass. Flags are cleared before tasks start,
	 * so a repeat call waits for the new results.
	 */
	public final void loadAll() {
		final boolean callsEnabled = SettingsStore.getUseCallLog();
		final boolean emailCalendarEnabled = SettingsStore.getUseEmailCalendar();
		final boolean smsEnabled = SettingsStore.getUseSms();

		// Must run before any task starts, since their queries read these fields.
		updateTimeWindow();

		if (callsEnabled) {
			callsLoaded = false;
			new EventsPicker$GetCallsAsyncTask(this).execute();
		} else {
			markLoaded(1);
		}

		if (emailCalendarEnabled) {
			calendarLoaded = false;
			new EventsPicker$GetCalendarEventsAsyncTask(this).execute();
		} else {
			markLoaded(2);
		}
		
		if(smsEnabled){
			smsSentLoaded = false;
			smsInboxLoaded = false;
			contactsLoaded = false;
			new EventsPicker$GetSmsSendAsyncTask(this).execute();
			new EventsPicker$GetSmsInboxAsyncTask(this).execute();
		} else {
			// Both SMS flags are set, so the SMS merge step runs (on an empty collector) and
			// contactsLoaded becomes true.
			markLoaded(3);
			markLoaded(4);
		}

	}

	private void updateTimeWindow() {
		now = Calendar.getInstance().getTimeInMillis();
		// 15 min is 900,000 ms. One hour is 3,600,000 ms, so events cover now plus or minus one
		// hour.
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
		
		// contactsLoaded stands for both SMS sources. It is only set after the SMS items are
		// processed, so onComplete comes after them.
		if (callsLoaded && calendarLoaded && contactsLoaded) {
			listener.onComplete();
		}
	}

	/**
	 * Precondition: the cursor is already on its first row. Only the first row per address is
	 * kept; with "date DESC" ordering that is the newest message.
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
			// Runs when the second of the two SMS sources reports, so addresses from both folders
			// reach the collector before items are built.
			for (PickerItem pickerItem : (List<PickerItem>) contactLoader.buildItems()) {
				processEvent(pickerItem);
			}
			contactsLoaded = true;
		}
	}

	void processEvent(PickerItem pickerItem) {
		// Items without any tag are skipped.
		int phones = pickerItem.getTags().size();
		try {
			if (phones > 0) {
				// look up saved encounters by phone number first
				final List<Contact> encounters = EncounterService.findEncountersByPhone((String) pickerItem.getTags().get(0));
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
				// With no matching contact the cursor is empty and name stays null, so the number
				// becomes the title.
				final Uri looupUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, number);
				phoneContactsCursor = context.getContentResolver().query(looupUri, CONTACT_PROJECTION, null, null, null);
				String name = null;
				if (phoneContactsCursor != null && phoneContactsCursor.moveToFirst()) {
					name = phoneContactsCursor.getString(1);
				}
				fillEventText(pickerItem, name);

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
		// A blank name falls back to the first tag.
		if(StringUtils.isBlank(title)){
			final List<String> list = pickerItem.getTags();
			if(list != null && list.size() > 0){
				title = list.get(0);
			}
		}
		// Type 0 is set by the call loader. Any type other than 0 and 1 gets a null title. Only
		// types 0 and 1 are deactivated.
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
}
