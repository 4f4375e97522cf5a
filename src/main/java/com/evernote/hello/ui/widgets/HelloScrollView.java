/*
 * ScrollView that forwards its vertical scroll offsets to a DimensionsListener. It can lock out
 * finger scrolling through a flag: while locked, drag moves are left unconsumed and touches are
 * never intercepted from children.
 */
package com.evernote.hello.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class HelloScrollView extends ScrollView {

    private DimensionsListener scrollListener = null;
    /**
     * When false, drags do not scroll the view; down, up and other actions still get ScrollView's
     * default handling.
     */
    private boolean scrollable = true;

    public HelloScrollView(Context context) {
        super(context);
    }

    public HelloScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HelloScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnScrollListener(final DimensionsListener listener) {
        scrollListener = listener;
    }

    public void setScrollableManually(final boolean canScroll) {
        scrollable = canScroll;
    }

    @Override
    protected void onScrollChanged(final int l, final int t, final int oldl, final int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollListener != null) {
            // Only vertical positions are forwarded, the new top t and the previous top oldt; the
            // horizontal offsets are dropped.
            scrollListener.onDimensionsChanged(t, oldt);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE:
                // Returning false for moves leaves the drag unhandled here, so the content does
                // not follow the finger.
                return scrollable ? super.onTouchEvent(ev) : false;
            default:
                return super.onTouchEvent(ev);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While locked, the scroll view never takes a gesture over from its children on drag, so
        // they receive the whole gesture.
        return scrollable ? super.onInterceptTouchEvent(ev) : false;
    }
}
