package com.evernote.client.sync.engine;

import com.evernote.client.dao2.MediaStateException;
import com.evernote.client.dao.EntityFailureException;
import com.evernote.client.session.NoteStoreClient;

import java.sql.SQLException;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPathExpressionException;

/**
 * A SyncSource whose update returns an int and may throw com.evernote.thrift.EvernoteServiceException or SQLException. lastUsn
 * is a long.
 */
public interface UpdateSource extends SyncSource {
    long lastUsn();
	int update(NoteStoreClient client) throws MediaStateException, EntityFailureException, com.evernote.thrift.EvernoteServiceException, SQLException;
    @Override
    Object load() throws MediaStateException, EntityFailureException, ParserConfigurationException, XPathExpressionException;
    @Override
    void reset();
}
