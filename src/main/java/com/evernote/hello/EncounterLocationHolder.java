/*
 * Holds only a reference to EncounterLocationJSActivity; the package constructor ignores its byte
 * argument and delegates to the private one.
 */
package com.evernote.hello;

final class EncounterLocationHolder {

	private EncounterLocationHolder(EncounterLocationJSActivity encounterlocationjsactivity) {
		activity = encounterlocationjsactivity;
	}

	EncounterLocationHolder(EncounterLocationJSActivity encounterlocationjsactivity, byte byte0) {
		this(encounterlocationjsactivity);
	}

	final EncounterLocationJSActivity activity;

}
