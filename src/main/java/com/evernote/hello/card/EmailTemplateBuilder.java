/*
 * Builds the HTML body of an outgoing contact-card email by filling a template asset. render
 * groups the contact's items with ContactItemGroups, reads the template from the app assets and
 * replaces each comment placeholder with markup from a small helper. Each helper returns its own
 * placeholder unchanged when there is nothing to show, so that spot keeps its comment and the
 * replace leaves it as it was. List helpers concatenate one fragment per item, and contact values
 * are HTML-encoded before they go into markup. The styled spans carry the same markers that
 * ContactParser and GreetingParser search for.
 */
package com.evernote.hello.card;

import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;

import com.evernote.api.type.Resource;
import com.evernote.hello.PeopleApp;
import com.evernote.hello.R;
import com.evernote.hello.contact.AttachmentItem;
import com.evernote.hello.contact.Contact;
import com.evernote.sdk.util.StringUtils;

import java.text.DateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;

public class EmailTemplateBuilder {

  private static final String TAG = EmailTemplateBuilder.class.getSimpleName();
  private static final String FILE_NAME = "email-web-temp-prod.html";
  /**
   * Both image formats take the style string and then the hash. The typed variant adds the MIME
   * type as a third argument.
   */
  private static final String FORMAT_IMAGE_EMBED =
      "<en-media width=\"130\" height=\"130\" "
      + "border=\"3\" style=\"x-evernote:profile-image;%s\" hash=\"%s\"/>";
  private static final String FORMAT_IMAGE_EMBED_WITH_TYPE =
      "<en-media width=\"130\" height=\"130\" border=\"3\" "
      + "style=\"x-evernote:profile-image;%s\" hash=\"%s\" type=\"%s\" />";
  private static final String PROFILE_IMAGE_STYLE =
      "width: 130px;height: 130px;margin:0; padding:0; display:block; border-width:3px; border-color:#fff";

  /**
   * asIs is the display name to show and is passed separately from the contact. The template asset
   * is read again on every call.
   */
  public static String render(Contact contact, String asIs) {
    Context context = PeopleApp.getAppContext();
    ContactItemGroups contactItemGroups = ContactItemGroups.from(contact);
    // The link points at the current service host with a download query. Localized strings supply
    // both the leading label and the link text.
    String sentFromText = String.format("%s <span><a href=\"http://%s/hello/?download\">%s</a></span>",
        context.getString(R.string.sent_from),
        PeopleApp.getServiceHost(),
        context.getString(R.string.evernote));

    String template = StringUtils.readAssetAsString(context, FILE_NAME);

    // fill each placeholder of the template, then point links at the current service host
    String html = template
      .replace("<!--x-evernote:intro-->", context.getString(R.string.thank_you_email_header_line))
      .replace("<!--x-evernote:date-created-->", currentDate())
      .replace("<!--x-evernote:display-as-->", displayAsHtml(asIs))
      .replace("<!--x-evernote:profile-image-->", profileImageHtml(contact))
      .replace("<!--x-evernote:contact-title-->", contactTitleHtml(contact))
      .replace("<!--x-evernote:contact-org-->", contactOrgHtml(contact))
      .replace("<!--x-evernote:contact-url-->", contactUrlHtml(contact))
      .replace("<!--x-evernote:note-->", noteHtml(contact))
      .replace("<!--x-evernote:emails-->", emailsHtml(contactItemGroups.getEmails()))
      .replace("<!--x-evernote:phones-->", phonesHtml(contactItemGroups.getPhones()))
      .replace("<!--x-evernote:twitters-->", twittersHtml(contactItemGroups.getTwitters()))
      .replace("<!--x-evernote:weibos-->", weibosHtml(contactItemGroups.getWeibos()))
      .replace("<!--x-evernote:linkedin-->", linkedInHtml(contactItemGroups.getLinkedIn()))
      .replace("<!--x-evernote:facebook-->", facebookHtml(contactItemGroups.getFacebook()))
      .replace("<!--x-evernote:get-hello-->", sentFromText)
      .replaceAll("http://www.notes.example","http://" + PeopleApp.getServiceHost());


    return html;
  }

  /**
   * Uses the default locale's date-time style and the time at which render runs.
   */
  private static String currentDate() {
    return DateFormat.getDateTimeInstance().format(new Date());
  }

  /**
   * An empty or null name keeps the placeholder; otherwise the name is encoded and wrapped in the
   * display-as span.
   */
  private static String displayAsHtml(String asIs) {
    String html = "<!--x-evernote:display-as-->";

    if (!TextUtils.isEmpty(asIs)) {
      html = "<span style=\"x-evernote:display-as\">" + TextUtils.htmlEncode(asIs) + "</span>";
    }
    return html;
  }

