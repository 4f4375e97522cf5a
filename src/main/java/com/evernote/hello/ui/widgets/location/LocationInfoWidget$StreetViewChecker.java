package com.evernote.hello.ui.widgets.location;

import android.util.Log;

/**
 * Its methods are called from the page's JavaScript, not on the UI thread, so hasStreetView posts
 * its work through the widget's handler.
 */
public class LocationInfoWidget$StreetViewChecker {
	final LocationInfoWidget widget;
	double streetViewAngle;
	private final String logTag;
	double latitude;
	double longitude;
	
	public LocationInfoWidget$StreetViewChecker(LocationInfoWidget widget, double latitude, double longitude) {
        this.widget = widget;
        logTag = LocationInfoWidget$StreetViewChecker.class.getSimpleName();
        streetViewAngle = 0.0D;
        this.latitude = latitude;
        this.longitude = longitude;
    }
	
    public void hasStreetView(boolean streetViewFound) {
        Log.e((new StringBuilder()).append(logTag).append("::JAVASCRIPT").toString(), (new StringBuilder())
        		.append("hasStreetView: ").append(streetViewFound).toString());
        if(widget.mHandler != null) {
            widget.mHandler.post(new StreetViewRunnable(this, streetViewFound));
        }
    }

    public void setStreetViewAngle(double angle) {
        Log.e(logTag, (new StringBuilder()).append("setStreetViewAngle: ").append(angle).toString());
        // Turns the heading around, for example 30 becomes 210 and 270 becomes 90. The runnable
        // reads this value when it runs, so the page must set it before calling hasStreetView.
        streetViewAngle = (180D + angle) % 360D;
    }
}
