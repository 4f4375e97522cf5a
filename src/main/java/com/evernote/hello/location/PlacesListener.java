/*
 * Callback for a place search: the found list, or an error.
 */
package com.evernote.hello.location;

import java.util.List;

public interface PlacesListener {
	void onPlacesFound(List places);
	void onPlacesError();
}
