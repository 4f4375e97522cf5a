/*
 * Lets the Parcelable framework rebuild Slider.SavedState objects from a Parcel and allocate typed
 * arrays of them.
 */
package com.evernote.hello.ui.widgets;

import android.os.Parcel;
import android.os.Parcelable;

final class SliderSavedStateCreator implements Parcelable.Creator {
    
    @Override
    public final Object createFromParcel(Parcel in) {
        return new Slider.SavedState(in);
    }

    @Override
    public final Object[] newArray(int size) {
        return new Slider.SavedState[size];
    }
}
