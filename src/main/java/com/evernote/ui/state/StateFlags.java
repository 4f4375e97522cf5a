package com.evernote.ui.state;

/**
 * A collection of state flags for the application.
 */
public final class StateFlags {
	private boolean loggedIn;
	private boolean dirty;
	private boolean checkNeeded;
	private boolean retryNeeded;
	private boolean active;
	private boolean notified;

	private static StateFlags instance;
	
	private StateFlags() {
		loggedIn = false;
		dirty = false;
		checkNeeded = false;
		retryNeeded = false;
		active = false;
		notified = false;
	}
	
	public static StateFlags getInstance() {
		if (instance == null) {
			instance = new StateFlags();
		}
		
		return instance;
	}
	
	/**
	 * Marks the state dirty
	 */
	public final synchronized void markDirty() {
		dirty = true;
	}
	
	/**
	 * @return true if the user is logged in
	 */
	public final synchronized boolean isLoggedIn() {
		return loggedIn;
	}
	
	/**
	 * Resets the state flags except the login and dirty flags
	 */
	public final synchronized void reset() {
		checkNeeded = false;
		retryNeeded = false;
		active = false;
		notified = false;
	}
	
	/**
	 * Sets the log in flag
	 * 
	 * @param loggedIn true if user is logged in
	 */
	public final synchronized void setLoggedIn(boolean loggedIn) {
		this.loggedIn = loggedIn;
	}
	
	/**
	 * @return always false
	 */
	public final synchronized boolean needsRetry() {
	  return false;
	}
	
	/**
	 * Sets the check flag
	 * 
	 * @param checkNeeded true if a check is needed
	 */
	public final synchronized void setCheckNeeded(boolean checkNeeded) {
		this.checkNeeded = checkNeeded;
	}
	
	/**
	 * Clears the retry flag
	 */
	public final synchronized void clearRetry() {
		retryNeeded = false;
	}
	
	/**
	 * @return true if the user is active
	 */
	public final synchronized boolean isActive() {
		return active;
	}
	
	/**
	 * Sets the activity flag
	 * 
	 * @param active true if user is active
	 */
	public final synchronized void setActive(boolean active) {
		this.active = active;
	}
	
	/**
	 * @return true if the user is notified
	 */
	public final synchronized boolean isNotified() {
		return notified;
	}
	
	/**
	 * clears the notify flag
	 */
	public final synchronized void clearNotified() {
		notified = false;
	}
}
