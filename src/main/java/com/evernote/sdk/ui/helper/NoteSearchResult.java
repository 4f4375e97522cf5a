/*
 * Holds one search hit for display: ids, text fields, coordinates, media flags, optional pictures,
 * and layout data such as order, timestamp, title, bounds and a flagged state. getType derives a
 * display type from a forced type, or else from the pictures and media flags. A second constructor
 * builds an entry that carries only an extra label and count.
 */
package com.evernote.sdk.ui.helper;

import android.graphics.Rect;

import java.util.List;

/**
 * Search result
 */
public class NoteSearchResult {

    private final long itemId;

    private final long groupId;

    private final String name;

    private final String subtitle;

    private final String summary;

    private final String details;

    private final double latitude;

    private final double longitude;

    private List pictures;

    /**
     * Starts from the constructor's hasPictures flag, then is recomputed from the list on every
     * setPictures call.
     */
    private boolean picturesPresent;

    private final boolean hasComment;

    private final boolean hasImage;

    /**
     * Always false, because the only constructor that assigns it sets it to false; the same holds
     * for hasTags.
     */
    private final boolean hasAudio;

    private final boolean fromCalendar;

    private final boolean hasTags;

    private int order;

    private long timestamp;

    private String title = null;

    private String extra;

    private int extraCount;

    private Rect bounds = null;

    /**
     * A value of -1 means no forced type, so getType computes the type.
     */
    private int forcedType = -1;

    private boolean flagged;

    public NoteSearchResult(long itemId, long groupId, String name, String snippet,
            String details, String summary, boolean hasComment, boolean hasImage,
            boolean fromCalendar, boolean hasPictures, double latitude, double longitude) {
        this.itemId = itemId;
        
        this.name = name;
        // The snippet argument is stored as the subtitle.
        this.subtitle = snippet;
        this.details = details;
        this.summary = summary;
        
        this.pictures = null;
        this.picturesPresent = hasPictures;
        this.hasComment = hasComment;
        this.hasImage = hasImage;
        this.hasAudio = false;
        this.fromCalendar = fromCalendar;
        this.hasTags = false;

        this.latitude = latitude;
        this.longitude = longitude;
        
        this.groupId = groupId;
        
        setFlagged(false);
    }

    public NoteSearchResult(String extra, int extraCount) {
        // Chains to the private constructor for default ids, coordinates and flags, then sets the
        // extra fields.
        this();
        this.extra = extra;
        this.extraCount = extraCount;
    }

    private NoteSearchResult() {
        // Both ids and both coordinates become -1 and every flag is false, so getType gives 0
        // until setPictures or setForcedType changes that.
        this((long)-1, (long)-1, null, null, null, null, false, false, false, false, -1.00000000,-1.00000000);
    }

    private boolean getHasComment() {
        return hasComment;
    }

    private boolean getHasImage() {
        return hasImage;
    }

    private boolean getHasAudio() {
        return hasAudio;
    }

    private boolean getHasTags() {
        return hasTags;
    }

    public final long getItemId() {
        return itemId;
    }
    
    public final String getName() {
        return this.name;
    }

    public final String getSubtitle() {
        return this.subtitle;
    }

    public final String getDetails() {
        return this.details;
    }

    public final String getSummary() {
        return this.summary;
    }
    
    public final int getType() {
        if (forcedType != -1) {
            return forcedType;
        }

        // Example: with pictures and an image but no comment, the result is 2; with pictures and
        // no media flags, it is 1; without pictures, it is 0. Because hasAudio and hasTags are
        // fixed at false, only hasComment or hasImage can give 2.
        if (!picturesPresent) {
            return 0;
        } else if (getHasComment() || getHasImage() || getHasAudio() || getHasTags()) {
            return 2;
        }
        
        return 1;
    }

    public final int getHeight() {
        // Without bounds, both height and width are 0.
        return bounds != null ? bounds.height() : 0;
    }

    public final int getWidth() {
        return bounds != null ? bounds.width() : 0;
    }

    public final Rect getBounds() {
        return bounds;
    }

    public final List getPictures() {
        return pictures;
    }

    public final void setPictures(List pictures) {
        this.pictures = pictures;
        // An empty list counts as having no pictures.
        this.picturesPresent = (this.pictures != null) && (this.pictures.size() > 0);
    }

    /** Returns a boolean flag indicates if there are pictures. */
    public final boolean getPicturesPresent() {
        return picturesPresent;
    }

    /** 
     * Sets the forced display type. Only types 3 to 9 are accepted.
     * 
     * @param forcedType result type
     * */
    public final void setForcedType(int forcedType) {
        // Values outside 3 to 9 are ignored and the previous forced type stays. For example,
        // setForcedType(2) on a new result leaves -1, so getType keeps computing the type. Once a
        // forced type is set, nothing resets it to -1.
        switch (forcedType) {
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
                this.forcedType = forcedType;
                break;
            default:
                break;
        }
    }

    public final void setOrder(int order) {
        this.order = order;
    }

    public final int getOrder() {
        return this.order;
    }

    public final void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public final long getTimestamp() {
        return this.timestamp;
    }

    public final void setTitle(String title) {
        this.title = title;
    }

    public final String getTitle() {
        return this.title;
    }

    public final void setBounds(Rect bounds) {
        this.bounds = bounds;
    }

    public final double getLatitude() {
        return latitude;
    }

    public final double getLongitude() {
        return longitude;
    }

    public final String getExtra() {
        return extra;
    }

    public final int getExtraCount() {
        return extraCount;
    }

    public final boolean getFlagged() {
        return flagged;
    }
    
    public final void setFlagged(boolean value) {
        this.flagged = value;
    }


    @Override
    public String toString() {
        // The output includes the computed type, and bounds are printed under the label
        // coordinates.
        return "[type: " + getType() + ", name: " + name + ", id: " + itemId
                + ", pictures: " + pictures + ", mHasComment: " + hasComment
                + ", mHasImage: " + hasImage + ", mHasAudio: " + hasAudio
                + ", mIsFromCalendar: " + fromCalendar + ", mHasTags: " + hasTags
                + " coordinates: " + bounds + " mGroupId:" + groupId + "]";
        
    }

}
