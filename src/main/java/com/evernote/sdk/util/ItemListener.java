/*
 * Receives single PickerItem objects through onItem and a finishing call through onComplete.
 */
package com.evernote.sdk.util;

public interface ItemListener
{
	public void onComplete();
	
	public void onItem(PickerItem item);

}
