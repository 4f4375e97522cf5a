package com.evernote.client.auth;

import com.evernote.api.bootstrap.BootstrapInfo;

public final class BootstrapResult extends StatusResponse {

	public BootstrapInfo bootstrapInfo;

	@Override
	public final String toString() {
		return super.toString() + " { bootstrapInfo=" + bootstrapInfo + " }";
	}
}
