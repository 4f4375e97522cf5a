/*
 * SAX handler that collects the text of every element whose local name is "name", in document
 * order. startDocument creates the list and buffer, so getNames returns null until a parse has
 * begun. Text may arrive across several characters calls, so it is appended while inside a name
 * element. It is flushed into the list and cleared when that element ends.
 */
package com.evernote.hello.contactsearch;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

final class NameXmlHandler extends DefaultHandler {

  private boolean inName;
  private ArrayList names;
  private StringBuilder text;
  final LinkedInContactSearch owner;

  NameXmlHandler(LinkedInContactSearch owner) {
    this.owner = owner;
  }

  @Override
  public final void characters(final char[] ch, final int start, final int length) {
    if (this.inName == true) {
      this.text.append(ch, start, length);
    }
  }

  @Override
  public final void endDocument() {
  }

  @Override
  public final void endElement(final String uri, final String localName, final String qName) {
    if (localName.equals("name")) {
      this.inName = false;
      this.names.add(this.text.toString());
      this.text.delete(0, this.text.length());
    }
  }

  public final List getNames() {
    return this.names;
  }

  @Override
  public final void startDocument() {
    this.text = new StringBuilder();
    this.names = new ArrayList<String>();
  }

  @Override
  public final void startElement(final String uri, final String localName, final String qName,
      final Attributes attributes) {
    if (localName.equals("name")) {
      this.inName = true;
    }

  }
}
