/*
 * Extends SyncSource with describe, which returns a String and throws the same exceptions as load,
 * and restore, which takes a NoteStoreClient. restore may also throw I/O, digest-algorithm, SQL
 * and SAX parsing exceptions, and reset is redeclared unchanged.
 */
package com.evernote.client.sync.engine;

import com.evernote.client.dao.EntityFailureException;
import com.evernote.client.dao2.MediaStateException;
import com.evernote.client.session.NoteStoreClient;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.sql.SQLException;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPathExpressionException;

import org.xml.sax.SAXException;

public interface SyncState extends SyncSource {
    String describe() throws MediaStateException, EntityFailureException, ParserConfigurationException, XPathExpressionException;

    void restore(NoteStoreClient client)
            throws EntityFailureException, IOException, NoSuchAlgorithmException, SQLException, ParserConfigurationException, XPathExpressionException, SAXException;

    @Override
    void reset();
}
