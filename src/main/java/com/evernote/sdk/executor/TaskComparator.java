/*
 * Orders a NamedTaskQueue's pending tasks so that the task with the larger getCreatedAt() value
 * comes first.
 */
package com.evernote.sdk.executor;

import java.util.Comparator;

final class TaskComparator implements Comparator {
    final NamedTaskQueue owner;

    TaskComparator(NamedTaskQueue owner) {
        this.owner = owner;
    }

    @Override
    public final int compare(Object object, Object anotherObject) {
        return compareTasks((Runnable) object, (Runnable) anotherObject);
    }

    // Orders tasks by descending getCreatedAt() value.
    private static int compareTasks(Runnable o1, Runnable o2) {
        Long createdAt1 = ( (Task) o1).getCreatedAt();
        Long createdAt2 = ( (Task) o2).getCreatedAt();

        // The arguments are reversed to get descending order: with createdAt 100 and 200,
        // compare(first, second) is positive, so the 200 task is taken first.
        int result = createdAt2.compareTo(createdAt1);

        return result;
    }
}
