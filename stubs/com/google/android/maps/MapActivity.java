// Plain stand-in for the Google Maps add-on's MapActivity (the map renderer library for Android):
// an ordinary activity.
package com.google.android.maps;

import android.app.Activity;

public abstract class MapActivity extends Activity {
    protected abstract boolean isRouteDisplayed();
}
