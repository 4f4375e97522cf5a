/*
 * Stand-in for the note service client library's enum type (the base of its enum data types).
 */
package com.evernote.d;

public interface e {
}
