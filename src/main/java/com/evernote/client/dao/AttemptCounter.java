package com.evernote.client.dao;

/**
 * Timestamp and attempt count.
 */
public final class AttemptCounter
{
	private long timestamp = 0;
	private int attempts = 0;

	public AttemptCounter(int attempts, long timestamp)
	{
		this.attempts = attempts;
		this.timestamp = timestamp;
	}

	public AttemptCounter()
	{
		this(0, 0);
	}

	/**
	 * Gets the timestamp.
	 */
	public final long getTimestamp()
	{
		return (timestamp);
	}

	/**
	 * Updates the timestamp.
	 */
	public final void setTimestamp(long timestamp)
	{
		this.timestamp = timestamp;
	}

	/**
	 * Gets the attempt count.
	 */
	public final int getAttempts()
	{
		return (attempts);
	}

	/**
	 * Increment the attempt count.
	 */
	public final void increment()
	{
		// There is no upper bound, so the int count wraps past Integer.MAX_VALUE.
		++attempts;
	}

	/**
	 * Reset the attempt count.
	 */
	public final void reset()
	{
		// Only the attempt count is cleared; the timestamp keeps its value until setTimestamp is
		// called.
		attempts = 0;
	}
}
