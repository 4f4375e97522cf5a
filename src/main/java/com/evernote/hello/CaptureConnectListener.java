package com.evernote.hello;

import com.evernote.hello.ui.capture.connect.ConnectPin;

/**
* Receives the loading state and the results of a connect exchange.
*/
public interface CaptureConnectListener {
	void setLoading(boolean isLoading);
	/**
	 * PeopleHandler passes the number of newly added connections, never below zero, and
	 * activity.pendingStart.
	 */
	void onCaptureResult(ConnectPin pin, int connected, boolean isPending);
	void onCaptureDone();
}
