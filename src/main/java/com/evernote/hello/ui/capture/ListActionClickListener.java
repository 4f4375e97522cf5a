/*
 * Click handler that passes the attendee adapter's selected emails and the chosen picker item to
 * the fragment, then closes the fragment.
 */
package com.evernote.hello.ui.capture;

import android.view.View;

import com.evernote.sdk.util.PickerItem;

import java.util.List;

final class ListActionClickListener implements View.OnClickListener {
	final CalendarListItemClickListener holder;
	final PickerItem selection;
	
	ListActionClickListener(final CalendarListItemClickListener holder,
							final PickerItem selection) {
		this.holder = holder;
		this.selection = selection;
	}

	@Override
	public final void onClick(View view) {
        // The button is disabled first and turned back on only when nothing is selected; otherwise
        // the fragment leaves with the button still disabled.
        holder.fragment.addButton.setEnabled(false);

        List<String> emailsList = holder.fragment.attendeeAdapter.getSelectedItems();
        if (emailsList == null || emailsList.size() == 0) {
            holder.fragment.addButton.setEnabled(true);
        } else {
			holder.fragment.notifySelection(emailsList, selection);
			holder.fragment.getFragmentManager().popBackStack();
        }
	}
}
