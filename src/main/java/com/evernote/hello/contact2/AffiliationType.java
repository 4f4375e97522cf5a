/*
 * Lists the three affiliation kinds, and joinNames visits them in this declared order.
 */
package com.evernote.hello.contact2;

public enum AffiliationType {
	WORK,
	COLLEGE,
	REGION
}
