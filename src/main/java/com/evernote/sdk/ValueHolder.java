package com.evernote.sdk;

final class ValueHolder {
  
	/**
	 * Instances start with kind 0 and all slots null; callers fill the fields directly.
	 */
	public int kind;
	public Object first;
	public Object second;
	public Object third;
	public Object fourth;
	public Object fifth;
	public Object sixth;
  
	private ValueHolder() {
  	}

	// Package-visible way to reach the private constructor
	ValueHolder(byte unused) {
		this();
	}
}
