/*
 * A profile action section with no behaviour. Every lifecycle and view hook is empty, contact
 * results are ignored, and the name, description, URL and intent are all null. Its source is
 * reported as ADDRESSBOOK.
 */
package com.evernote.hello.contacts2;

import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;

import com.evernote.hello.contact2.ContactSource;
import com.evernote.hello.contact2.SocialContact;
import com.evernote.hello.ui.social.profilescreen.ProfileActionSection;

public final class NullContactSearch extends ProfileActionSection {

	@Override
	public void onContactResult(SocialContact contact, long profile) { /* nothing to do */ }

	/**
	 * Callers get null for every contact, so they must handle having no intent to launch.
	 */
	@Override
	public Intent createIntent(Context context, SocialContact c) {
		return null;
	}

	@Override
	public String getName() {
		return null;
	}

	@Override
	public String getDescription() {
		return null;
	}
	
	@Override
	protected void onShow() {}

	@Override
	protected void onHide() {}

	@Override
	protected void onActiveChanged(boolean active) {}

	@Override
	protected void onSelectedChanged(boolean selected) {}

	@Override
	protected void setupViews(ViewGroup group) {}

	@Override
	public String getUrl() {
		return null;
	}

	/**
	 * Its only non-null value, so code that picks sections by source still files it under the
	 * address book.
	 */
	@Override
	public ContactSource getSource() {
		return ContactSource.ADDRESSBOOK;
	}

}
