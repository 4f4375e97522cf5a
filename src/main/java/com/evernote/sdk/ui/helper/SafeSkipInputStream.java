package com.evernote.sdk.ui.helper;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/** 
 * A custom implementation of InputStream objects. The {@code BitmapFactory.decodeStream}
 * method may be unsuccessful in skipping a valid number of bytes from a given
 * InputStream. 
 */
final class SafeSkipInputStream extends FilterInputStream {

    public SafeSkipInputStream(InputStream in) {
        super(in);
    }

    /**
     * Returns n unless the end of the stream comes first. For example, skip(100) where in.skip
     * returns 60 and then 0 reads one byte and asks again for 39.
     */
    @Override
    public final long skip(long n)
        throws IOException {
        long totalBytesSkipped;
        long bytesSkipped;
    
        for (totalBytesSkipped = 0; totalBytesSkipped < n; totalBytesSkipped += bytesSkipped) {
            bytesSkipped = in.skip(n - totalBytesSkipped);
            // A zero skip can mean a stalled stream or the end of the stream. One read() tells
            // them apart, and -1 stops with the count reached so far.
            if (bytesSkipped == 0L) {
                // skip made no progress: read one byte, stop at end of stream
                if (read() < 0) {
                    break;
                }
                bytesSkipped = 1L;
            }
        }

        return totalBytesSkipped;
    }
}
