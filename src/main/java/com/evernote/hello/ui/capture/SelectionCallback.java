/*
 * Receives the selected email addresses together with the picker item they were chosen for.
 */
package com.evernote.hello.ui.capture;

import com.evernote.sdk.util.PickerItem;

import java.util.List;

public interface SelectionCallback {

	public void onSelected(List<String> emailsList, PickerItem item);
	
}
