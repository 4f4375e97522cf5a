package com.evernote.client.dao;

/**
 * Carries no message and no fields; only its type tells callers what happened.
 */
public final class StorageException extends Exception
{
}
