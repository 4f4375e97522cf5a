/*
 * Reads a greeting note into a HelloContact. The constructor compiles one XPath per styled field
 * through the shared XmlContentParser, and parse turns the note text into a DOM. fillGreeting then
 * sets the name, note, greeting, thank-you and work fields and appends typed AttachmentItems for
 * emails, phones, twitter and the other services. It uses ContactParser's type codes and item
 * order but reads only the fields a greeting carries, and it takes linkedin and facebook from the
 * link's href.
 */
package com.evernote.hello.card;

import android.text.TextUtils;

import com.evernote.hello.contact.AttachmentItem;
import com.evernote.hello.contact.HelloContact;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;

import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

public final class GreetingParser {

  private XmlContentParser parser;
  private XPathExpression givenName;
  private XPathExpression familyName;
  private XPathExpression note;
  /**
   * These select the href attribute of an a child inside the styled element. ContactParser reads
   * the element itself instead, so here the stored value is the link target.
   */
  private XPathExpression facebookHref;
  private XPathExpression linkedInHref;

  private XPathExpression greeting;
  private XPathExpression thankYou;


  private XPathExpression emailXPath;
  private XPathExpression phoneXPath;
  private XPathExpression twitterXPath;

  private XPathExpression phoneticGivenName;
  private XPathExpression phoneticFamilyName;

  private XPathExpression contactTitle;
  private XPathExpression contactOrg;
  private XPathExpression contactUrl;

  private XPathExpression mixi;
  private XPathExpression weibo;
  private XPathExpression renren;
  private XPathExpression weixin;
  private XPathExpression vk;

  /**
   * Compiling up front means a bad expression fails here with XPathExpressionException, not during
   * fillGreeting.
   */
  public GreetingParser(XmlContentParser parser) throws XPathExpressionException {
    super();
    this.parser = parser;
    givenName = this.parser.compile("//*[@style=\"x-evernote:given-name\"]/text()");
    familyName = this.parser.compile("//*[@style=\"x-evernote:family-name\"]/text()");
    note = this.parser.compile("//*[@style=\"x-evernote:note\"]/text()");
    facebookHref = this.parser.compile("//*[@style=\"x-evernote:facebook\"]/a/@href");
    linkedInHref = this.parser.compile("//*[@style=\"x-evernote:linkedin\"]/a/@href");

    greeting = this.parser.compile("//*[@style=\"x-evernote:greeting\"]/text()");
    thankYou = this.parser.compile("//*[@style=\"x-evernote:thank-you\"]/text()");

    emailXPath = this.parser.compile("//*[@style=\"x-evernote:email\"]");
    phoneXPath = this.parser.compile("//*[@style=\"x-evernote:phone\"]");
    twitterXPath = this.parser.compile("//*[@style=\"x-evernote:twitter\"]");
    phoneticGivenName = this.parser.compile("//*[@style=\"x-evernote:phonetic-given-name\"]/text()");
    phoneticFamilyName = this.parser.compile("//*[@style=\"x-evernote:phonetic-family-name\"]/text()");


    contactTitle = this.parser.compile("//*[@style=\"x-evernote:contact-title\"]/text()");
    contactOrg = this.parser.compile("//*[@style=\"x-evernote:contact-org\"]/text()");
    contactUrl = this.parser.compile("//*[@style=\"x-evernote:contact-url\"]/text()");

    mixi = this.parser.compile("//*[@style=\"x-evernote:mixi\"]");
    weibo = this.parser.compile("//*[@style=\"x-evernote:weibo\"]");
    renren = this.parser.compile("//*[@style=\"x-evernote:renren\"]");
    weixin = this.parser.compile("//*[@style=\"x-evernote:weixin\"]");
    vk = this.parser.compile("//*[@style=\"x-evernote:vk\"]");

  }

