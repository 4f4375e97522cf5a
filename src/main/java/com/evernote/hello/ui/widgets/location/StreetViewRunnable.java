/*
 * Runs on the widget's handler once the check page answers. It cancels the fallback timer so only
 * one load starts, then loads a street view or a static map with the checker's heading.
 */
package com.evernote.hello.ui.widgets.location;

final class StreetViewRunnable implements Runnable {
	final LocationInfoWidget.StreetViewChecker checker;
	final boolean streetViewFound;

	StreetViewRunnable(LocationInfoWidget.StreetViewChecker checker, boolean streetViewResultStatus) {
        this.checker = checker;
        this.streetViewFound = streetViewResultStatus;
    }

    @Override
    public final void run() {
        checker.widget.cancellStreetViewTimer();
        checker.widget.loadStreetView(checker.latitude, checker.longitude, checker.streetViewAngle, streetViewFound);
    }
}
