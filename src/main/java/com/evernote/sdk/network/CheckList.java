package com.evernote.sdk.network;

import java.util.ArrayList;
import java.util.List;

/**
 * Used to perform batch checks against input and execution context. Checks are
 * performed serially.
 */
public final class CheckList {
    private List checks = new ArrayList();

    public final void addCheck(Check check) {
        this.checks.add(check);
    }

    /**
     * This walks the internal set of checks, and will perform the `check()'
     * operation upon each one. As soon as a check fails, its exception
     * propagates from this call.
     * 
     * @throws CheckFailedException
     */
    public final void runChecks()
        throws CheckFailedException {
        // Checks run in insertion order. The first failure skips all later checks, and an empty
        // list always passes.
        for (int i = 0; i < this.checks.size(); i++) {
            ((Check) this.checks.get(i)).check();
        }
    }

    /**
     * Removes all checks.
     */
    public final void clear() {
        checks.clear();
    }
}
