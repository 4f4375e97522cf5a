package com.evernote.client.sync.engine;

import com.evernote.api.type.SavedSearch;

import java.util.Comparator;

/**
 * Orders saved searches by the update sequence number from getUpdateSequenceNum(), as SyncEngine.compareInts ranks them.
 */
final class SavedSearchComparator implements Comparator<SavedSearch> {
	SavedSearchComparator(SyncEngine engine) {
		this.engine = engine;
	}

	@Override
	public int compare(SavedSearch lhs, SavedSearch rhs) {
		return SyncEngine.compareInts(lhs.getUpdateSequenceNum(), rhs.getUpdateSequenceNum());
	}

	final SyncEngine engine;
}