  /**
   * Embeds the first avatar resource by its hash and writes the type attribute only when the
   * resource has a MIME type. With no avatar, the placeholder stays.
   */
  private static String profileImageHtml(Contact contact) {
    String html = "<!--x-evernote:profile-image-->";

      Resource imageResource = findAvatar(contact);
      if (imageResource != null) {
        String hash = ContactParser.avatarHash(imageResource);
        String mimeType = imageResource.getMime();
        if (!TextUtils.isEmpty(mimeType)) {
          html = String.format(FORMAT_IMAGE_EMBED_WITH_TYPE, PROFILE_IMAGE_STYLE, hash, mimeType);
        } else {
          html = String.format(FORMAT_IMAGE_EMBED, PROFILE_IMAGE_STYLE, hash);
        }
      }


    return html;
  }

  /**
   * Returns the first resource, in the contact's order, for which ContactParser.isAvatar is true.
   * Returns null when none matches or the contact has no resources.
   */
  private static Resource findAvatar(Contact contact) {
    if (contact.hasResources()) {
      Iterator iterator = contact.getResources().iterator();
      while (iterator.hasNext()) {
        Resource resource = (Resource) iterator.next();
        if (ContactParser.isAvatar(resource)) {
          return resource;
        }
      }
    }

    return null;
  }

  /**
   * An empty group keeps the placeholder. Otherwise the fragments are joined with no separator,
   * and the block display on each anchor puts every address on its own line.
   */
  private static String emailsHtml(Collection emails) {
    String html;
    if (emails.isEmpty()) {
      html = "<!--x-evernote:emails-->";
    } else {
      StringBuilder inner = new StringBuilder();
      Iterator iterator = emails.iterator();
      while (iterator.hasNext()) {
        AttachmentItem contactResource = (AttachmentItem)iterator.next();
        inner.append(emailHtml(contactResource.getValue()));
      }
      html = inner.toString();
    }
    return html;
  }

  /**
   * Renders a link to open email client.
   */
  private static String emailHtml(String email) {
    return String.format("<span style=\"x-evernote:email\">" +
        "<a style=\"display:block;color: #a1d0dc;text-decoration: none;\" href=\"mailto:%1$s\"><span style=\"x-evernote:value\">%1$s</span></a></span>",
        TextUtils.htmlEncode(email));
  }

  private static String phonesHtml(Collection phones) {
    String html;
    if (phones.isEmpty()) {
      html = "<!--x-evernote:phones-->";
    } else {
      StringBuilder inner = new StringBuilder();
      Iterator iterator = phones.iterator();
      while (iterator.hasNext()) {
        AttachmentItem contactResource = (AttachmentItem)iterator.next();
        inner.append(phoneHtml(contactResource.getValue()));
      }
      html = inner.toString();
    }

    return html;
  }

  /**
   * Phones are shown as plain text with no link. The outer block span puts each number on its own
   * line.
   */
  private static String phoneHtml(String phone) {
    return String.format("<span style=\"display:block;\">"
        + "<span style=\"x-evernote:phone\"><span style=\"x-evernote:value\">%s</span></span></span>", TextUtils.htmlEncode(phone));
  }

  private static String twittersHtml(Collection twitters) {
    String html;
    if (twitters.isEmpty()) {
      html = "<!--x-evernote:twitters-->";
    } else {
      StringBuilder inner = new StringBuilder();
      Iterator iterator = twitters.iterator();
      while (iterator.hasNext()) {
        AttachmentItem contactResource = (AttachmentItem)iterator.next();
        inner.append(twitterHtml(contactResource.getValue()));
      }
      html = inner.toString();
    }

    return html;
  }

  /**
   * The encoded value is appended to the twitter.com base as the path, and the same value is shown
   * as the link text.
   */
  private static String twitterHtml(String twitter) {
    return String.format("<span style=\"x-evernote:twitter\">" +
        "<a style=\"display:block;color: #a1d0dc;text-decoration: none;\" href=\"http://twitter.com/%1$s\"><span style=\"x-evernote:value\">%1$s</span></a></span>", TextUtils.htmlEncode(twitter));
  }

  /**
   * When ContactItemGroups routes twitter items here for the China service, this list also
   * contains them.
   */
  private static String weibosHtml(Collection weibos) {
    String html;
    if (weibos.isEmpty()) {
      html = "<!--x-evernote:weibos-->";
    } else {
      StringBuilder inner = new StringBuilder();
      Iterator iterator = weibos.iterator();
      while (iterator.hasNext()) {
        AttachmentItem contactResource = (AttachmentItem)iterator.next();
        inner.append(weiboHtml(contactResource.getValue()));
      }
      html = inner.toString();
    }

    return html;
  }

