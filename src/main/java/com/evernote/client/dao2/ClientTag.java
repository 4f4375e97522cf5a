/*
 * Extends the server tag with client-side fields: a forward-reference flag with its set marker, a
 * dirty-state reference, a local id and a parent tag id. The ids use -1 as unset and accept only
 * non-negative values through their setters, the reference uses null, and toString prints only the
 * fields that are set. The copying constructors record the tag as not a forward reference, while
 * the no-argument constructor leaves that flag unset.
 */
package com.evernote.client.dao2;

import com.evernote.api.type.Tag;

/**
 * A tag from the server augmented with client-side attributes.
 *
 */
public final class ClientTag extends Tag {
    /**
     * Is this tag marked as a forward reference?
     */
    protected boolean forwardReference;

    /**
     * Has a value for "is forward reference" (including a default of "false")
     */
    protected boolean forwardReferenceSet;

    /**
     * Dirty state of the tag, or null when unset.
     */
    protected DirtyState reference;

    /**
     * Local model identifier
     */
    protected long localId;

    /**
     * Local id of the parent tag; -1 while no parent is set.
     */
    protected long parentId;

    public ClientTag() {
        super();
        resetForwardReference();
        clearReference();
        clearLocalId();
        clearParentId();
    }

    /**
     * Copies the server tag, takes its dirty state and explicitly records forwardReference as
     * false, so isForwardReferenceSet returns true for any copied tag.
     */
    public ClientTag(Tag other, DirtyState otherDirtyState) {
        super(other);
        setReference(otherDirtyState);
        setForwardReference(false);
        clearLocalId();
        clearParentId();
    }

    /**
     * Delegates to the two-argument constructor, then sets the local id, which throws
     * IllegalArgumentException for a negative value.
     */
    public ClientTag(Tag other, long otherId, DirtyState otherDirtyState) {
        this(other, otherDirtyState);
        setLocalId(otherId);
        clearParentId();
    }

    public final boolean isForwardReference() {
        return forwardReference;
    }

    public final void setForwardReference(boolean forwardReference) {
        this.forwardReference = forwardReference;
        forwardReferenceSet = true;
    }

    public final boolean isForwardReferenceSet() {
        return forwardReferenceSet;
    }

    private void resetForwardReference() {
        forwardReference = false;
        forwardReferenceSet = false;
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

    /**
     * Rejects negatives so that -1 stays the unset marker. There is no public way to clear a
     * parent once it is set.
     */
    public final void setParentId(long id) {
        if (id < 0) {
            throw new IllegalArgumentException("Parent ID must be >= 0 or unset");
        } else {
            parentId = id;
        }
    }

    public final boolean hasParentId() {
        return parentId >= 0;
    }


    public final long getParentId() {
        return parentId;
    }

    private void clearParentId() {
        parentId = -1;
    }

    @Override
    public final String toString() {
        // The parent id section follows the local id. For example, a copied tag with id 4, parent
        // 2 and a null dirty state prints ClientTag(mId:4, mParentId:2, mIsForwardReference:false,
        // ServerEntity:...).
        StringBuilder out = new StringBuilder("ClientTag(");
        boolean cont = false;
        if (hasLocalId()) {
            out.append("mId:").append(getLocalId());
            cont = true;
        }
        if (hasParentId()) {
            if (cont) {
                out.append(", ");
            }
            out.append("mParentId:").append(getParentId());
            cont = true;
        }
        if (hasReference()) {
            if (cont) {
                out.append(", ");
            }
            out.append("mDirty:").append(getReference());
            cont = true;
        }
        if (isForwardReferenceSet()) {
            if (cont) {
                out.append(", ");
            }
            out.append("mIsForwardReference:").append(isForwardReference());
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
