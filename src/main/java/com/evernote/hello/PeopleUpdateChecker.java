/*
 * Extends o from the HockeyApp library. a() and b() both store the current time in milliseconds
 * under LastUpdateCheck in the default shared preferences, and c() returns HelloUpdateActivity.
 */
package com.evernote.hello;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import net.hockeyapp.android.o;

final class PeopleUpdateChecker extends o {

	final PeopleActivity activity;
	final SharedPreferences preferences;

	PeopleUpdateChecker(PeopleActivity peopleactivity) {
		activity = peopleactivity;
		// The preferences are fetched once here and reused by a() and b().
		preferences = PreferenceManager.getDefaultSharedPreferences(peopleactivity);
	}

	public final void a() {
		preferences.edit().putLong("LastUpdateCheck", System.currentTimeMillis())
				.commit();
	}

	public final void b() {
		preferences.edit().putLong("LastUpdateCheck", System.currentTimeMillis())
				.commit();
	}

	public final Class c() {
		return HelloUpdateActivity.class;
	}
}
