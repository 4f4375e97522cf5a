/*
 * Wraps an XmlPullParserFactory set up for the update check: non-validating, not namespace aware,
 * with DOCDECL processing off and relaxed parsing on. A failed setup is logged and rethrown as
 * IOException, which the checker's constructor passes on through its throws Exception clause. Each
 * newParser call returns a new parser from the shared factory.
 */
package com.evernote.common.util;

import android.util.Log;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public final class AutoUpdateParserFactory {
    private XmlPullParserFactory factory = null;
    final AutoUpdateChecker owner;

    public AutoUpdateParserFactory(AutoUpdateChecker owner) throws IOException {
        super();
        
        this.owner = owner;
        
        try {
            factory = XmlPullParserFactory.newInstance();
            
            // Set feature
            factory.setValidating( false );
            factory.setNamespaceAware(false);
            
            factory.setFeature("http://xmlpull.org/v1/doc/features.html#process-docdecl", false);
            factory.setFeature("http://xmlpull.org/v1/doc/features.html#relaxed", true);
        }
        catch (XmlPullParserException ex) {
            Log.w( AutoUpdateChecker.LOGTAG, "Failed to construct parser.", ex );
            throw new IOException(ex.toString());
        }
    }
    
    public final XmlPullParser newParser() throws XmlPullParserException {
        return factory.newPullParser();
    }
}
