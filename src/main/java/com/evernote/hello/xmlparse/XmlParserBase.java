/*
 * Gives each parser subclass instance its own PullParserHolder, created by the public constructor,
 * whose setup errors propagate as IOException.
 */
package com.evernote.hello.xmlparse;

import java.io.IOException;

public class XmlParserBase {
    protected final PullParserHolder parserHolder;

    public XmlParserBase() throws IOException {
        this(new PullParserHolder());
    }

    private XmlParserBase(PullParserHolder holder) {
        parserHolder = holder;
    }

}
