package com.evernote.hello.ui.capture;

import android.view.View;

final class ListRefreshClickListener implements View.OnClickListener {
	final CalendarListItemClickListener holder;
	
	ListRefreshClickListener(final CalendarListItemClickListener holder) {
		this.holder = holder;
	}
	
	@Override
	public final void onClick(View view) {
        // Checks every row before notifying, so the list redraws with all rows checked. The add
        // button is only ever enabled here, never disabled.
        holder.fragment.attendeeAdapter.checkAll();
        holder.fragment.attendeeAdapter.notifyDataSetChanged();
        if (holder.fragment.attendeeAdapter.getCount() > 0) {
            holder.fragment.updateAddButton(true);
        }
	}
}
