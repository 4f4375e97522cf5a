/*
 * Orders resources by their update sequence numbers, handing the comparison of the two values to
 * SyncEngine.compareInts.
 */
package com.evernote.client.sync.engine;

import com.evernote.api.type.Resource;

import java.util.Comparator;

final class ResourceComparator implements Comparator<Resource> {
	ResourceComparator(SyncEngine engine) {
		this.engine = engine;
	}

	@Override
	public int compare(Resource lhs, Resource rhs) {
		return SyncEngine.compareInts(lhs.getUpdateSequenceNum(), rhs.getUpdateSequenceNum());
	}

	final SyncEngine engine;
}
