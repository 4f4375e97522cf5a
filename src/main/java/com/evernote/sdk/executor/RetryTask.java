/*
 * Retries a rejected submission to a NamedTaskQueue's executor up to three times. Each attempt
 * first calls cancel() on every Task still waiting in that queue. A failed attempt waits 100 ms
 * before the next one, and retries end at the first successful execute or at an interrupt during
 * that wait.
 */
package com.evernote.sdk.executor;

import java.util.Iterator;

final class RetryTask implements Runnable {
    final NamedTaskQueue owner;
    final Task task;

    RetryTask(NamedTaskQueue owner, Task task) {
        this.owner = owner;
        this.task = task;
    }

    @Override
    public final void run() {
        // retry enqueue for three times
        for (int i = 0; i < 3; i++) {
            try {
                Iterator it;
                // first cancel the tasks still in the queue
                if ((this.owner.queue != null) && (this.owner.queue.size() > 0)) {
                    it = this.owner.queue.iterator();
                    if (it != null) {
                        while (it.hasNext()) {
                            // Only Task instances get cancel(); other Runnables are skipped, and
                            // the iteration removes nothing from the queue.
                            Runnable t = (Runnable) it.next();
                            if (t instanceof Task) {
                                ((Task) t).cancel();
                            }
                        }
                    }
                }

                // now enqueue
                this.owner.executor.execute(this.task);
                break;
            } catch (Exception e) {
                // sleep for 100ms
                try {
                    Thread.sleep(100);
                } catch (InterruptedException interruptedexception) {
                    break;
                }
            }
        }
    }
}
