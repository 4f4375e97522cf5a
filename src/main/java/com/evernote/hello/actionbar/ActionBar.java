package com.evernote.hello.actionbar;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evernote.hello.R;

/**
 * Custom action bar widget with an icon, a title, items shown in the bar and a
 * "more" drop-down menu for the remaining items.
 */
public class ActionBar extends FrameLayout {

    public static final String TAG = ActionBar.class.getSimpleName();
    private int iconResId = R.drawable.icon;
    ViewGroup shownContainer;              // Container which shows items in the bar
    ViewGroup moreContainer;               // Container for items in the more menu

    private ImageView icon;
    private ImageView arrow;
    private TextView title;
    private View moreButton; 
    private ProgressBar progressBar;

    boolean divided;
    private boolean moreMenuDismissed;

    /**
     * Initialize a new action bar without attributes
     * @param context The context in use by the application
     */
    public ActionBar(final Context context) {
        super(context);

        // Initialize
        init(context);
    }

    /**
     * Initialize a new action bar using predefined attributes
     * @param context The context in use by the application
     * @param attrs The attributes used to initialize
     */
    public ActionBar(final Context context, final AttributeSet attrs) {
        super(context, attrs);

        // Initialize
        init(context);
    }

    /**
     * Initialize a new action bar with a style applied
     * @param context The context in use by the application
     * @param attrs The attributes used to initialize
     * @param defStyle The style definition to initialize from
     */
    public ActionBar(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);

