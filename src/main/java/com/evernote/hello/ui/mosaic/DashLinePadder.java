/*
 * Reads the measured width of the get-started dash line, so that view must already have been
 * measured. It then pads the line and makes the get-started hiding view visible.
 */
package com.evernote.hello.ui.mosaic;

import android.view.View;

import com.evernote.hello.R;

final class DashLinePadder implements Runnable
{
    final MosaicPresenter owner;

    DashLinePadder(MosaicPresenter owner2)
    {
        this.owner = owner2;
    }

    @Override
    public final void run() {
        int dashWidth = owner.activity.getResources().getDrawable(R.drawable.mosaic_getstarted_dash).getIntrinsicWidth();
        View lineLayout = owner.getStartedView.findViewById(R.id.mosaic_get_started_line1_dash_layout);
        int lineWidth = lineLayout.getMeasuredWidth();
        // Pad the line so that it holds only whole dashes
        if (lineWidth % dashWidth != 0) {
            // For lineWidth 103 and dashWidth 10, the remainder is 3 and the left padding becomes
            // 5; the existing left padding is replaced, not added to.
            int remainder = lineWidth - ((lineWidth / dashWidth) * dashWidth);
            lineLayout.setPadding(remainder + 2, lineLayout.getPaddingTop(), lineLayout.getPaddingRight(), lineLayout.getPaddingBottom());
            owner.getStartedView.invalidate();
        }
        owner.getStartedHidingView.setVisibility(View.VISIBLE);
    }

}
