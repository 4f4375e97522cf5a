/*
 * Builds one XmlPullParserFactory, non-validating and namespace-unaware, and hands out a new
 * parser from it on each newPullParser call.
 */
package com.evernote.hello.xmlparse;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public final class PullParserHolder {
    private XmlPullParserFactory factory;

    public PullParserHolder() throws IOException {
        try {
            this.factory = XmlPullParserFactory.newInstance();
            factory.setValidating(false);
            factory.setNamespaceAware(false);
            // Turns off document type declaration processing and requests the relaxed feature,
            // which lets the parser accept markup that is not well-formed XML.
            factory.setFeature("http://xmlpull.org/v1/doc/features.html#process-docdecl", false);
            factory.setFeature("http://xmlpull.org/v1/doc/features.html#relaxed", true);
        } catch (XmlPullParserException e) {
            throw new IOException(e.toString());
        }
    }

    public final XmlPullParser newPullParser() throws XmlPullParserException {
        return this.factory.newPullParser();
    }
}
