/*
 * Passes each contact result on to the action section of the contact's source, and drops results
 * that have no contact or no section.
 */
package com.evernote.hello.ui.encounter;

import com.evernote.hello.contact2.SocialContact;

final class CallbackForwarder implements ContactCallback {
    final EncounterFragment fragment;

	CallbackForwarder(EncounterFragment encounterFragment)
	{
		this.fragment = encounterFragment;
	}


	@Override
	public final void onContactResult(SocialContact contact, long callbackId)
	{
		if (contact != null && contact.getSource().getActionSection() != null){
			contact.getSource().getActionSection().onContactResult(contact, callbackId);
		}
	}
	 
}
