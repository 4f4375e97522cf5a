/*
 * Copies a row's checked state from the list view into the adapter, keyed by the row's stable item
 * id. It then lets the fragment refresh its connect button from the new selection.
 */
package com.evernote.hello.ui.capture.connect;

import android.view.View;
import android.widget.AdapterView;

final class MemberItemClickListener implements AdapterView.OnItemClickListener {
	final HelloConnectMainFragment fragment;

	MemberItemClickListener(HelloConnectMainFragment parent) {
	    fragment = parent;
	}

	@Override
	public final void onItemClick(AdapterView parent, View view,
			int position, long id) {
		boolean checked = fragment.membersList.getCheckedItemPositions().get(position, false);
        fragment.membersAdapter.setSelected(id, checked);
        fragment.updateConnectButton();
	}
}
