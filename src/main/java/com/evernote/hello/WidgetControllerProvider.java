/*
 * Lets a host supply the ProgressListener returned by getWidgetController.
 */
package com.evernote.hello;

import com.evernote.hello.ui.widgets.ProgressListener;

public interface WidgetControllerProvider {
	
	ProgressListener getWidgetController();
}
