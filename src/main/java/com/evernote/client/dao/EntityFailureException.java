package com.evernote.client.dao;

/**
 * Thrown when an attempt to handle or procure a local entity fails.
 */
public final class EntityFailureException extends Exception
{
	private String entity = null;
	private String value = null;

	/**
	 * Creates a data source exception with a type and reason.
	 *
	 * @param entity The entity
	 * @param value The value
	 */
	public EntityFailureException(String entity, String value)
	{
		// Unlike EntityValueException, this class has no getters, so the entity and value are
		// available only through the message.
		super("Entity: " + entity + ", value: " + value);
		this.entity = entity;
		this.value = value;
	}
}
