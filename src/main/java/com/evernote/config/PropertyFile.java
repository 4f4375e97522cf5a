/*
 * Names the three raw resources that hold properties. ReleaseProperties loads each one and
 * searches them in declaration order, RELEASE, then PLAY, then BASE, taking the first non-empty
 * value.
 */
package com.evernote.config;

import com.evernote.common.R;

public enum PropertyFile {
    RELEASE(R.raw.release, "release"),
    PLAY(R.raw.play, "play"),
    BASE(R.raw.base, "base");
    
    private final String label;
    private final int resourceId;

    private PropertyFile(int resourceId, String label) {
        this.resourceId = resourceId;
        this.label = label;
    }

    public final int getResourceId() {
        return this.resourceId;
    }

    public final String getLabel() {
        return this.label;
    }
}
