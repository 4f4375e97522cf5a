/*
 * Posted by RelatedLocationCallback to the UI thread; sets the fragment's location widget to the
 * place's formatted address.
 */
package com.evernote.hello.ui.capture;

import com.evernote.hello.location.Place;

class ShowAddressRunnable implements Runnable {

    final RelatedLocationCallback callback;
    final Place location;

    ShowAddressRunnable(RelatedLocationCallback callback, Place location) {
        this.callback = callback;
        this.location = location;
    }

    @Override
    public void run() {
        callback.fragment.locationWidget.setAddress(location.getFormattedAddress());
    }
}
