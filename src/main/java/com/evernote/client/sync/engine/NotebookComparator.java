package com.evernote.client.sync.engine;

import com.evernote.a.c.s;

import java.util.Comparator;

/**
 * Orders notebooks by the int each returns from m(), as SyncEngine.compareInts ranks them.
 */
final class NotebookComparator implements Comparator<s> {
	NotebookComparator(SyncEngine engine) {
		this.engine = engine;
	}
	
	@Override
	public int compare(s lhs, s rhs) {
		return SyncEngine.compareInts(lhs.m(), rhs.m());
	}
	
	final SyncEngine engine;
}
