/*
 * Static helpers convert between bytes and text: hex encoding and decoding, UTF-8 encoding and
 * decoding of strings, and MD5 digests. md5Utf8 passes encodeUtf8's output to md5, and toHex can
 * render the resulting 16-byte digest as 32 lower-case hex characters. Each method works only on
 * its arguments. When no MD5 provider is available, md5 reports it as the unchecked
 * CodecException.
 */
package com.evernote.codec;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.concurrent.ConcurrentHashMap;

public final class ByteCodec {
    public static final Charset UTF8 = Charset.forName("UTF-8");
    public static final Charset DEFAULT_CHARSET;
    private static final ConcurrentHashMap cache;
    private static final char[] HEX_DIGITS = new char[]{'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};

    static {
        DEFAULT_CHARSET = UTF8;
        cache = new ConcurrentHashMap();
    }

    public static String toHex(byte[] inp) {
        return bytesToHex(inp);
    }

    // Lower-case hex, two digits per byte.
    private static String bytesToHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte value : bytes) {
            // Masking with 255 turns the signed byte into 0..255, so byte -1 becomes 255 and
            // prints as ff rather than as a negative number.
            int i = value & 255;
            // Values below 16 get a leading zero so that every byte takes exactly two characters;
            // for example, 10 becomes 0a.
            if (i < 16) {
                sb.append('0');
            }
            sb.append(Integer.toHexString(i));
        }
        return sb.toString();
    }

    /**
     * Reads two characters per byte. Integer division halves the length, so an odd trailing
     * character is dropped, and a non-hex pair makes parseInt throw NumberFormatException. For
     * example, 0aff gives {10, -1}, because ff is cast from 255 to -1.
     */
    public static byte[] fromHex(String str) {
        byte[] b = new byte[(str.length() / 2)];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) Integer.parseInt(str.substring(i * 2, (i * 2) + 2), 16);
        }
        return b;
    }

    private static byte[] encodeUtf8(String str) {
        return encodeString(str, DEFAULT_CHARSET);
    }

    private static byte[] encodeString(String str, Charset charset) {
        // A null string gives null, so the UTF-8 helpers pass null through.
        if (str == null) {
            return null;
        }
        ByteBuffer bbuf = charset.encode(str);
        // The encoded buffer can be larger than its content, so only the remaining bytes are
        // copied out.
        byte[] bytes = new byte[bbuf.remaining()];
        bbuf.get(bytes, 0, bytes.length);
        return bytes;
    }

    public static String decodeUtf8(byte[] bytes) {
        return decodeString(bytes, DEFAULT_CHARSET);
    }

    private static String decodeString(byte[] bytes, Charset charset) {
        if (bytes == null) {
            return null;
        }
        // Charset.decode replaces malformed bytes with the replacement character instead of
        // throwing.
        return charset.decode(ByteBuffer.wrap(bytes)).toString();
    }

    public static byte[] md5(byte[] bytes) {
        // A new MessageDigest is fetched on each call, so no digest state is shared between calls.
        // The checked lookup failure is rethrown as an unchecked exception.
        try {
            return MessageDigest.getInstance("MD5").digest(bytes);
        } catch (NoSuchAlgorithmException nsae) {
            throw new CodecException("MD5 not supported", nsae);
        }
    }

    public static byte[] md5Utf8(String str) {
        return md5(encodeUtf8(str));
    }
}
