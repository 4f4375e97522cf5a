package com.evernote.hello.ui.adapters;

import android.widget.ImageView;
import android.widget.TextView;

import java.util.concurrent.Future;

/**
 * Cached views of an attendee row (layout attendee_item) in ContactDetailsAdapter: avatar, name,
 * second line and check badge. pending holds the Future of the row's image load.
 * ContactViewHolder is ContactAdapter's, for header and contact rows.
 */
final class AttendeeViewHolder {
   Future pending;
   ImageView avatar;
   ImageView badge;
   TextView nameView;
   TextView titleView;
}
