package com.evernote.sdk.network;

import java.lang.ref.SoftReference;

/**
 * Abstract implementation of a Check. It performs isSatisfied(), which
 * simplifies the subclasses that implement it.
 */
public abstract class AbstractCheck implements Check {

    private SoftReference cache;

    private int attempts;

    public AbstractCheck(int attempts) {
        this.cache = new SoftReference(null);
        this.attempts = attempts;
    }

    /**
     * This performs a check. This is called by a CheckList during its
     * runChecks() method.
     * 
     * @throws CheckFailedException
     */
    @Override
    public final void check()
        throws CheckFailedException {
        // Each check() calls isSatisfied() exactly once. Subclasses supply only isSatisfied() and
        // describe(), because check() is final.
        if (!isSatisfied()) {
            // The failure message is read from describe() at the moment of failure.
            throw new CheckFailedException(describe());
        }
    }

    /**
     * This does the heavy-lifting part of a Check, which is determining if the
     * needed action is performed.
     */
    protected abstract boolean isSatisfied();

    /**
     * Returns a description of the Check, used as the failure message.
     */
    protected abstract String describe();
}
