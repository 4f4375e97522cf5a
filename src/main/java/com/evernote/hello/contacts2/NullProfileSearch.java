/*
 * A social network screen with no behaviour. Its hooks are empty, its name, description and unlink
 * message are null, and it reports ADDRESSBOOK as its source.
 */
package com.evernote.hello.contacts2;

import android.view.ViewGroup;

import com.evernote.hello.contact2.ContactSource;
import com.evernote.hello.ui.social.profilescreen.SocialNetworkScreen;

public final class NullProfileSearch extends SocialNetworkScreen {

	@Override
	public String getName() { return(null); }

	@Override
	protected void onShow() {} 

	@Override
	public String getDescription() { return(null); }

	@Override
	protected void onHide() {}

	@Override
	protected void onActiveChanged(boolean active) {}

	@Override
	protected void onSelectedChanged(boolean selected) {}

	@Override
	protected void setupViews(ViewGroup group) {}

	@Override
	public String getUnlinkMessage() {
		return null;
	}

	/**
	 * This is the only non-null value the screen returns.
	 */
	@Override
	public ContactSource getSource() {
		return ContactSource.ADDRESSBOOK;
	}

}
