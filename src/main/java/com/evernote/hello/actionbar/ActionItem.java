package com.evernote.hello.actionbar;

import android.database.DataSetObserver;
import android.graphics.Typeface;
import android.view.View;

/**
 * Action bar button which represents a single action to display on the action bar. These
 * buttons can be either shown in the bar or in the more menu.
 */
public final class ActionItem {

    /** Title to display */
    private String title;

    /** Resource identifier of the button's icon */
    private int iconRes;

    /** Flag to determine if the button is shown in the bar */
    private boolean inBar;

    /**
     * Applied to the item's view in addItem and again on each notification.
     */
    private int visibility = View.VISIBLE;
    
    /**
     * Set by ActionBar.addItem. Changes reach a view only while this is true and an observer is
     * set.
     */
    boolean attached;

    private DataSetObserver observer;

    private boolean enabled = true;

    private View.OnClickListener clickListener;

    private Typeface typeface = null;

    /**
     * -1 means unset, and the bar keeps the layout's text size.
     */
    private int textSize = -1;

    /**
     * -2 means unset; clearTextColor stores -1, which is applied as a color, not treated as unset.
     */
    private int textColor = -2;

    /**
     * Kept apart from enabled: disabled blocks clicks and greys menu views, while enabled only
     * reaches the view through the observer.
     */
    private boolean disabled;

    /**
     * Initialize a new action button with an icon 
     */
    public ActionItem(final int mIconRes) {
        // Initialize the action button in the bar
        iconRes = mIconRes;
        // Icon items are always placed in the bar.
        inBar = true;
    }

    /**
     * Initialize a new action button with just a string title and location state
     */
    public ActionItem(final String title, final boolean inBar) {
        // Initialize default state 
        this.title = title;
        this.inBar = inBar;
    }

    /**
     * Set the font type of the action button
     * @param typeface The type face to use in the ActionItem
     */
    public final void setTypeface(final Typeface typeface) {
        this.typeface = typeface;
    }

    /**
     * Retrieve the type face of the action item's text
     * @return the TypeFace object of the ActionItem 
     */
    public final Typeface getTypeface() {
        return typeface;
    }

    /**
     * Set the click listener of the action item
     * @param clickListener The listener to set
     */
    public final void setOnClickListener(final View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Get the click listener attached to the action item
     * @return The listener object attached to the ActionItem
     */
    public final View.OnClickListener getOnClickListener() {
        return clickListener;
    }
    /**
     * Check to see if the button is shown in the bar or not
     * @return True if the action item is shown in the bar, false otherwise
     */
    public final boolean isInBar() {
        return inBar;
    }

    /**
     * Retrieve the title of the action button
     * @return The action button title string
     */
    public final String getTitle() {
        return title;
    }

    /**
     * Retrieve the draw-able resource of the button
     * @return The resource identifier of the action button
     */
    public final int getIconRes() {
        return iconRes;
    }

    /**
     * Get the text size of the action item's text
     */
    public final int getTextSize() {
        return textSize;
    }
    
    /**
     * Set the text size to be larger
     */
    public final void setLargeTextSize() {
        this.textSize = 24;
    }

    /**
     * Get the text color set on the action button
     * @return The integer value of the color
     */
    public final int getTextColor() {
        return textColor;
    }

    public final void clearTextColor() {
        this.textColor = -1;
    }
    /**
     * Returns true if the item is disabled.
     */
    public final boolean isDisabled() {
        return disabled;
    }
    
    /**
     * Disable item from being clicked.
     */
    public final void setDisabled() {
        // Does not notify, so it takes effect only when the view is built or rebuilt.
        this.disabled = true;
    }


    /**
     * Hide this action item (change the visibility).
     */
    public final void hide() {
        // Unlike setVisibility this does not notify, so call it before addItem or the view keeps
        // its current visibility.
        visibility = View.GONE;
    }
    
    /**
     * Set the visibility value of the given action button
     * @param visibility The visibility to apply to the ActionItem
     */
    public final void setVisibility(final int visibility) {
        this.visibility = visibility;
        notifyChanged();
    }
    
    /**
     * Get the visibility of specified action item
     * @return the value of the action item's visibility
     */
    public final int getVisibility() {
        return visibility;
    }
    
    /**
     * Set the enabled status of the action item (triggers changes) 
     * @param enabled Enabled of the action item in the action bar
     */
    public final void setEnabled(final boolean enabled) {
        this.enabled = enabled;
        notifyChanged();
    }
    
    /**
     * Check if the action button is enabled or not 
     * @return True if the action button is enabled, False otherwise
     */
    public final boolean isEnabled() {
        return enabled;
    }
    
    /**
     * Set the data set observable for the given action button
     * @param observer The ActionButton state data set observable to bind to
     */
    public final void setDataSetObserver(DataSetObserver observer) {
        this.observer = observer;
    }
    
    /**
     * Trigger changes depending on whether or not button is attached on the
     * Action Bar.
     */
    private void notifyChanged() {
        // Changes made before the item is added are not pushed, but addItem builds the view from
        // the current state.
        if (observer != null && attached) {
            observer.onChanged();
        }
    }
}
