/*
 * Reads a contact card from note markup and writes one back. The constructor compiles one XPath
 * per styled field through the shared XmlContentParser. parse has that parser build a DOM from the
 * note text, and fillContact copies single text values into the Contact's setters and turns
 * repeated or social entries into typed AttachmentItems. writeContent goes the other way: it
 * renders a Contact to HTML with ContactHtmlBuilder and writes it to the digest stream. The static
 * isAvatar and avatarHash pick out and fingerprint the profile image resource.
 */
package com.evernote.hello.card;

import android.text.TextUtils;

import com.evernote.codec.ByteCodec;
import com.evernote.api.type.Resource;
import com.evernote.api.type.ResourceAttributes;
import com.evernote.api.type.ResourceData;
import com.evernote.client.dao2.ClientNote;
import com.evernote.client.dao2.ContentWriter;
import com.evernote.client.network.DigestWriter;
import com.evernote.hello.contact.AttachmentItem;
import com.evernote.hello.contact.Contact;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;

import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

public class ContactParser implements ContentWriter {

  private static final String TAG = ContactParser.class.getSimpleName();

  private XmlContentParser parser;

  /**
   * Expressions ending in text() select the text of the element with the matching style. The
   * others select the element itself and are read either as a list through extractItems or as a
   * single value through evaluateText.
   */
  private XPathExpression displayAs;
  private XPathExpression givenName;
  private XPathExpression familyName;
  private XPathExpression note;
  private XPathExpression placeName;
  private XPathExpression placeAddress;
  private XPathExpression nameLanguage;
  private XPathExpression facebookXPath;
  private XPathExpression linkedInXPath;

