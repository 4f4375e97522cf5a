package com.evernote.client.sync.engine;

import com.evernote.a.c.n;

import java.util.Comparator;

/**
 * Orders notes by the int each returns from H(), as SyncEngine.compareInts ranks them.
 */
final class NoteComparator implements Comparator<n> {
	NoteComparator(SyncEngine engine) {
		this.engine = engine;
	}
	
	@Override
	public int compare(n lhs, n rhs) {
		return SyncEngine.compareInts(lhs.H(), rhs.H());
	}
	
	final SyncEngine engine;
}
