/*
 * Extends the contact with a greeting, a thank-you text, a notebook and two flags, and carries the
 * notebook and both flags in the same app-data dto through overridden toDto and applyDto. Each
 * constructor runs the Contact setup first and then resets these extra fields, marking the owner
 * as supplied and true.
 */
package com.evernote.hello.contact;

import android.text.TextUtils;

import com.evernote.api.type.Note;

public class HelloContact extends Contact
{
	public HelloContact()
	{
		super();
        initializeHelloFields();
	}

	public HelloContact(Note note)
	{
		super(note);
        initializeHelloFields();
	}

    private void initializeHelloFields()
    {
        // Replaces the cleared owner state that Contact's initialize left, so every new instance
        // has isOwnerSet and getOwner true until setOwner changes them.
        setOwner(true);
        clearGreeting();
        clearThankYou();
        clearHelloNotebook();
        clearSendContactEmail();
        clearInviteFlag();
    }

	public final String getGreeting()
	{
		return this.greeting;
	}

	public final void setGreeting(String param)
	{
		this.greeting = param;
	}

	public final boolean hasGreeting()
	{
		return this.greeting != null;
	}

	private void clearGreeting()
	{
		this.greeting = null;
	}

	public final String getThankYou()
	{
		return this.thankYou;
	}

	public final void setThankYou(String param)
	{
		this.thankYou = param;
	}

	public final boolean hasThankYou()
	{
		return this.thankYou != null;
	}

	private void clearThankYou()
	{
		this.thankYou = null;
	}

	public final String getHelloNotebook()
	{
		return this.helloNotebook;
	}

	public final void setHelloNotebook(String param)
	{
		this.helloNotebook = param;
	}

	public final boolean hasHelloNotebook()
	{
		return this.helloNotebook != null;
	}

	private void clearHelloNotebook()
	{
		this.helloNotebook = null;
	}

	public final void setSendContactEmail(boolean param)
	{
		this.sendContactEmail = param;
		this.sendContactEmailSet = true;
	}

	public final boolean isSendContactEmail()
	{
		return this.sendContactEmail;
	}

	private void clearSendContactEmail()
	{
		this.sendContactEmail = false;
		this.sendContactEmailSet = false;
	}

	/**
	 * Private, so the invite flag changes only from the dto's addToAddressBook value in applyDto.
	 */
	private void setInviteFlag(boolean param)
	{
		this.inviteFlag = param;
		this.inviteFlagSet = true;
	}

	private boolean isInviteFlag()
	{
		return this.inviteFlag;
	}

	private void clearInviteFlag()
	{
		this.inviteFlag = false;
		this.inviteFlagSet = false;
	}

	@Override
	public final ApplicationData toDto()
	{
		// The notebook goes in only when set, so an absent notebook leaves notebookGuid untouched;
		// both flags always go in, false when cleared.
		ApplicationData ret = super.toDto();
        if (hasHelloNotebook())
            ret.notebookGuid = getHelloNotebook();
		ret.syncContacts = isSendContactEmail();
		ret.addToAddressBook = isInviteFlag();
		return ret;
	}

	@Override
	protected final void applyDto(ApplicationData dto)
	{
		// Base fields are applied first; an empty or null notebookGuid keeps the current notebook,
		// while both flags are always overwritten.
		super.applyDto(dto);
		if (!TextUtils.isEmpty(dto.notebookGuid))
			setHelloNotebook(dto.notebookGuid);
		setSendContactEmail(dto.syncContacts);
		setInviteFlag(dto.addToAddressBook);
	}

    @Override
    public String toString()
	{
		return describe("");
	}

	@Override
	protected final String describe(String indent)
	{
	    // Appends four lines with the same indent; greeting and thank-you exist only here and in
	    // their accessors, not in the dto.
	    StringBuilder sb = new StringBuilder(super.describe(indent));
		sb.append(String.format("%sGreeting             : \"%s\"\n", indent, greeting));
		sb.append(String.format("%sThank You            : \"%s\"\n", indent, thankYou));
		sb.append(String.format("%sHello Notebook       : \"%s\"\n", indent, helloNotebook));
		sb.append(String.format("%sSend Contact email   : \"%b\"\n", indent, sendContactEmail));
		return sb.toString();
	}

	private boolean inviteFlag;
	private boolean inviteFlagSet;
	private String greeting;
	private String helloNotebook;
	private boolean sendContactEmail;
	private boolean sendContactEmailSet;
	private String thankYou;

}
