/*
 * Lets a host supply the EntityIdsCallback returned by getCaptureProvider.
 */
package com.evernote.hello;

import com.evernote.hello.ui.capture.EntityIdsCallback;

public interface CaptureStateProvider {
	
	EntityIdsCallback getCaptureProvider();
}
