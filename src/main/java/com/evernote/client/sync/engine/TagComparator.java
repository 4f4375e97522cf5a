package com.evernote.client.sync.engine;

import com.evernote.a.c.av;

import java.util.Comparator;

/**
 * Orders tags by the int each returns from o(), as SyncEngine.compareInts ranks them.
 */
final class TagComparator implements Comparator<av> {
	TagComparator(SyncEngine engine) {
		this.engine = engine;
	}
	
	@Override
	public int compare(av lhs, av rhs) {
		return SyncEngine.compareInts(lhs.o(), rhs.o());
	}

	final SyncEngine engine;
}
