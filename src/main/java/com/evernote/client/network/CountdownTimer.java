package com.evernote.client.network;

/**
 * A simple utility class to schedule repeated counters. Each time you need to perform a period-based action
 * (periodically, that is), this should prove helpful.
 */
public final class CountdownTimer {

    private long deadlineMillis;
    private long intervalMillis;

    public CountdownTimer(long intervalMillis) {
        setInterval(intervalMillis);
    }

    /**
     * Calculates how much time is left remaining. If there is no time left, zero is returned.
     *
     * @return how much time is left, in milliseconds
     */
    public final long remainingMillis() {
        // Measured against the wall clock, so changing the system time moves the remaining time.
        // Once the deadline has passed this returns 0, never a negative value.
        long now = System.currentTimeMillis();
        if (now >= deadlineMillis) {
            return 0;
        }

        return deadlineMillis - now;
    }

    /**
     * Restart the clock, effectively putting off a deadline until the interval passes again.
     */
    public final void restart() {
        // The interval is added to the current time, so a negative interval puts the deadline in
        // the past.
        deadlineMillis = System.currentTimeMillis() + intervalMillis;
    }

    /**
     * Configures the time interval controlled by the timer, in milliseconds. When an interval is set, a restart is
     * triggered.
     *
     * @param interval the interval, in milliseconds
     */
    public final void setInterval(long interval) {
        this.intervalMillis = interval;
        restart();
    }

}