        // Initialize
        init(context);
    }

    /**
     * Initialize the action bar's view and view controls
     * @param context The context in use by the application
     */
    private void init(final Context context) {
        // Inflated with no parent, so layout_ attributes on the layout's root are not applied;
        // addView below gives it this FrameLayout's default parameters instead.
        View actionBar = LayoutInflater.from(context).inflate(R.layout.action_bar_layout, null);
        // Consume all touches on the header
        actionBar.findViewById(R.id.action_bar_header).setOnTouchListener(new HeaderTouchListener(this));

        shownContainer = (ViewGroup) actionBar.findViewById(R.id.action_bar_shown_container);
        moreContainer = (ViewGroup) actionBar.findViewById(R.id.action_bar_more_container);

        icon = (ImageView) actionBar.findViewById(R.id.action_bar_icon);
        arrow = (ImageView) actionBar.findViewById(R.id.action_bar_arrow);
        title = (TextView) actionBar.findViewById(R.id.action_bar_title);
        // The title shows the app name until setTitle is called.
        title.setText(context.getString(R.string.app_name));

        moreButton = actionBar.findViewById(R.id.action_bar_more);
        moreButton.setOnClickListener(new MoreButtonListener(this));
        progressBar = (ProgressBar) actionBar.findViewById(R.id.progress);

        // Applies the default icon resource; setIcon(int) replaces it later.
        setIcon();

        // Set the resulting view and add
        this.addView(actionBar);
    }
    
    /**
     * Use this to configure whether the action bar should arrange things with dividers. 
     * @param divided True to divide action items, false by default
     */
    public void setDivided(boolean divided) {
        // Does nothing when the flag is unchanged. Only views already added are updated here;
        // later items read the flag in addItem.
        if (shownContainer != null && divided != this.divided) {
            final int childCount = shownContainer.getChildCount();
            // Child 0 is skipped because the first bar item never shows a divider, matching the
            // childCount > 0 check in addItem.
            for (int i = 1; i < childCount; i += 1) {
                shownContainer.getChildAt(i).findViewById(R.id.divider)
                    .setVisibility(divided ? View.VISIBLE : View.GONE);
            }
        }
        this.divided = divided;
    }
    
    /**
     * Set the activity icon
     * @param iconResId The resource application icon id
     */
    public void setIcon(final int iconResId) {
        this.iconResId = iconResId;
        setIcon();
    }

    /**
     * Set the on click listener for the icon
     * @param l The click listener
     */
    public void setOnIconClickListener(final View.OnClickListener l) {
        // A null listener removes click handling from both the icon and the arrow.
        if (l == null) {
            icon.setOnClickListener(null);
            arrow.setOnClickListener(null);
        } else {
            // One wrapper serves both icon and arrow, but it blocks clicks only on the view that
            // was tapped.
            IconClickListener clickListener = new IconClickListener(this, l);
            
            icon.setOnClickListener(clickListener);
            arrow.setOnClickListener(clickListener);
        }
    }

    private void setIcon() {
        icon.setImageResource(iconResId);
    }

    /**
     * Set the title of the action bar's activity
     * @param title The string title to display
     */
    public void setTitle(final String title) {
        this.title.setText(title);
    }

    /**
     * Helper to show the horizontal progress animation
     */
    public void showProgress() {
        progressBar.setVisibility(View.VISIBLE);
    }

    /**
     * Helper to hide the horizontal progress animation
     */
    public void hideProgress() {
        progressBar.setVisibility(View.GONE);
    }


    /**
     * Add a single action to the action bar
     * @param item The action item to add to the action bar
     */
    public void addItem(final ActionItem item) {
        // A null item is ignored.
        if (item != null) {
            View childView;

            if (item.isInBar()) { 
                // A bar item gets a divider only when divided is set and at least one bar item
                // already exists.
                childView = getShownView(item, divided && shownContainer.getChildCount() > 0);
                shownContainer.addView(childView);
            } else {
                childView = getMoreView(item);
                moreContainer.addView(childView);
                // Adding any menu item makes the more button visible; it stays so until
                // setMoreMenuButtonVisibility changes it.
                moreButton.setVisibility(View.VISIBLE);
            }
            
            // Set visibility and tag to the appropriate values
            childView.setVisibility(item.getVisibility());
            childView.setTag(item);
            // ActionItem only notifies when attached is true and an observer is set. Changes made
            // to the item before this call are still picked up, because the view is built from its
            // current state.
            item.attached = true;
            item.setDataSetObserver(new ItemDataObserver(this, item, childView));
        }
    }
    
    public void hideItemsInBar() {
        if (shownContainer != null) {
            final int callouts = shownContainer.getChildCount();
            for (int i = 0; i < callouts; i += 1) {
                // Only the views are hidden; each item keeps its own visibility value.
                shownContainer.getChildAt(i).setVisibility(View.GONE);
            }
        }
    }
    
    public void showItemsInBar() {
        if (shownContainer != null) {
            final int callouts = shownContainer.getChildCount();
            for (int i = 0; i < callouts; i += 1) {
                // Forces every bar view VISIBLE, including views of items whose own visibility is
                // GONE or INVISIBLE.
                shownContainer.getChildAt(i).setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Remove all items from the bar and from the more menu
     */
    public void clearItems() {
        // Removes the views only; the items' attached flag and observers are not touched.
        shownContainer.removeAllViews();
        moreContainer.removeAllViews();
    }
    
    /**
     * Set the visibility of the more button the action bar
     * @param visibility The visibility to use for the more button
     */
    public void setMoreMenuButtonVisibility(int visibility) {
        moreButton.setVisibility(visibility);
    }
    
    /**
     * Inflate a new view for an item shown in the bar
     * @param item The action item to display
     * @param divided Whether the view shows a divider
     * @return new action bar item view
     */
    private View getShownView(final ActionItem item, boolean divided) {
        // Allocate the new view
        View shownView = LayoutInflater.from(getContext()).inflate(R.layout.action_bar_shown_item, null);
        initShownView(shownView, item, divided);
        return shownView;
    }

    /**
     * Initialize the shown view so as to allow for data observer usage
     * @param shownView The shown view to initialize
     * @param actionButton The action button which contains the information
     * @param divided Whether the view shows a divider
     */
    final void initShownView(final View shownView, final ActionItem actionButton, boolean divided) {

        // Check for title change
        final String title = actionButton.getTitle();
        // Null and empty titles leave the title view as the layout defines it.
        if (!TextUtils.isEmpty(title)) {
            TextView v = (TextView) shownView.findViewById(R.id.title);
            v.setVisibility(View.VISIBLE);
            v.setText(title);
            // Set font size
            if (actionButton.getTextSize() != -1) {
                v.setTextSize(actionButton.getTextSize());
            }
            // -2 means no color was set; any other value, including the -1 stored by
            // clearTextColor, is applied as a color.
            if (actionButton.getTextColor() != -2) {
                v.setTextColor(actionButton.getTextColor());
            }
            Typeface typeFace = actionButton.getTypeface();
            if (typeFace != null) {
                v.setTypeface(typeFace);
            }
            v.setGravity(Gravity.RIGHT);
            // Title, icon and the whole view each get their own ItemClickListener, so disabling
            // one after a click does not block the others.
            setItemClickListener(actionButton, v);
        }

        // Check for an icon
        if (actionButton.getIconRes() != 0) {
            ImageView v = (ImageView) shownView.findViewById(R.id.icon);
            v.setVisibility(View.VISIBLE);
            v.setImageResource(actionButton.getIconRes());
            setItemClickListener(actionButton, v);
        }

        // Show as divided
        shownView.findViewById(R.id.divider).setVisibility(divided ? View.VISIBLE : View.GONE);
        // The whole view is clickable as well, so taps outside the title and icon still fire the
        // item.
        setItemClickListener(actionButton, shownView);
    }
    
    /**
     * Inflate a new view for an item in the action bar's more menu
     * @param actionButton The action button to show in the more options area
     */
    private View getMoreView(final ActionItem actionButton) {
        // Allocate a new action bar more view
        View moreView = LayoutInflater.from(getContext()).inflate(R.layout.action_bar_more_item, null);
        initMoreView(moreView, actionButton);
        return moreView;
    }

    /**
     * Initialize the more view so as to allow for use with data observables for changes
     * @param moreView The more view to initialize
     * @param actionButton The action button of the more action bar
     */
    final void initMoreView(final View moreView, final ActionItem actionButton) {
        // Setup a click listener
        setItemClickListener(actionButton, moreView);

        final String title = actionButton.getTitle();
        // Set even when the title is null or empty, unlike bar views.
        TextView v = (TextView) moreView.findViewById(R.id.title);
        v.setText(title);

        // Show disabled items greyed out
        if (actionButton.isDisabled()) {
            // The text view is disabled as well, and ItemClickListener ignores clicks on disabled
            // items.
            moreView.setBackgroundColor(getResources().getColor(R.color.solid_white));
            v.setTextColor(getResources().getColorStateList(R.color.action_bar_disabled_text));
            v.setEnabled(false);
        }
    }

    /**
     * Sets the on click listener for the action button
     * @param actionButton The action button used to set the on click listener 
     * @param clickable The clickable view to assign the listener to
     */
    private void setItemClickListener(final ActionItem actionButton, final View clickable) {
        clickable.setOnClickListener(new ItemClickListener(this, actionButton));
    }

    /**
     * Show the more menu of the action bar for the user to use
     */
    public void showMoreMenu() {
        // INVISIBLE rather than GONE keeps the container laid out so the animation can draw.
        // MoreAnimationListener makes it VISIBLE when the animation starts.
        moreContainer.setVisibility(View.INVISIBLE);

        Animation a = AnimationUtils.loadAnimation(getContext(), R.anim.grow_fade_in_top_fast);
        a.setAnimationListener(new MoreAnimationListener(this));

        moreContainer.startAnimation(a);
    }

    /**
     * Hide the more menu of the action bar if shown
     */
    public void hideMoreMenu() {
        // The container stays VISIBLE while shrinking and becomes GONE only when the animation
        // ends, so isMoreMenuShown stays true until then.
        Animation a = AnimationUtils.loadAnimation(getContext(), R.anim.shrink_fade_out_top_fast);
        a.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(final Animation animation) {}
            public void onAnimationRepeat(final Animation animation) { }
            public void onAnimationEnd(final Animation animation) {
                moreContainer.setVisibility(View.GONE);
            }
        });
        moreContainer.startAnimation(a);
    }

    /**
     * Check whether or not the more menu is shown currently
     */
    public boolean isMoreMenuShown() {
        // Only VISIBLE counts, so the INVISIBLE state at the start of showMoreMenu reads as not
        // shown.
        return moreContainer.getVisibility() == View.VISIBLE;
    }

    /**
     * Set the arrow indicator's visibility
     * @param visibility The visibility to which to set the indicator
     */
    public void setArrowVisibility(final int visibility) {
        // Any value other than VISIBLE becomes INVISIBLE, so the arrow always keeps its space in
        // the layout.
        arrow.setVisibility(visibility != View.VISIBLE ? View.INVISIBLE : visibility);
    }

    /**
     * @see android.view.ViewGroup#onInterceptTouchEvent(android.view.MotionEvent)
     */
    @Override
    public boolean onInterceptTouchEvent(final MotionEvent event) {
        // Dismiss the more menu on a touch outside of it
        if (moreContainer.getVisibility() == View.VISIBLE
                && (event.getX() < moreContainer.getLeft() || event.getY() > moreContainer.getBottom())) {
            // Only touches left of or below the menu dismiss it. Returning true takes the gesture
            // from the children, so the dismissing touch does not reach the view under it.
            moreContainer.setVisibility(View.GONE);
            // Tells onTouchEvent to swallow the next event delivered to this view.
            moreMenuDismissed = true;
            return true;
        }

        return false;
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        // Consumes the first event after a dismissal and resets the flag, so that event skips
        // FrameLayout's own handling.
        if (moreMenuDismissed) {
            moreMenuDismissed = false;
            return true;
        }

        return super.onTouchEvent(event);
    }

}
