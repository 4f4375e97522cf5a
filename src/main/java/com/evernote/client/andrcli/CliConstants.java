/*
 * Declares a final class that currently has no fields or methods.
 */
package com.evernote.client.andrcli;

public final class CliConstants {
}
