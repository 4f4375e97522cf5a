/*
 * Extends the server notebook with client-side fields: a dirty-state reference, a notebook state,
 * an offline flag and a local id. The offline flag is paired with offlineSet, so an explicit false
 * can be told apart from a value that was never set. The local id uses -1 as unset, and object
 * fields use null. The constructors start either from the unset form or from another notebook plus
 * its client values, and toString lists only what is set.
 */
package com.evernote.client.dao2;

import com.evernote.api.type.Notebook;

/**
 * A notebook from the server augmented with client-side attributes.
 *
 */
public final class ClientNotebook extends Notebook {

	/**
	 * Is this notebook offline?
	 */
	protected boolean offline;

	/**
	 * Has a value For "is offline" (including a default of "false")
	 */
	protected boolean offlineSet;

	/**
	 * Dirty state of the notebook, or null when unset.
	 */
	protected DirtyState reference;

	/**
	 * Local identifier; -1 when unset.
	 */
	protected long localId;

	protected NotebookState notebookState;


	public ClientNotebook() {
		super();
		clearNotebookState();
		resetOffline();
		clearReference();
		clearLocalId();
	}

    /**
     * Always sets offline, so offlineSet is true even when false is passed. The local id stays
     * unset.
     */
    public ClientNotebook(Notebook other, DirtyState otherDirty, NotebookState otherState, boolean otherOfflineValue) {
        super(other);
        setReference(otherDirty);
        setNotebookState(otherState);
        setOffline(otherOfflineValue);
        clearLocalId();
    }

    /**
     * Delegates to the four-argument constructor, then sets the id, which throws
     * IllegalArgumentException for a negative value.
     */
    public ClientNotebook(Notebook other, long otherLocalId, DirtyState otherDirtyState, NotebookState otherState, boolean otherOfflineValue) {
        this(other, otherDirtyState, otherState, otherOfflineValue);
        setLocalId(otherLocalId);
    }

	public final NotebookState getNotebookState() {
		return notebookState;
	}

	public final void setNotebookState(NotebookState notebookState) {
		this.notebookState = notebookState;
	}

	public final boolean hasNotebookState() {
		return notebookState != null;
	}

	private void clearNotebookState() {
		this.notebookState = null;
	}

	public final boolean isOffline() {
		return offline;
	}

	/**
	 * Marks the flag as set whichever value is passed. Only the no-argument constructor leaves it
	 * unset, since resetOffline is private.
	 */
	public final void setOffline(boolean offline) {
		this.offline = offline;
		offlineSet = true;
	}

	public final boolean isOfflineSet() {
		return offlineSet;
	}

	private void resetOffline() {
		offline = false;
		offlineSet = false;

	}

	public final DirtyState getReference() {
        return reference;
    }

    public final void setReference(DirtyState reference) {
        this.reference = reference;
    }

    public final boolean hasReference() {
        return reference != null;
    }

    private void clearReference() {
        reference = null;
    }

    public final long getLocalId() {
        return localId;
    }

    /**
     * Rejects negative ids so that -1 keeps meaning unset. No public method clears the id again.
     */
    public final void setLocalId(long id) {
        if (id < 0) {
            throw new IllegalArgumentException("ID must be >= 0 or unset");
        } else {
            localId = id;
        }
    }

    /**
     * @return true if a local id is set.
     */
    public final boolean hasLocalId() {
        return localId >= 0;
    }

    private void clearLocalId() {
        localId = -1;
    }

	@Override
	public final String toString() {
		// Sections appear only when set, joined by commas. For example, a notebook with local id 5
		// and offline explicitly false prints ClientNotebook(mId:5, mIsOffline:false,
		// ServerEntity:...).
		StringBuilder out = new StringBuilder("ClientNotebook(");
		boolean cont = false;
		if (hasLocalId()) {
			out.append("mId:").append(getLocalId());
			cont = true;
		}
		if (hasReference()) {
			if (cont) {
				out.append(", ");
			}
			out.append("mDirty:").append(getReference());
			cont = true;
		}
		if (isOfflineSet()) {
			if (cont) {
				out.append(", ");
			}
			out.append("mIsOffline:").append(isOffline());
			cont = true;
		}
		if (hasNotebookState()) {
			if (cont) {
				out.append(", ");
			}
			out.append("mNotebookState:").append(getNotebookState());
			cont = true;
		}
		if (cont) {
			out.append(", ");
		}
		out.append("ServerEntity:").append(super.toString());
		out.append(")");
		return out.toString();
	}
}
