/*
 * Declares an empty final class with no fields, methods or behavior.
 */
package com.evernote.client;

public final class EmptyClientHolder {
}
