package com.evernote.hello.ui.capture;

import android.view.View;

final class ListRefreshClickListener implements View.OnClickListener {
	final CalendarListItemClickListener holder;
	
	ListRefreshClickListener(final CalendarListItemClickListener holder) {
		this.holder = holder;
	}
	
	@Override
	public final void onClick(View view) {
        // Reloads the data before notifying, so the list redraws from fresh contents. The header
        // is only ever shown here, never hidden.
        holder.fragment.calendarAdapter.refresh();
        holder.fragment.calendarAdapter.notifyDataSetChanged();
        if (holder.fragment.calendarAdapter.getCount() > 0) {
            holder.fragment.setShowHeader(true);
        }
	}
}
