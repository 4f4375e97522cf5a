/*
 * View holder for one encounter row, keeping child views so that click listeners and async
 * callbacks can update them after binding.
 */
package com.evernote.hello.ui.adapters;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evernote.hello.ui.widgets.AttachmentGroup;
import com.evernote.hello.ui.widgets.PeopleGridView;
import com.evernote.hello.ui.widgets.location.LocationInfoWidget;

final class ItemViews {
    TextView statusText;
    TextView loadingText;
    TextView doneText;
    ProgressBar progress;
    ImageView thumbnail;
    ImageView mapImage;
    TextView titleText;
    TextView subtitleText;
    TextView replyInput;
    AttachmentGroup attachments;
    PeopleGridView peopleGrid;
    ImageView avatarImage;
    LocationInfoWidget locationInfo;
    View peopleSection;
    ImageButton attachButton;
    TextView countText;
    View footer;
    View contentLayout;
    View actionRow;
    View divider;
    /**
     * Shown or hidden by CountVisibilityListener from the people count.
     */
    View relatedContainer;
    PositionListener countListener;
    AttachmentGroup secondaryAttachments;
}
