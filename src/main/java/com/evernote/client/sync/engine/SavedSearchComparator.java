package com.evernote.client.sync.engine;

import com.evernote.a.c.ak;

import java.util.Comparator;

/**
 * Orders saved searches by the int from b(), as SyncEngine.compareInts ranks them.
 */
final class SavedSearchComparator implements Comparator<ak> {
	SavedSearchComparator(SyncEngine engine) {
		this.engine = engine;
	}

	@Override
	public int compare(ak lhs, ak rhs) {
		return SyncEngine.compareInts(lhs.b(), rhs.b());
	}

	final SyncEngine engine;
}
