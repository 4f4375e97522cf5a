package com.evernote.hello.location;

import com.evernote.hello.contact.Place;

/**
 * A Dianping business, a Place with its Dianping business id.
 */
public final class DianpingPoi extends Place {

	/**
	 * Defaults to 0 until set from the response's business_id field.
	 */
	private int businessId;

	public final int getBusinessId() {
		return businessId;
	}

	public final void setBusinessId(int businessId) {
		this.businessId = businessId;
	}

}
