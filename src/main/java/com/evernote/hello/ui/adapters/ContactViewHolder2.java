package com.evernote.hello.ui.adapters;

import android.widget.ImageView;
import android.widget.TextView;

import java.util.concurrent.Future;

/**
 * Cached row views. pending holds the Future of the row's image load.
 */
final class ContactViewHolder2 {
   Future pending;
   ImageView avatar;
   ImageView badge;
   TextView nameView;
   TextView titleView;
}
