/*
 * Runs tasks submitted under one queue name through a PausableExecutor whose backing queue is a
 * PriorityBlockingQueue ordered by TaskComparator, so waiting tasks with the larger getCreatedAt()
 * are taken first. A rejected submission is handed to a RetryTask on a new thread.
 */
package com.evernote.sdk.executor;

import java.util.Comparator;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.TimeUnit;

/**
 * A named task queue. Queued tasks are ordered by the task comparator and
 * run by the queue's executor.
 */
public final class NamedTaskQueue {

    private Comparator comparator;

    private String name;
    
    BlockingQueue queue;
    
    PausableExecutor executor;

    public NamedTaskQueue(String name) {
        this.comparator = new TaskComparator(this);
        this.queue = new PriorityBlockingQueue(10, this.comparator);
        this.executor = new PausableExecutor(TimeUnit.SECONDS, this.queue);
        this.name = name;
    }
    
    /**
     * Null tasks are dropped without effect. The retry runs on its own thread, so the caller never
     * waits through RetryTask's sleeps.
     */
    public final void enqueue(Task task) {
        if (task != null) {
            try {
                this.executor.execute(task);
            } catch (RejectedExecutionException e) {
                RetryTask retry = new RetryTask(this, task);
                Thread t = new Thread(retry);
                t.start();
            }
        }
    }
}
