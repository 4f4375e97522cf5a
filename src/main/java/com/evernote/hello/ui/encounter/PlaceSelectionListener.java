/*
 * Callback for a chosen place, passed the person's id together with the place's id, name and
 * coordinates.
 */
package com.evernote.hello.ui.encounter;

public interface PlaceSelectionListener
{
    public abstract void onPlaceSelected(long personId, String id, String name, double latitude, double longitude);
}
