/*
 * Stand-in for the note service client library's struct value metadata: the struct's class.
 */
package com.evernote.d.a;

public class g extends c {
    public final Class a;

    public g(byte type, Class structClass) {
        super(type);
        a = structClass;
    }
}
