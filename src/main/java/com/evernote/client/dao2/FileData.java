/*
 * Keeps a resource's hash and size from construction but leaves the body in its file, reading the
 * whole file afresh on each getBody call.
 */
package com.evernote.client.dao2;

import com.evernote.api.type.ResourceData;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Resource data whose body stays in its local file until it is read.
 */
final class FileData extends ResourceData {
    private final File file;

    FileData(byte[] bodyHash, File file) {
        setBodyHash(bodyHash);
        // The size is the file's length now; getBody later reads whatever length the file has
        // then.
        setSize((int) file.length());
        this.file = file;
    }

    @Override
    public byte[] getBody() {
        try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
            byte[] body = new byte[(int) in.length()];
            in.readFully(body);
            return body;
        } catch (IOException e) {
            // A missing or unreadable file becomes an unchecked IllegalStateException naming the
            // file.
            throw new IllegalStateException("Unreadable resource file " + file, e);
        }
    }

    @Override
    public boolean hasBody() {
        return file.exists();
    }
}
