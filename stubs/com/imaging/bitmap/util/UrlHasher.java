// Stands in for com.imaging.bitmap.util.UrlHasher (an image helper library that can't be had):
// turns a URL into a file-name-safe key, the hex MD5 of its bytes.
package com.imaging.bitmap.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class UrlHasher {

    public static String hash(byte[] data) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
