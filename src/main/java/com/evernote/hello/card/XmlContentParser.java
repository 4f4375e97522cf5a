package com.evernote.hello.card;

import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Reads a card note's content into a DOM and picks its marked fields out with XPath.
 */
public final class XmlContentParser {

  private final XPath xpath = XPathFactory.newInstance().newXPath();
  private final DocumentBuilder builder;

  public XmlContentParser() throws ParserConfigurationException {
    builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
    // The note's DOCTYPE names a remote DTD; it is never fetched.
    builder.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));
  }

  public final XPathExpression compile(String expression) throws XPathExpressionException {
    return xpath.compile(expression);
  }

  /**
   * The expression's text, or null when it matches nothing or only blank text.
   */
  public static String evaluateText(XPathExpression expression, Document document) throws XPathExpressionException {
    String text = expression.evaluate(document);
    return TextUtils.isEmpty(text) || text.trim().length() == 0 ? null : text.trim();
  }

  /**
   * One value for each matching element that has text; kind names the field in the log.
   */
  public final List<ContextValue> extractItems(String kind, XPathExpression expression, Document document)
      throws XPathExpressionException {
    List<ContextValue> items = new ArrayList<ContextValue>();
    NodeList nodes = (NodeList) expression.evaluate(document, XPathConstants.NODESET);
    for (int i = 0; i < nodes.getLength(); i++) {
      String text = nodes.item(i).getTextContent().trim();
      if (text.length() > 0) {
        items.add(new ContextValue(text));
      }
    }
    android.util.Log.d("XmlContentParser", items.size() + " " + kind + " items");
    return items;
  }

  public final Document parseFile(String path) throws IOException, SAXException {
    return builder.parse(new File(path));
  }

  /**
   * Writes content that came as text to a temporary file, so it is read the way a stored note is.
   * Returns the file's path.
   */
  public final String normalize(String content) throws IOException {
    File file = File.createTempFile("card", ".xml");
    file.deleteOnExit();
    FileOutputStream out = new FileOutputStream(file);
    try {
      out.write(content.getBytes("UTF-8"));
    } finally {
      out.close();
    }
    return file.getPath();
  }

  public static String escapeHtml(String text) {
    return TextUtils.htmlEncode(text);
  }
}
