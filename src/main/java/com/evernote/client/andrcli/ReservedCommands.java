/*
 * Declares an empty final class in the command package, with no members.
 */
package com.evernote.client.andrcli;

public final class ReservedCommands {
}
