/*
 * Callbacks for a downloaded map image or an error message id.
 */
package com.evernote.hello.ui.widgets.location;

public interface MapImageListener {

	void onMapImageError(LocationInfoWidget widget, int messageId);
    void onMapImageChanged(LocationInfoWidget widget, MapImageResult result);

}