  /**
   * Public, so a caller that already holds a parsed Document can fill a greeting without calling
   * parse. Text fields are set first. Items are then appended in order: emails as type 0, phones
   * as 1, twitters as 2, then at most one each of codes 4 to 10.
   */
  public final void fillGreeting(Document parsedContent, HelloContact greeting)
      throws XPathExpressionException {
    greeting.setGivenName(XmlContentParser.evaluateText(givenName, parsedContent));
    greeting.setFamilyName(XmlContentParser.evaluateText(familyName, parsedContent));
    greeting.setNote(XmlContentParser.evaluateText(note, parsedContent));
    // this.greeting is the compiled expression; the parameter named greeting shadows that field.
    greeting.setGreeting(XmlContentParser.evaluateText(this.greeting, parsedContent));
    greeting.setThankYou(XmlContentParser.evaluateText(thankYou, parsedContent));


    greeting.setPhoneticGivenName(XmlContentParser.evaluateText(phoneticGivenName, parsedContent));
    greeting.setPhoneticFamilyName(XmlContentParser.evaluateText(phoneticFamilyName, parsedContent));

    greeting.setContactTitle(XmlContentParser.evaluateText(contactTitle, parsedContent));
    greeting.setContactOrganization(XmlContentParser.evaluateText(contactOrg, parsedContent));
    // The contact-url text goes to the nickname field, as it does in ContactParser.
    greeting.setNickname(XmlContentParser.evaluateText(contactUrl, parsedContent));

    // Each match from extractItems becomes one item, so several email blocks give several type 0
    // items.
    List<ContextValue> resources = parser.extractItems("email", emailXPath, parsedContent);
    Iterator iterator = resources.iterator();
    while (iterator.hasNext()) {
      ContextValue contextValue = (ContextValue) iterator.next();
      AttachmentItem contactResource = new AttachmentItem();
      contactResource.setType(0);
      contactResource.setValue(contextValue.getValue());
      greeting.addResource(contactResource);
    }

    List<ContextValue> phoneResources = parser.extractItems("phone", phoneXPath, parsedContent);
    iterator = phoneResources.iterator();
    while (iterator.hasNext()) {
      ContextValue contextValue = (ContextValue) iterator.next();
      AttachmentItem contactResource = new AttachmentItem();
      contactResource.setType(1);
      contactResource.setValue(contextValue.getValue());
      greeting.addResource(contactResource);
    }

    List<ContextValue> twitterResources = parser.extractItems("twitter", twitterXPath, parsedContent);
    iterator = twitterResources.iterator();
    while (iterator.hasNext()) {
      ContextValue contextValue = (ContextValue) iterator.next();
      AttachmentItem contactResource = new AttachmentItem();
      contactResource.setType(2);
      contactResource.setValue(contextValue.getValue());
      greeting.addResource(contactResource);
    }

    fillGreetingItem(greeting, parsedContent, linkedInHref, 4);
    fillGreetingItem(greeting, parsedContent, facebookHref, 5);


    fillGreetingItem(greeting, parsedContent, mixi, 6);
    fillGreetingItem(greeting, parsedContent, weibo, 7);
    fillGreetingItem(greeting, parsedContent, renren, 8);
    fillGreetingItem(greeting, parsedContent, weixin, 9);
    fillGreetingItem(greeting, parsedContent, vk, 10);

  }

  /**
   * Reads one value per service. A null or empty result adds no item.
   */
  private void fillGreetingItem(HelloContact greeting, Document toPage, XPathExpression factory, int itemType) throws XPathExpressionException {
    String find = parser.evaluateText(factory, toPage);
    if (!TextUtils.isEmpty(find)) {
      AttachmentItem item = new AttachmentItem();
      item.setType(itemType);
      item.setValue(find);
      greeting.addResource(item);
    }
  }

  /**
   * The shared parser parses the note string, and the result fills the given HelloContact in
   * place. Parse failures surface as IOException or SAXException.
   */
  public final void parse(String note, HelloContact contact) throws IOException,
      XPathExpressionException, SAXException {
    fillGreeting(parser.parseFile(note), contact);
  }
}
