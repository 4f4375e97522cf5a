/*
 * Minimal contract for a sync data source: load produces an Object and may throw the listed media,
 * entity and XML exceptions, while reset returns nothing.
 */
package com.evernote.client.sync.engine;

import com.evernote.client.dao2.MediaStateException;
import com.evernote.client.dao.EntityFailureException;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPathExpressionException;

public interface SyncSource {
    Object load() throws MediaStateException, EntityFailureException, ParserConfigurationException, XPathExpressionException;
    void reset();
}
