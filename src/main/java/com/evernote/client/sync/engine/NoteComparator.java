/*
 * Orders notes by their update sequence numbers, handing the comparison of the two values to
 * SyncEngine.compareInts.
 */
package com.evernote.client.sync.engine;

import com.evernote.api.type.Note;

import java.util.Comparator;

final class NoteComparator implements Comparator<Note> {
	NoteComparator(SyncEngine engine) {
		this.engine = engine;
	}
	
	@Override
	public int compare(Note lhs, Note rhs) {
		return SyncEngine.compareInts(lhs.getUpdateSequenceNum(), rhs.getUpdateSequenceNum());
	}
	
	final SyncEngine engine;
}
