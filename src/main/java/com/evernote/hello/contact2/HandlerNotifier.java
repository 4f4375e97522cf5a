/*
 * Runnable that waits for all of a SearchRequest's task results, keeping only single-profile
 * results, and posts them as the obj of a message with what 301 to a Handler held through a weak
 * reference.
 */
package com.evernote.hello.contact2;

import android.os.Handler;

import java.lang.ref.WeakReference;
import java.util.Collection;

final class HandlerNotifier implements Runnable {
	/**
	 * Held weakly, so a queued notifier does not keep the handler reachable; once it is collected,
	 * nothing is posted.
	 */
	private final WeakReference handlerRef;
	private final SearchRequest owner;
	private final boolean singleResult;
	private final boolean forceNotify;
	private final int messageWhat;
	
	HandlerNotifier(SearchRequest owner, WeakReference handlerRef) {
		this.owner = owner;
		this.singleResult = true;
		this.forceNotify = false;
		this.handlerRef = handlerRef;
		this.messageWhat = 301;
	}
	
	@Override
	public final void run() {
		Collection<SocialContact> results = owner.collectResults(singleResult);
		// forceNotify is false, so cancellation seen after collecting suppresses the message.
		if (!owner.isCancelled() || forceNotify) {
			Handler handler = (Handler) handlerRef.get();
			if (handler != null) {
				handler.obtainMessage(messageWhat, results).sendToTarget();
			}
		}
	}
}
