/*
 * Keeps one global data-source factory. A subclass constructor succeeds only once while this class
 * stays loaded, install() publishes that object, and createDao forwards each session to its
 * buildDao. createDao throws until install has been called.
 */
package com.evernote.client.dao;

import com.evernote.client.session.LoginInfo;

/**
 * Singleton factory for data sources.
 */
public abstract class DaoFactory
{
	private static volatile boolean installed = false;
	private static volatile DaoFactory instance = null;

	/**
	 * Installs this factory as the singleton instance.
	 */
	public final synchronized void install()
	{
		// A second install throws, even when it is called again on the same object.
		if (instance != null) {
			throw (new IllegalStateException("Instance already " +
					"exists for singleton"));
		}
		instance = this;
	}

	@Override
	public Object clone()
		throws CloneNotSupportedException
	{
		throw (new CloneNotSupportedException());
	}

	protected DaoFactory()
	{
		// Locking on the class object makes the check and set of installed one atomic step, so a
		// second subclass instance fails even if it is built concurrently.
		synchronized(DaoFactory.class) {
			if (installed) {
				throw (new IllegalStateException("ClientDaoFactory " +
						"is singleton"));
			}
			installed = true;
		}
	}

	public static BaseDataSource createDao(LoginInfo session)
	{
		BaseDataSource content = null;

		if (instance == null) {
			throw (new IllegalStateException("Factory instance not " +
					"installed"));
		}

		content = instance.buildDao(session);
		return (content);
	}

	/**
	 * Creates the data source for a session.
	 */
	protected abstract BaseDataSource buildDao(LoginInfo session);
}
