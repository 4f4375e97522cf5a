/*
 * Caches the three TextViews of an event row so recycled rows skip findViewById.
 */
package com.evernote.hello.ui.adapters;

import android.widget.TextView;

final class EventViewHolder {
   TextView dateView;
   TextView eventTitleView;
   TextView peopleView;
}
