/*
 * Lets a host supply the ResultsCallback returned by getConnectListener.
 */
package com.evernote.hello;

import com.evernote.hello.ui.capture.ResultsCallback;

public interface CaptureConnectProvider {

	ResultsCallback getConnectListener();
}
