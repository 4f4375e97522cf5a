/*
 * Edits a note file in place. It reads the last 30 bytes, finds the closing en-note tag there,
 * writes the new text at the tag's offset and then rewrites the tag and the bytes after it. It
 * returns false with a printed reason when the file is too short or the tag is not in that tail.
 */
package com.evernote.client.andrcli;

import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.io.RandomAccessFile;

/**
 * Inserts text just before the closing en-note tag at the end of a note file.
 */
public final class EnNoteAppender {


    public static final boolean appendToNote(PrintStream out, File f, String text)
        throws IOException
    {
        final RandomAccessFile raf = new RandomAccessFile(f, "rw");

        try {
            final long len = raf.length();
            // Files under 30 bytes are refused even if they contain the tag.
            if (len < 30) {
                out.printf("Length(%d) is too small to search for append location\n", len);
                return false;

            }

            final long startAt = len - 30;
            raf.seek(startAt);
            final byte[] tail = new byte[30];
            raf.readFully(tail);
            // ISO-8859-1 maps each byte to one char, so a char index in tailStr equals a byte
            // offset in the tail.
            final String tailStr = new String(tail, "ISO-8859-1");

            final int pos = tailStr.indexOf("</en-note>");
            if (pos < 0) {
                out.printf("Did not find </en-note> in(%s)\n", pos);
                return false;

            }

            final String firstHalf = tailStr.substring(0, pos);
            final String lastHalf = tailStr.substring(pos);

            // Example: a 100-byte file gives startAt 70; with the tag at index 12, the text goes
            // in at byte 82 and the 18 tail bytes from the tag onward follow it.
            final long appendOffset = startAt + firstHalf.getBytes("ISO-8859-1").length;
            out.printf("Offset for append found at %d\n", appendOffset);

            raf.seek(appendOffset);
            // The text is encoded with the platform default charset, unlike the tail.
            raf.write(text.getBytes());
            raf.write(lastHalf.getBytes("ISO-8859-1"));
        }
        finally {
            raf.close();
        }

        return true;
    }


}
