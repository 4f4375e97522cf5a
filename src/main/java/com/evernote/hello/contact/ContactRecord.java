/*
 * Value holder for a contact record whose string fields start null and whose row id and update
 * time start at -1. The class is final and its constructor and setters are protected, so only code
 * in this package can create or fill a record, while every getter is public. No presence tests
 * exist, so callers check strings against null and the two longs against -1.
 */
package com.evernote.hello.contact;

public final class ContactRecord
{
	/**
	 * Puts every field in its absent state, so a record built here and never filled reads back
	 * null strings and -1 for both longs.
	 */
	protected ContactRecord()
	{
		super();
        clearGuid();
        clearTitle();
        clearFirstName();
        clearLastName();
        clearUpdatedTime();
        clearPhoneticFirstName();
        clearPhoneticLastName();
        clearCompany();
        clearJobTitle();
        clearRowId();
        clearDepartment();
        clearEmail();
        clearWebsite();
        clearNotes();
	}

	/**
	 * -1 means no row id; a record that was never stored keeps that value.
	 */
	public final long getRowId()
	{
		return this.rowId;
	}

	protected final void setRowId(long param)
	{
		this.rowId = param;
	}

	private void clearRowId()
	{
		this.rowId = -1;
	}

	/**
	 * Uses the same -1 marker as rowId, so a real time of -1 cannot be told apart from an unset
	 * one.
	 */
	public final long getUpdatedTime()
	{
		return this.updatedTime;
	}

	protected final void setUpdatedTime(long param)
	{
		this.updatedTime = param;
	}

	private void clearUpdatedTime()
	{
		this.updatedTime = -1;
	}

	public final String getPhoneticFirstName()
	{
		return this.phoneticFirstName;
	}

	/**
	 * Stores the value as given; null returns the field to its absent state, the same as the
	 * private clear method.
	 */
	protected final void setPhoneticFirstName(String param)
	{
		this.phoneticFirstName = param;
	}

	private void clearPhoneticFirstName()
	{
		this.phoneticFirstName = null;
	}

	public final String getPhoneticLastName()
	{
		return this.phoneticLastName;
	}

	protected final void setPhoneticLastName(String param)
	{
		this.phoneticLastName = param;
	}

	private void clearPhoneticLastName()
	{
		this.phoneticLastName = null;
	}

	public final String getCompany()
	{
		return this.company;
	}

	protected final void setCompany(String param)
	{
		this.company = param;
	}

	private void clearCompany()
	{
		this.company = null;
	}

	public final String getJobTitle()
	{
		return this.jobTitle;
	}

	protected final void setJobTitle(String param)
	{
		this.jobTitle = param;
	}

	private void clearJobTitle()
	{
		this.jobTitle = null;
	}

	public final String getFirstName()
	{
		return this.firstName;
	}

	protected final void setFirstName(String param)
	{
		this.firstName = param;
	}

	private void clearFirstName()
	{
		this.firstName = null;
	}

	public final String getLastName()
	{
		return this.lastName;
	}

	protected final void setLastName(String param)
	{
		this.lastName = param;
	}

	private void clearLastName()
	{
		this.lastName = null;
	}

	public final String getWebsite()
	{
		return this.website;
	}

	protected final void setWebsite(String param)
	{
		this.website = param;
	}

	private void clearWebsite()
	{
		this.website = null;
	}

	public final String getNotes()
	{
		return this.notes;
	}

	protected final void setNotes(String param)
	{
		this.notes = param;
	}

	private void clearNotes()
	{
		this.notes = null;
	}

	public final String getDepartment()
	{
		return this.department;
	}

	protected final void setDepartment(String param)
	{
		this.department = param;
	}

	private void clearDepartment()
	{
		this.department = null;
	}

	public final String getEmail()
	{
		return this.email;
	}

	protected final void setEmail(String param)
	{
		this.email = param;
	}

	private void clearEmail()
	{
		this.email = null;
	}

	public final String getGuid()
	{
		return this.guid;
	}

	/**
	 * Like every setter here, callable only from this package because the class is final and the
	 * method protected.
	 */
	protected final void setGuid(String param)
	{
		this.guid = param;
	}

	private void clearGuid()
	{
		this.guid = null;
	}

	public final String getTitle()
	{
		return this.title;
	}

	protected final void setTitle(String param)
	{
		this.title = param;
	}

	private void clearTitle()
	{
		this.title = null;
	}

	private String company;
	private String department;
	private String email;
	private String firstName;
	private String guid;
	private String jobTitle;
	private String lastName;
	private String notes;
	private String phoneticFirstName;
	private String phoneticLastName;
	/**
	 * -1 after construction; see getRowId.
	 */
	private long rowId;
	/**
	 * -1 after construction; see getUpdatedTime.
	 */
	private long updatedTime;
	private String title;
	private String website;

}
