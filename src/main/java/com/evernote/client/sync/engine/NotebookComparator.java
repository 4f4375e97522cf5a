package com.evernote.client.sync.engine;

import com.evernote.api.type.Notebook;

import java.util.Comparator;

/**
 * Orders notebooks by the update sequence number each returns from getUpdateSequenceNum(), as SyncEngine.compareInts ranks them.
 */
final class NotebookComparator implements Comparator<Notebook> {
	NotebookComparator(SyncEngine engine) {
		this.engine = engine;
	}
	
	@Override
	public int compare(Notebook lhs, Notebook rhs) {
		return SyncEngine.compareInts(lhs.getUpdateSequenceNum(), rhs.getUpdateSequenceNum());
	}
	
	final SyncEngine engine;
}
