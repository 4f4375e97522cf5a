/*
 * Stand-in for the note service client library's enum value metadata: the enum's class.
 */
package com.evernote.d.a;

public class a_2 extends c {
    public final Class a;

    public a_2(byte type, Class enumClass) {
        super(type);
        a = enumClass;
    }
}