  private static String weiboHtml(String weibo) {
    return String.format("<span style=\"x-evernote:weibo\">" +
        "<a style=\"display:block;color: #a1d0dc;text-decoration: none;\" href=\"http://weibo.com/%1$s\"><span style=\"x-evernote:value\">%1$s</span></a></span>",
        TextUtils.htmlEncode(weibo));
  }

  private static String linkedInHtml(Collection linkedIn) {
    String html;
    if (linkedIn.isEmpty()) {
      html = "<!--x-evernote:linkedin-->";
    } else {
      StringBuilder inner = new StringBuilder();
      Iterator iterator = linkedIn.iterator();
      while (iterator.hasNext()) {
        AttachmentItem contactResource = (AttachmentItem)iterator.next();
        inner.append(linkedInItemHtml(contactResource.getValue()));
      }
      html = inner.toString();
    }

    return html;
  }

  /**
   * Unlike the twitter and weibo links, no base is prepended: the stored value is the whole href,
   * so the link works only if the value is a complete URL. The facebook item below follows the
   * same rule.
   */
  private static String linkedInItemHtml(String linkedIn) {
    return String.format("<span style=\"x-evernote:linkedin\">" +
        "<a style=\"display:block;color: #a1d0dc;text-decoration: none;\" href=\"%1$s\"><span style=\"x-evernote:value\">%1$s</span></a></span>",
        TextUtils.htmlEncode(linkedIn));
  }

  private static String facebookHtml(Collection facebook) {
    String html;
    if (facebook.isEmpty()) {
      html = "<!--x-evernote:facebook-->";
    } else {
      StringBuilder inner = new StringBuilder();
      Iterator iterator = facebook.iterator();
      while (iterator.hasNext()) {
        AttachmentItem contactResource = (AttachmentItem)iterator.next();
        inner.append(facebookItemHtml(contactResource.getValue()));
      }
      html = inner.toString();
    }

    return html;
  }

  private static String facebookItemHtml(String facebook) {
    return String.format("<span style=\"x-evernote:facebook\">" +
        "<a style=\"display:block;color: #a1d0dc;text-decoration: none;\" href=\"%1$s\"><span style=\"x-evernote:value\">%1$s</span></a></span>",
        TextUtils.htmlEncode(facebook));
  }

  private static String contactTitleHtml(Contact contact) {
    String html = "<!--x-evernote:contact-title-->";
    if (!TextUtils.isEmpty(contact.getContactTitle())) {
      html = "<span><span style=\"x-evernote:contact-title\">" + TextUtils.htmlEncode(contact.getContactTitle()) + "</span></span>";
    }
    return html;
  }

  /**
   * The localized work_title_postfix, padded with one space on each side, is prepended only when a
   * title exists too. So title CTO and org Acme read as CTO, the postfix, then Acme once both
   * fragments sit in the template. With no title, only the org span is returned.
   */
  private static String contactOrgHtml(Contact contact) {
    String html = "<!--x-evernote:contact-org-->";
    if (!TextUtils.isEmpty(contact.getContactOrganization())) {
      String spaceTitleSpace = null;
      if (!TextUtils.isEmpty(contact.getContactTitle())) {
        spaceTitleSpace = " " + PeopleApp.getAppContext().getString(R.string.work_title_postfix) + " ";
      }
      html = (spaceTitleSpace != null ? spaceTitleSpace : "")
          + "<span><span style=\"x-evernote:contact-org\">" + TextUtils.htmlEncode(contact.getContactOrganization()) + "</span></span>";
    }
    return html;
  }

  /**
   * StringUtils.parseWebUrl splits the nickname into an href and display text. A null pair, or
   * either part empty, keeps the placeholder. The two parts are encoded separately because one
   * goes into an attribute and the other into text.
   */
  private static String contactUrlHtml(Contact contact) {
    String html = "<!--x-evernote:contact-url-->";
    String href = null;
    String text = null;

    Pair<String, String> hrefAndText = StringUtils.parseWebUrl(contact.getNickname());
    if (hrefAndText != null) {
      href = hrefAndText.first;
      text = hrefAndText.second;
    }

    if (!TextUtils.isEmpty(href) && !TextUtils.isEmpty(text)) {
      html = "<span><br />"
          + "<a href=\"" + TextUtils.htmlEncode(href) + "\">"
          + "<span style=\"x-evernote:contact-url\">"
          + TextUtils.htmlEncode(text)
          + "</span>"
          + "</a>"
          + "</span>";
    }
    return html;
  }

  /**
   * The note is escaped with XmlContentParser.escapeHtml rather than the TextUtils.htmlEncode used
   * by the other helpers.
   */
  private static String noteHtml(Contact contact) {
    String html = "<!--x-evernote:note-->";
    String note = contact.getNote();
    if (!TextUtils.isEmpty(note)) {
      html = String.format("<span style=\"x-evernote:note\">%s</span>", XmlContentParser.escapeHtml(note));
    }
    return html;
  }
}
