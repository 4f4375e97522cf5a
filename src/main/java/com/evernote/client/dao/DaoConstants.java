/*
 * Empty final class that declares no constants or other members.
 */
package com.evernote.client.dao;

public final class DaoConstants
{
}
