/*
 * Check-icon tap on a profile row. Only when the adapter has a result handler, its fragment
 * manager is still reachable and the position is still inside the list does it pop the back stack
 * and hand the contact at that position, with the adapter's encounter id, to the handler.
 */
package com.evernote.hello.ui.encounter;

import android.view.View;

import com.evernote.hello.contact2.SocialContact;

final class ProfileClickListener implements View.OnClickListener {
    final ProfileAdapter adapter;
    final int position;
    ProfileClickListener(ProfileAdapter a, int p) {
        adapter = a;
        position = p;
    }

    @Override
    public final void onClick(View view) {
        android.support.v4.app.FragmentManager fm = null;
        if (adapter.fragmentRef != null) {
            fm = (android.support.v4.app.FragmentManager)adapter.fragmentRef.get();
        }
        if (adapter.connectHandler != null
                && fm != null && position < adapter.items.size()) {
            fm.popBackStack();
            adapter.connectHandler.onContactResult((SocialContact)adapter.items.get(position), adapter.encounterId);
        }
    }
}