  private XPathExpression emailXPath;
  private XPathExpression phoneXPath;
  private XPathExpression twitterXPath;
  private XPathExpression placeHref;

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
   * All expressions are compiled once here, so each parse reuses them. A malformed expression
   * fails as an XPathExpressionException from the constructor rather than at parse time.
   */
  public ContactParser(XmlContentParser parser) throws XPathExpressionException {
    super();
    this.parser = parser;
    displayAs = this.parser.compile("//*[@style=\"x-evernote:display-as\"]/text()");
    givenName = this.parser.compile("//*[@style=\"x-evernote:given-name\"]/text()");
    familyName = this.parser.compile("//*[@style=\"x-evernote:family-name\"]/text()");
    note = this.parser.compile("//*[@style=\"x-evernote:note\"]/text()");
    placeName = this.parser.compile("//*[@style=\"x-evernote:place-name\"]/text()");
    // Climbs three levels up from the place-name element and takes the href of an a child there,
    // so it depends on the exact nesting of the markup around the place name.
    placeHref = this.parser.compile("//*[@style=\"x-evernote:place-name\"]/../../../a/@href");
    placeAddress = this.parser.compile("//*[@style=\"x-evernote:place-address\"]/text()");
    nameLanguage = this.parser.compile("//*[@style=\"x-evernote:name-language\"]/text()");
    facebookXPath = this.parser.compile("//*[@style=\"x-evernote:facebook\"]");
    linkedInXPath = this.parser.compile("//*[@style=\"x-evernote:linkedin\"]");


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
   * Single-valued fields are set first, each to whatever evaluateText returns. Items are then
   * appended to the contact's resources in a fixed order: emails, phones and twitters, then
   * linkedin, facebook and the other services. The type code on each item is what
   * ContactItemGroups later switches on.
   */
  private void fillContact(Document parsedContent, Contact contact)
      throws XPathExpressionException {
    contact.setDisplayAs(XmlContentParser.evaluateText(displayAs, parsedContent));
    contact.setGivenName(XmlContentParser.evaluateText(givenName, parsedContent));
    contact.setFamilyName(XmlContentParser.evaluateText(familyName, parsedContent));
    contact.setNote(XmlContentParser.evaluateText(note, parsedContent));
    contact.setPlace(XmlContentParser.evaluateText(placeName, parsedContent));
    contact.setAddress(XmlContentParser.evaluateText(placeAddress, parsedContent));
    contact.setLanguage(XmlContentParser.evaluateText(nameLanguage, parsedContent));
    contact.setGooglePlaceUrl(XmlContentParser.evaluateText(placeHref, parsedContent));
    contact.setPhoneticGivenName(XmlContentParser.evaluateText(phoneticGivenName, parsedContent));
    contact.setPhoneticFamilyName(XmlContentParser.evaluateText(phoneticFamilyName, parsedContent));

    contact.setContactTitle(XmlContentParser.evaluateText(contactTitle, parsedContent));
    contact.setContactOrganization(XmlContentParser.evaluateText(contactOrg, parsedContent));
    // The contact-url text is stored as the nickname, and EmailTemplateBuilder reads it back from
    // there to build the URL link.
    contact.setNickname(XmlContentParser.evaluateText(contactUrl, parsedContent));

    // extractItems can return several matches, so a card with two email blocks yields two type 0
    // items.
    List<ContextValue> resources = parser.extractItems("email", emailXPath, parsedContent);
    Iterator iterator = resources.iterator();
    while (iterator.hasNext()) {
      ContextValue contextValue = (ContextValue) iterator.next();
      AttachmentItem contactResource = new AttachmentItem();
      contactResource.setType(0);
      contactResource.setValue(contextValue.getValue());
      contact.addResource(contactResource);
    }

    List<ContextValue> phoneResources = parser.extractItems("phone", phoneXPath, parsedContent);
    iterator = phoneResources.iterator();
    while (iterator.hasNext()) {
      ContextValue contextValue = (ContextValue) iterator.next();
      AttachmentItem contactResource = new AttachmentItem();
      contactResource.setType(1);
      contactResource.setValue(contextValue.getValue());
      contact.addResource(contactResource);
    }

    List<ContextValue> twitterResources = parser.extractItems("twitter", twitterXPath, parsedContent);
    iterator = twitterResources.iterator();
    while (iterator.hasNext()) {
      ContextValue contextValue = (ContextValue) iterator.next();
      AttachmentItem contactResource = new AttachmentItem();
      contactResource.setType(2);
      contactResource.setValue(contextValue.getValue());
      contact.addResource(contactResource);
    }

    // fillContactItem supplies codes 4 to 10, adding at most one item per service.
    fillContactItem(contact, parsedContent, linkedInXPath, 4);
    fillContactItem(contact, parsedContent, facebookXPath, 5);

    fillContactItem(contact, parsedContent, mixi, 6);
    fillContactItem(contact, parsedContent, weibo, 7);
    fillContactItem(contact, parsedContent, renren, 8);
    fillContactItem(contact, parsedContent, weixin, 9);
    fillContactItem(contact, parsedContent, vk, 10);

  }

  /**
   * Evaluates one value rather than a list, so only one entry per service is read. A null or empty
   * result adds nothing.
   */
  private void fillContactItem(Contact contact, Document toPage, XPathExpression factory, int itemType) throws XPathExpressionException {
    String find = parser.evaluateText(factory, toPage);
    if (!TextUtils.isEmpty(find)) {
      AttachmentItem item = new AttachmentItem();
      item.setType(itemType);
      item.setValue(find);
      contact.addResource(item);
    }
  }

  /**
   * The note string goes to the parser's parseFile, and the resulting Document fills the given
   * contact in place. Parse failures propagate as IOException or SAXException.
   */
  public final void parse(String note, Contact contact) throws IOException,
      XPathExpressionException, SAXException {
    fillContact(parser.parseFile(note), contact);
  }

  /**
   * Each failed check clears hasMeta and skips the later checks, so a null resource, missing
   * attributes or a missing file name all give false. For example, avatar.jpg gives true, but
   * myavatar.jpg and Avatar.jpg give false, because startsWith matches the prefix and is case
   * sensitive.
   */
  public static boolean isAvatar(Resource resource) {
    boolean hasMeta = true;

    if (resource == null || !resource.hasAttributes()) {
      hasMeta = false;
    }

    ResourceAttributes attributes = null;
    String fileName = null;
    if (hasMeta) {
      attributes = resource.getAttributes();

      if (attributes == null || !attributes.hasFileName()) {
        hasMeta = false;
      } else {
        fileName = attributes.getFileName();
        // the profile image is the resource whose file name starts with "avatar"
        if (!fileName.startsWith("avatar")) {
          hasMeta = false;
        }
      }
    }

    return hasMeta;
  }

  /**
   * Prefers the stored body hash and computes an MD5 of the body bytes only when that hash is
   * absent. It returns null when there is no resource, no data, or neither value.
   * EmailTemplateBuilder places the hex string in the image tag's hash attribute.
   */
  public static String avatarHash(Resource imageResource) {
    String hash = null;
    if (imageResource != null && imageResource.getData() != null) {
      ResourceData data = imageResource.getData();
      if (data.getBodyHash() != null) {
        hash = ByteCodec.toHex(data.getBodyHash());
      } else if (data.getBody() != null) {
        hash = ByteCodec.toHex(ByteCodec.md5(data.getBody()));
      }
    }
    return hash;
  }

  /**
   * The note must be a Contact, or the cast throws ClassCastException. A null HTML result writes
   * nothing, but the writer is still flushed and closed, so the caller cannot write to it
   * afterwards.
   */
  @Override
  public final void writeContent(ClientNote clientNote, DigestWriter digestWriter)
      throws IOException {
    Contact contact = (Contact) clientNote;

    String html = ContactHtmlBuilder.buildHtml(contact);

    if (html != null) {
      digestWriter.write(html);
    }

    digestWriter.flush();
    digestWriter.close();
  }

}
