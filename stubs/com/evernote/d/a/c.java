/*
 * Stand-in for the note service client library's struct field value metadata: the value's type
 * code (2 bool, 8 int, 10 long, 11 string, 12 struct, 16 enum).
 */
package com.evernote.d.a;

public class c {
    public final byte b;

    public c(byte type) {
        b = type;
    }

    public boolean a() {
        return b == 12;
    }
}
