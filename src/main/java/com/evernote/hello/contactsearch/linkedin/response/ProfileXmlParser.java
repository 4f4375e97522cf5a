/*
 * Turns a LinkedIn people response into SocialContact objects using a DOM parser. parseProfiles
 * accepts either a single person root or any document holding person elements. parseProfile maps
 * each person's direct children onto contact fields and hands nested Twitter, phone, position,
 * company and request-header structures to helpers. Several values land in slots named differently
 * from their source element, such as id in lastName and last-name in headline, and
 * InvitationMessage reads them back from those slots. Most helper failures are printed and
 * swallowed, so partial data is kept.
 */
package com.evernote.hello.contactsearch.linkedin.response;

import android.text.TextUtils;
import android.util.Log;

import com.evernote.hello.contact2.LinkedInPhone;
import com.evernote.hello.contact2.LinkedInPosition;
import com.evernote.hello.contact2.ContactSource;
import com.evernote.hello.contact2.PictureType;
import com.evernote.hello.contact2.ProfilePhoto;
import com.evernote.hello.contact2.SocialContact;
import com.evernote.hello.contact2.SocialNetworkCompany;
import com.evernote.hello.contact2.TwitterProfile;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ProfileXmlParser {
	private static final String TAG = ProfileXmlParser.class.getSimpleName();

	public static List parseProfiles(InputStream inputStream) {
		List profiles = new ArrayList();
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			try {
				// With DOCTYPE declarations rejected, a body containing one makes parse throw, and
				// the outer catch then returns an empty list.
				factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			} catch (ParserConfigurationException e) {
				// the platform parser does not support this feature
			}
			factory.setExpandEntityReferences(false);
			DocumentBuilder documentBuilder = factory.newDocumentBuilder();
			Document document = documentBuilder.parse(inputStream);
			Element root = document.getDocumentElement();
			// A single-person response has person as its root; otherwise getElementsByTagName
			// finds person elements at any depth, in document order.
			if (root.getNodeName().equals("person")) {
				profiles.add(parseProfile(root));
			} else {
				NodeList personNodes = root
						.getElementsByTagName("person");
				if ((personNodes != null) && (personNodes.getLength() > 0)) {
					int i = 0;
					while (i < personNodes.getLength()) {
						Node personNode = personNodes.item(i);
						SocialContact socialContact = parseProfile((Element) personNode);
						profiles.add(socialContact);
						i++;
					}
				}
			}

		} catch (Exception e) {
			// Any exception, from a malformed body or from parseProfile, is logged and ends
			// parsing; profiles added so far are still returned, so the result is never null.
			Log.e(TAG, "Could not parse profiles", e);
		}

		return profiles;
	}

	private static SocialContact parseProfile(Element profileValue) {
		SocialContact socialContact = new SocialContact(ContactSource.LINKEDIN);
		// getAttribute returns an empty string when key is absent, which later sends
		// InvitationMessage to its id-addressed form.
		socialContact.setDisplayName(profileValue.getAttribute("key"));
		NodeList childNodes = profileValue.getChildNodes();
		// Only direct children are examined. Whitespace text nodes are named #text and match none
		// of the checks, and getTextContent includes all descendant text.
		for (int i = 0; i < childNodes.getLength(); i++) {
			Node node = childNodes.item(i);
			if (node != null) {
				String nodeName = node.getNodeName();
				String textContent = node.getTextContent();
				if ("id".equals(nodeName)) {
					// The member id is kept in lastName, where InvitationMessage.buildIdXml reads
					// it.
					socialContact.setLastName(textContent);
				}
				if ("first-name".equals(nodeName)) {
					socialContact.setFirstName(textContent);
				}
				if ("last-name".equals(nodeName)) {
					// last-name is stored as headline, which the computed id below and the
					// invitation's last-name element both use.
					socialContact.setHeadline(textContent);
				}
				if ("picture-url".equals(nodeName)) {
					socialContact.setPhoto(new ProfilePhoto(textContent, true,
							ContactSource.LINKEDIN, PictureType.WEB_PICTURE));
				}
				if ("primary-twitter-account".equals(nodeName)) {
					socialContact.setTwitterProfile(parseTwitterAccount(node));
				}
				if ("phone-numbers".equals(nodeName)) {
					socialContact.setPhones(parsePhoneNumbers(node));
				}
				if ("positions".equals(nodeName)) {
					socialContact.setPositions(parsePositions(node));
				}
				if ("site-standard-profile-request".equals(nodeName)) {
					// The trimmed text of the standard profile request is kept as industry and
					// serves as the e-mail fallback below.
					socialContact.setIndustry(textContent.trim());
				}
				if ("public-profile-url".equals(nodeName)) {
					// The trimmed public profile URL is kept in the email slot.
					socialContact.setEmail(textContent.trim());
				}
				if ("distance".equals(nodeName)) {
					applyDistance(socialContact, textContent);
				}
				if ("api-standard-profile-request".equals(nodeName)) {
					// The value of the request's http-header becomes location, which
					// InvitationMessage splits on a colon into an authorization name and value.
					applyHeaders(socialContact, node);
				}
			}
		}
		// Example: with no public-profile-url, or an empty one, email takes the
		// site-standard-profile-request text.
		if (TextUtils.isEmpty(socialContact.getEmail())) {
			socialContact.setEmail(socialContact.getIndustry());
		}
		// The display name, which the other sources also keep in id, is first-name and last-name.
		socialContact.setId(((socialContact.getFirstName() == null ? "" : socialContact.getFirstName()) + " "
				+ (socialContact.getHeadline() == null ? "" : socialContact.getHeadline())).trim());

		// For the id computed above, first-name Ann with no last-name gives "Ann", because "Ann "
		// is trimmed; with neither name, the id is empty.
		return socialContact;
	}

	private static void applyDistance(SocialContact profile, String distance) {
		try {
			// Integer.valueOf does not trim, so " 2" or an empty value is printed as an error and
			// leaves the count unset, while "2" sets 2.
			profile.setNumConnections(Integer.valueOf(distance));
		} catch (Exception e) {

			e.printStackTrace();
		}
	}

	/**
	 * Walks api-standard-profile-request, then headers, then http-header, then value. Each level
	 * ignores other children, and failures are printed without affecting the rest of the profile.
	 */
	private static void applyHeaders(SocialContact profile,
			Node node) {
		try {
			NodeList childNodes = node.getChildNodes();
			if (childNodes != null) {
				for (int j = 0; j < childNodes.getLength(); j++) {
					if ((childNodes.item(j) != null)
							&& (childNodes.item(j).getNodeName()
									.equals("headers"))) {
						applyHttpHeaders(profile, childNodes.item(j));
					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static void applyHttpHeaders(SocialContact profile, Node node) {
		try {
			NodeList childNodes = node.getChildNodes();
			int j;
			if (childNodes != null) {
				j = 0;
				for (j = 0; j < childNodes.getLength(); j++) {
					if ((childNodes.item(j) != null)
							&& (childNodes.item(j).getNodeName()
									.equals("http-header"))) {
						// Each http-header is applied in turn, so with several headers the last
						// value found sets location.
						applyHeaderValue(profile, childNodes.item(j));
					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static void applyHeaderValue(SocialContact profile, Node node) {
		try {
			NodeList childNodes = node.getChildNodes();
			if (childNodes != null) {
				for (int j = 0; j < childNodes.getLength(); j++) {
					if ((childNodes.item(j) != null)
							&& (childNodes.item(j).getNodeName()
									.equals("value"))) {
						profile.setLocation(childNodes.item(j)
								.getTextContent());
					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Only a DOMException yields null; other exceptions reach parseProfiles and end the whole
	 * parse. An element with no matching children yields an empty TwitterProfile.
	 */
	private static TwitterProfile parseTwitterAccount(Node node) {
		TwitterProfile twitterProfile = new TwitterProfile();
		try {
			NodeList childNodes = node.getChildNodes();
			if (childNodes != null) {
				for (int j = 0; j < childNodes.getLength(); j++) {
					Node child = childNodes.item(j);
					if (child != null) {
						String nodeName = child.getNodeName();
						String textContent = child.getTextContent();
						if ("provider-account-id".equals(nodeName)) {
							twitterProfile.setAccountId(textContent);
						}
						if ("provider-account-name".equals(nodeName)) {
							twitterProfile.setAccountName(textContent);
						}

					}
				}
			}
		} catch (DOMException e) {
			twitterProfile = null;
		}
		return twitterProfile;
	}

	private static List parsePhoneNumbers(Node node) {
		// Each phone-number element directly under phone-numbers is parsed. Null results from
		// failed entries are skipped, and an empty list is returned when none match.
		ArrayList phones = new ArrayList();
		try {
			NodeList childNodes = node.getChildNodes();
			if (childNodes != null) {
				for (int j = 0; j < childNodes.getLength(); j++) {
					Node child = childNodes.item(j);
					if ((child != null)
							&& ("phone-number".equals(child.getNodeName()))) {
						LinkedInPhone phone = parsePhoneNumber(child);
						if (phone != null) {
							phones.add(phone);
						}
					}
				}
			}

		} catch (DOMException e) {
			e.printStackTrace();
		}
		return phones;
	}

	/**
	 * Reads the phone-type and phone-number children nested inside one phone-number element; any
	 * exception discards this phone by returning null.
	 */
	private static LinkedInPhone parsePhoneNumber(Node node) {
		LinkedInPhone phone = new LinkedInPhone();
		try {
			NodeList childNodes = node.getChildNodes();

			if (childNodes != null) {
				for (int j = 0; j < childNodes.getLength(); j++) {
					Node child = childNodes.item(j);
					if (child != null) {
						String nodeName = child.getNodeName();
						String textContent = child.getTextContent();
						if ("phone-type".equals(nodeName)) {
							phone.setPhoneType(textContent);
						}
						if ("phone-number".equals(nodeName)) {
							phone.setPhoneNumber(textContent);
						}
					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
			phone = null;
		}

		return phone;
	}

	private static List parsePositions(Node node) {
		ArrayList positions = new ArrayList();
		try {
			NodeList childNodes = node.getChildNodes();
			if (childNodes != null) {
				for (int j = 0; j < childNodes.getLength(); j++) {
					Node child = childNodes.item(j);
					if ((child != null)
							&& ("position".equals(child.getNodeName()))) {
						LinkedInPosition position = parsePosition(child);
						if (position != null) {
							positions.add(position);
						}
					}
				}
			}

		} catch (DOMException e) {
			e.printStackTrace();
		}
		return positions;
	}

	private static LinkedInPosition parsePosition(Node node) {
		LinkedInPosition position = new LinkedInPosition();
		try {
			NodeList childNodes = node.getChildNodes();
			if (childNodes != null) {
				for (int j = 0; j < childNodes.getLength(); j++) {
					Node child = childNodes.item(j);
					if (child != null) {
						String nodeName = child.getNodeName();
						String textContent = child.getTextContent();
						if ("id".equals(nodeName)) {
							position.setId(textContent);
						}
						// Both title and phone-title set the title, so whichever comes later in
						// the document wins.
						if ("title".equals(nodeName)) {
							position.setTitle(textContent);
						}
						if ("phone-title".equals(nodeName)) {
							position.setTitle(textContent);
						}
						// The match ignores case, so TRUE also marks the position current; any
						// other value leaves it unchanged.
						if (("is-current".equals(nodeName))
								&& ("true".equalsIgnoreCase(textContent))) {
							position.markCurrent();
						}
						if ("company".equals(nodeName)) {
							// A failed company parse gives a null company but keeps the position.
							position.setCompany(parseCompany(child));
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure inside this position drops it, and parsePositions skips the null.
			position = null;
		}
		return position;
	}

	/**
	 * Reads the id, name and size text of a company element; any exception yields null instead of
	 * a partly filled company.
	 */
	private static SocialNetworkCompany parseCompany(Node node) {
		SocialNetworkCompany company = new SocialNetworkCompany();
		try {
			NodeList childNodes = node.getChildNodes();
			if (childNodes != null) {
				for (int j = 0; j < childNodes.getLength(); j++) {
					Node child = childNodes.item(j);
					if (child != null) {
						String nodeName = child.getNodeName();
						String textContent = child.getTextContent();
						if ("id".equals(nodeName)) {
							company.setId(textContent);
						}
						if ("name".equals(nodeName)) {
							company.setName(textContent);
						}
						if ("size".equals(nodeName)) {
							company.setSize(textContent);
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			company = null;
		}

		return company;
	}
}
