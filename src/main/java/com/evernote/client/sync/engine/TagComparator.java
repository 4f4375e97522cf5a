package com.evernote.client.sync.engine;

import com.evernote.api.type.Tag;

import java.util.Comparator;

/**
 * Orders tags by the update sequence number each returns from getUpdateSequenceNum(), as SyncEngine.compareInts ranks them.
 */
final class TagComparator implements Comparator<Tag> {
	TagComparator(SyncEngine engine) {
		this.engine = engine;
	}
	
	@Override
	public int compare(Tag lhs, Tag rhs) {
		return SyncEngine.compareInts(lhs.getUpdateSequenceNum(), rhs.getUpdateSequenceNum());
	}

	final SyncEngine engine;
}
