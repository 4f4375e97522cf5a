/*
 * A SyncSource that can also expunge through a NoteStoreClient, returning an int, and describe
 * itself as a String; describe may throw the same exceptions as load.
 */
package com.evernote.client.sync.engine;

import com.evernote.client.dao2.MediaStateException;
import com.evernote.client.dao.EntityFailureException;
import com.evernote.client.session.NoteStoreClient;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPathExpressionException;

public interface ExpungeSource extends SyncSource {
	int expunge(NoteStoreClient client);
    String describe() throws MediaStateException, EntityFailureException, ParserConfigurationException, XPathExpressionException;
    @Override
    void reset();
}
