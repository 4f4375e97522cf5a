/*
 * Global slot for one provider, set with setInstance and read with getInstance. The slot is a
 * plain static with no locking and is null until set. Each provider starts with an empty HashMap.
 */
package com.evernote.client.dao;

import com.evernote.client.session.LoginInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds the globally installed provider instance.
 */
public abstract class DaoProvider
{
	protected static DaoProvider instance = null;
	protected Map cache = null;

	public static void setInstance(DaoProvider daoProvider)
	{
		instance = daoProvider;
	}

	public static DaoProvider getInstance()
	{
		return (instance);
	}

	public DaoProvider()
	{
		cache = new HashMap();
	}

	public abstract void refresh(LoginInfo loginInfo);

	public abstract void clearSession(LoginInfo loginInfo);

	public abstract int countItems(LoginInfo loginInfo);
}
