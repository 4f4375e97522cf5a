/*
 * Extends ListView to report, once per registered listener, that its rows no longer fit on screen.
 * After each layout pass it checks for items beyond the last visible row or a cut-off last row,
 * then calls the listener and clears it.
 */
package com.evernote.hello.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

public class HelloListView extends ListView {

    private CompletionListener scrollAvailableListener = null;

    public HelloListView(final Context context) {
        super(context);
    }

    public HelloListView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public HelloListView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnScrollAvailableListener(final CompletionListener listener) {
        scrollAvailableListener = listener;
    }

    @Override
    protected void layoutChildren() {

        super.layoutChildren();

        // Runs only while a listener is pending and rows exist, since the check below reads a
        // child view.
        if (scrollAvailableListener != null && getChildCount() > 0) {

            // With no adapter, maxIndex is -1, so the position test cannot pass and only the
            // bottom-overflow test decides.
            final int maxIndex = getAdapter() != null ? getAdapter().getCount() : -1;

            final int index = getLastVisiblePosition();
            // Children are indexed from the first visible row: positions 5..9 on screen make
            // position 9 child 4.
            final View currView = getChildAt(index - getFirstVisiblePosition());

            // Example: last visible position 8 of 10 items passes, since 8 < 9. Clearing the
            // listener afterwards makes it fire only once.
            if (index < maxIndex - 1 || (currView != null && currView.getBottom() > getHeight())) {
                scrollAvailableListener.onCompleted();
                scrollAvailableListener = null;
            }
        }
    }
}
