package com.evernote.client.dao2;

import com.evernote.client.network.DigestWriter;

import java.io.IOException;

/**
 * Writes the dirty content of a note straight into a writer.
 */
public interface ContentWriter {

    /**
     * Write the dirty content of the given note to the given stream.
     *
     * @param note containing dirty content.
     * @param output stream to write dirty content to.
     */
    void writeContent(ClientNote note, DigestWriter output) throws IOException;
}
