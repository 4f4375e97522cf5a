/*
 * Stand-in for the note service client library's struct field metadata: a field's name, its
 * requirement flag and the metadata of its value.
 */
package com.evernote.d.a;

public class b_2 {
    public final String a;
    public final byte b;
    public final c c;

    public b_2(String name, byte requirement, c valueMetaData) {
        a = name;
        b = requirement;
        c = valueMetaData;
    }
}
