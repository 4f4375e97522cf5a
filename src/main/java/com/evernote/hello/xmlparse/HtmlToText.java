/*
 * Turns HTML-like markup into plain text using a pull parser from the inherited holder. Text goes
 * into a StringBuilder. A pending separator string gathers line breaks from br, div and p tags and
 * is flushed just before the next non-whitespace text. Content inside pre is copied verbatim,
 * content inside en-crypt is skipped, and parser errors surface as IOException.
 */
package com.evernote.hello.xmlparse;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public final class HtmlToText extends XmlParserBase {

    public HtmlToText() throws IOException {
        super();
    }

    public final CharSequence toText(String text) throws IOException {
        StringReader reader = new StringReader(text);
        CharSequence result = extractText(reader);
        return result;
    }

    private CharSequence extractText(Reader r) throws IOException {
        try {
            // A fresh parser is made for each call, so no parser state carries over between
            // conversions.
            XmlPullParser p = this.parserHolder.newPullParser();

            p.setInput(r);
            // Maps the nbsp entity to a non-breaking space, since no document type declaration is
            // processed to define it.
            p.defineEntityReplacementText("nbsp", "\u00a0");

            StringBuilder builder = new StringBuilder();
            String emptyLineIndicator = "";

            boolean insidePre = false;
            int eventType = p.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                  case XmlPullParser.START_TAG:
                      String currentTagStart = p.getName();
                      String lowerCaseTagStart = currentTagStart.toLowerCase();
                      // For en-crypt, nextText consumes the inner text and leaves the parser on
                      // the closing tag. The p.next() below then moves past that tag, so it never
                      // reaches END_TAG handling.
                      if ("pre".equals(lowerCaseTagStart)) {
                          insidePre = true;
                      } else if ("en-crypt".equalsIgnoreCase(lowerCaseTagStart)) {
                          // Skip the content of encrypted blocks
                          p.nextText();
                      } else {
                          emptyLineIndicator = appendLineBreak(lowerCaseTagStart, builder, emptyLineIndicator);
                      }
                      break;
                  case XmlPullParser.END_TAG:
                      String currentTagEnd = p.getName();
                      if ("pre".equals(currentTagEnd.toLowerCase())) {
                          insidePre = false;
                      } else {
                          emptyLineIndicator = appendBlockBreak(currentTagEnd, emptyLineIndicator);
                      }
                      break;
                  case XmlPullParser.TEXT:
                      String text = p.getText();
                      // Text inside pre keeps its whitespace and does not flush the pending
                      // breaks, which wait for the next normal text.
                      if (insidePre) {
                          builder.append(text);
                      } else if (text.length() > 0) {
                          if (!p.isWhitespace()) {
                              builder.append(emptyLineIndicator);
                              // Each whitespace character becomes one space and runs are not
                              // collapsed, so a newline followed by a tab gives two spaces.
                              builder.append(text.replaceAll("\\s", " "));
                              emptyLineIndicator = "";
                          }
                      }
                      break;
                }
                eventType = p.next();
            }
            return builder;
        } catch (XmlPullParserException e) {
            throw new IOException("Parsing value:" + e.getMessage());
        }
    }

    /**
     * Each br adds another newline, so two br tags in a row give two. A div sets one newline only
     * when none is pending and text already exists. A p sets one even at the start, so <p>a</p>
     * yields a leading newline before a.
     */
    private static String appendLineBreak(String currentTagStart, StringBuilder builder,
                                          String emptyLineIndicator) {
        String tagName = currentTagStart.toLowerCase();
        if ("br".equals(tagName)) {
            emptyLineIndicator += "\n";
        } else if ("div".equals(tagName)) {
            if (emptyLineIndicator.length() == 0 && builder.length() > 0) {
                emptyLineIndicator = "\n";
            }
        } else if ("p".equals(tagName)) {
            if (emptyLineIndicator.length() <= 0) {
                emptyLineIndicator += "\n";
            }
        }
        return emptyLineIndicator;
    }

    /**
     * A closing div or p adds a single newline only when nothing is pending, so breaks never stack
     * here.
     */
    private static String appendBlockBreak(String currentTagEnd,
                                           String emptyLineIndicator) {
        String tagName = currentTagEnd.toLowerCase();
        if ("div".equals(tagName)) {
            if (emptyLineIndicator.length() == 0) {
                emptyLineIndicator = "\n";
            }
        } else if ("p".equals(tagName)) {
            if (emptyLineIndicator.length() <= 0) {
                emptyLineIndicator = "\n";
            }
        }
        return emptyLineIndicator;
    }
}
