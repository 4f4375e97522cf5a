/*
 * Empty public final class with no fields or methods.
 */
package com.evernote.hello;

public final class HelloPlaceholder {
}
