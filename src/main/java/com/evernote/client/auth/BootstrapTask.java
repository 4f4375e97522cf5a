/*
 * Fetches bootstrap info with the owner's account manager and publishes a BootstrapResult under
 * the request in the owner's requestResults. On success it stores the new server URL on the owner,
 * calls onServiceUrlUpdated and caches the result; a client version error goes to
 * handleClientVersionError. The ResponseHolder for the request must already be in requestResults,
 * since its response is set without a null check.
 */
package com.evernote.client.auth;

import com.evernote.client.session.BootstrapClient;
import com.evernote.client.session.ClientVersionException;

final class BootstrapTask implements Runnable {

	final AuthRequestManager owner;

	final BaseResponse request;

	BootstrapTask(AuthRequestManager owner, BaseResponse request) {
		this.owner = owner;
		this.request = request;
	}

	@Override
	public final void run() {
		AuthRequestManager.LOG.trace();
		com.evernote.client.session.BootstrapResult evernoteResult;
		BootstrapResult result = new BootstrapResult();
		try {
			BootstrapClient bootstrapClient = new BootstrapClient(owner.accountManager);
			evernoteResult = bootstrapClient.getBootstrapInfo();
			if (evernoteResult != null) {
				owner.bootstrapServerUrl = evernoteResult.getServerUrl();
				owner.onServiceUrlUpdated();
				result.bootstrapInfo = evernoteResult.getBootstrapInfo();
				result.status = true;
			} else {
				AuthRequestManager.LOG.warn("null bootstrap info");
				result.status = false;
			}
		} catch (ClientVersionException e) {
			AuthRequestManager.handleClientVersionError();
			result.status = false;
		} catch (Exception e) {
			result.status = false;
			AuthRequestManager.LOG.error("exception while getting bootstrap info", e);
		}

		// Only successful results are cached; failures are published but never cached.
		if (result.status) {
			owner.cacheResult(request, result);
		}

		((ResponseHolder)owner.requestResults.get(request)).response = result;
	}
}
