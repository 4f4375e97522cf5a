/*
 * Runnable that waits for all of a SearchRequest's task results, keeping only results with exactly
 * one profile, and hands them to the consumer.
 */
package com.evernote.hello.contact2;

import java.util.Collection;

final class CallbackNotifier implements Runnable {
	private final SearchRequest owner;
	private final ProfilesConsumer callback;
	private final boolean singleResult;
	private final boolean forceDeliver;
	
	CallbackNotifier(SearchRequest owner, ProfilesConsumer callback) {
		this.owner = owner;
		this.singleResult = true;
		this.forceDeliver = true;
		this.callback = callback;
	}
	
	@Override
	public final void run() {
		Collection<SocialContact> results = owner.collectResults(singleResult);
		// forceDeliver is always true, so the results are delivered even after cancellation; only
		// a null callback stops delivery.
		if (!owner.isCancelled() || forceDeliver) {
			if (callback != null) {
				callback.deliverProfiles(results);
			}
		}
	}
}
