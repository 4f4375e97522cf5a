package com.evernote.sdk.util;

import android.util.Base64;

/**
 * Base64 text without line breaks, as the connect service sends and expects it.
 */
public final class Base64Encoder {

    public static String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    public static byte[] decode(String text) {
        return Base64.decode(text, Base64.DEFAULT);
    }
}
