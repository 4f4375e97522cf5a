/*
 * Takes delivery of a collection of social contacts.
 */
package com.evernote.hello.contact2;

import java.util.Collection;

public interface ProfilesConsumer {

	void deliverProfiles(Collection<SocialContact> profiles);

}
