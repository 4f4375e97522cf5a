// Plain stand-in for the Google Maps add-on's Overlay (the map renderer library for Android):
// something drawn over a MapView; this stand-in draws nothing.
package com.google.android.maps;

public abstract class Overlay {
}
