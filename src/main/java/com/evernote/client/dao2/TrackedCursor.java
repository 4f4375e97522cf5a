/*
 * SQLite cursor that records the calling thread's stack when it is built and registers itself in a
 * static map of open cursors under a sequential id. close() removes it from that map again.
 * dumpOpenCursors prints the creation stack of every cursor still registered, so cursors left open
 * can be traced back to where they were opened.
 */
package com.evernote.client.dao2;

import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteCursorDriver;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQuery;

import java.io.PrintStream;
import java.util.HashMap;
import java.util.Map;

public final class TrackedCursor extends SQLiteCursor {
	private static Object LOCK = new Object();
	private static int nextId = 0;
	private static Map<Integer, TrackedCursor> openCursors = new HashMap<Integer, TrackedCursor>();
	private final StackTraceElement[] creationStack;
	private final int id;

	private int getId() {
		return id;
	}

	private StackTraceElement[] getCreationStack() {
		return creationStack;
	}

	// Constructor
	public TrackedCursor(SQLiteDatabase db, SQLiteCursorDriver masterQuery,
			String editTable, SQLiteQuery query) {
		super(db, masterQuery, editTable, query);
		creationStack = Thread.currentThread().getStackTrace();
		// One lock guards both the counter and the map, so concurrent constructors get distinct
		// ids and never corrupt the map.
		synchronized (LOCK) {
			id = nextId;
			nextId++;
			openCursors.put(id, this);
		}
	}

	@Override
	public final void close() {
		super.close();
		synchronized (LOCK) {
			openCursors.remove(id);
		}
	}

	public static void dumpOpenCursors(PrintStream out) {
		synchronized (LOCK) {
			for (TrackedCursor tc : openCursors.values()) {
				StackTraceElement[] stack = tc.getCreationStack();
				String prefix = String.format("%04d ", tc.getId());
				for (int i = 0; i < stack.length; i++) {
					if (stack[i].isNativeMethod()) {
						out.printf("%sat %s.%s(Native Method)\n", prefix, stack[i].getClassName(),
								stack[i].getMethodName());
					} else {
						out.printf("%sat %s.%s(%s:%d)\n", prefix,
								stack[i].getClassName(),
								stack[i].getMethodName(), stack[i]
										.getFileName(), stack[i]
										.getLineNumber());
					}
					// Only the first frame carries the id prefix, for example "0007 " for id 7;
					// later frames get five spaces, so they line up beneath it.
					prefix = "     ";
				}
			}
		}
	}
}
