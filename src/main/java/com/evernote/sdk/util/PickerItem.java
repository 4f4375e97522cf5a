/*
 * Holds one picker entry's title, subtitle, formatted display time, raw timestamp, type, tags and
 * active flag. New items start active with an empty tag list. deactivate only clears the flag and
 * nothing sets it again.
 */
package com.evernote.sdk.util;

import java.util.ArrayList;
import java.util.List;

public final class PickerItem {
    public final void setSubtitle(final String s) {
        this.subtitle = s;
    }

    public final String getSubtitle() {
        return this.subtitle;
    }

    /**
     * Formats the time through StringUtils with the picker's context, so it throws if the picker
     * is null. The raw value is stored only through setTimestamp.
     */
    public final void setDisplayTime(long time) {
        this.displayTime = StringUtils.formatTime(this.picker.context, time);
    }

    public final String getDisplayTime() {
        return this.displayTime;
    }

    public final void setTimestamp(final long timestamp) {
        this.timestamp = timestamp;
    }

    public final long getTimestamp() {
        return this.timestamp;
    }

    /**
     * Tags go into an ArrayList, so duplicates are kept and order follows the calls.
     */
    public final void addTag(final String str) {
        this.tags.add(str);
    }

    /**
     * Returns the item's own list, so changes made by the caller show up in the item.
     */
    public final List getTags() {
        return this.tags;
    }

    private List tags;
    final EventsPicker picker;
    private boolean active;
    private String title;
    private String displayTime;
    private long timestamp;
    private String subtitle;
    private int type;

    public PickerItem(EventsPicker picker) {
        this.picker = picker;
        this.active = true;
        this.tags = new ArrayList<>();
    }

    public final void setType(final int migrated) {
        this.type = migrated;
    }

    public final int getType() {
        return this.type;
    }

    public final void setTitle(final String s) {
        this.title = s;
    }

    public final String getTitle() {
        return this.title;
    }

    public final void deactivate() {
        this.active = false;
    }

    public final boolean isActive() {
        return this.active;
    }
}
