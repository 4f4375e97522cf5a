/*
 * Carries the bootstrap info fetched by BootstrapTask next to the inherited status; toString
 * appends it to the parent's text.
 */
package com.evernote.client.auth;

import com.evernote.api.type.BootstrapInfo;

public final class BootstrapResult extends StatusResponse {

	public BootstrapInfo bootstrapInfo;

	@Override
	public final String toString() {
		return super.toString() + " { bootstrapInfo=" + bootstrapInfo + " }";
	}
}
