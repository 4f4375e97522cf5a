/*
 * Runs on an executor thread, waiting up to 15 seconds for the fragment's load latch. If the latch
 * reaches zero, it posts ShowViewsTask to the fragment's handler; on timeout it does nothing, and
 * an interrupt restores the thread's interrupt flag.
 */
package com.evernote.hello.ui.encounter;

import java.util.concurrent.TimeUnit;

final class LatchAwaiter implements Runnable {

    final EncounterHandler handler;

    LatchAwaiter(EncounterHandler handler) {
        this.handler = handler;
    }

    @Override
    public final void run() {
        try {
            if (this.handler.fragment.loadLatch.await(
                    15L,
                    TimeUnit.SECONDS)) {
                this.handler.fragment.handler.post(new ShowViewsTask(this));
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
