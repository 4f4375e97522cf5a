package com.evernote.sdk.executor;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Task executor. for thread pool based task execution
 */
public final class TaskExecutor {

    // singleton
    private static TaskExecutor instance = new TaskExecutor();

    // Named queues, keyed by queue name
    private Map queues;

    // Thread pool for one off tasks
    private ExecutorService pool;

    // private constructor. for singleton construction.
    private TaskExecutor() {
        // This is a plain HashMap, so it is read and written only inside the synchronized
        // enqueueByName.
        this.queues = new HashMap();
        // If the pool cannot be created it stays null. execute() then catches the resulting
        // exception, and the task is dropped.
        try {
            // fixed thread pool size of 5 threads
            pool = Executors.newFixedThreadPool(5);
        } catch (Exception e) {
            // fail silently
        }
    }

    // getInstance method for singleton
    public static TaskExecutor getInstance() {
        return instance;
    }

    /**
     * One off task execution method
     * 
     * @param task
     */
    public final void execute(Task task) {
        // Any failure, including rejection by the pool, drops the task without notice.
        try {
            this.pool.execute(task);
        } catch (Exception e) {
            // fail silently
        }
    }

    /**
     * Enqueue method. Failures, including invalid parameters, are ignored.
     * 
     * @param task
     * @param queueName
     */
    public final synchronized void enqueueByName(Task task, String queueName) {
        try {
            // null check
            if ((task == null) || (queueName == null) || queueName.length() == 0) {
                // This exception exists only to reach the catch below. Callers never receive it.
                throw new InvalidParametersException(this);
            }

            NamedTaskQueue namedQueue = null;
            // There is one queue per name. It is created on first use and kept for the life of the
            // singleton.
            if (this.queues.containsKey(queueName)) {
                namedQueue = (NamedTaskQueue) this.queues.get(queueName);
                namedQueue.enqueue(task);
            } else {
                // Not found, let's create it
                namedQueue = new NamedTaskQueue(queueName);
                namedQueue.enqueue(task);
                // The queue is stored after its first enqueue. Both steps run under this method's
                // lock, so no other caller sees the queue in between.
                this.queues.put(queueName, namedQueue);
            }
        } catch (Exception e) {
            // fail silently
        }
    }
}
