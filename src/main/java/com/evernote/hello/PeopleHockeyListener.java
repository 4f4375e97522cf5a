/*
 * Extends g from the HockeyApp library, keeping a PeopleApp reference; a() always returns true and
 * b() does nothing.
 */
package com.evernote.hello;

import net.hockeyapp.android.g;

final class PeopleHockeyListener extends g {

	
	final PeopleApp app;

	PeopleHockeyListener(PeopleApp peopleapp) {
		app = peopleapp;
	}

	public final Boolean a() {
		return Boolean.valueOf(true);
	}

	public final void b() {
	}
}
