/*
 * Stand-in for the note service client library's struct type (the base of its data types whose
 * fields are described by a public static metaDataMap of field metadata).
 */
package com.evernote.d;

public interface b_2 {
}
