/*
 * Unchecked, package-private exception that ByteCodec.md5 throws when MD5 is unavailable.
 */
package com.evernote.codec;

final class CodecException extends RuntimeException {
    public CodecException(String detailMessage, Throwable cause) {
        super(detailMessage, cause);
    }
}
