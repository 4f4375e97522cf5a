/*
 * Mutable holder for the uri, pin and share key that PeopleHandler passes from a connect result to
 * the next connect; all three start null.
 */
package com.evernote.hello;

import com.evernote.hello.ui.capture.connect.ConnectPin;

final class ShareState {

	private ShareState() {
		uri = null;
		pin = null;
		shareKey = null;
	}

	/**
	 * The byte argument is ignored; this constructor only exposes the private one to the package.
	 */
	ShareState(byte byte0) {
		this();
	}

	String uri;
	ConnectPin pin;
	String shareKey;

	public final String toString() {
		return (new StringBuilder()).append("pin: ").append(pin)
				.append("; shareKey: ").append(shareKey).append("; uri: ").append(uri)
				.toString();
	}
}
