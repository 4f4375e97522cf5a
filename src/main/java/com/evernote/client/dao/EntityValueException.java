package com.evernote.client.dao;

/**
 * Thrown when an invalid value for an entity is detected.
 */
public final class EntityValueException extends Exception
{
	private String entity = null;
	private String value = null;

	/**
	 * Creates an exception with an entity and value.
	 * @param entity The entity
	 * @param value The value
	 */
	public EntityValueException(String entity, String value)
	{
		// The message embeds both fields, so the entity and value appear in logs even when the
		// getters are never called.
		super("Entity: " + entity + ", value: " + value);
		this.entity = entity;
		this.value = value;
	}

	public final String getEntity()
	{
		return (entity);
	}

	public final String getValue()
	{
		return (value);
	}
}
