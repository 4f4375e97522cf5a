package com.evernote.client.sync.engine;

import com.evernote.a.c.ag;

import java.util.Comparator;

/**
 * Orders resources by the int each returns from B(), as SyncEngine.compareInts ranks them.
 */
final class ResourceComparator implements Comparator<ag> {
	ResourceComparator(SyncEngine engine) {
		this.engine = engine;
	}

	@Override
	public int compare(ag lhs, ag rhs) {
		return SyncEngine.compareInts(lhs.B(), rhs.B());
	}

	final SyncEngine engine;
}
