/*
 * Implements ProfileLoader against the LinkedIn REST API, signing each request with scribe OAuth
 * 1. The access token and secret are read from shared preferences on every call, and the API key
 * and secret come from resources. Every request goes through sendGetRequest or postRequest into
 * executeRequest, which returns a Pair: a non-null response with a null LinkedInResponse means
 * success, and any non-null LinkedInResponse means failure. The ProfileLoader methods route
 * all-email keyword sets to LinkedInApi and anything else to a people search, run either on the
 * caller's thread or on a new thread via KeywordSearchTask. XML bodies are read with DOM, SAX
 * through NameXmlHandler, or ProfileXmlParser.
 */
package com.evernote.hello.contactsearch;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.util.Pair;
import android.util.Patterns;

import com.evernote.hello.PeopleApp;
import com.evernote.hello.R;
import com.evernote.hello.actionbar.SocialProfileStore;
import com.evernote.hello.contact2.ContactSource;
import com.evernote.hello.contact2.ProfileLoader;
import com.evernote.hello.contact2.ProfileResult;
import com.evernote.hello.contact2.ProfilesCallback;
import com.evernote.hello.contact2.SocialContact;
import com.evernote.hello.contactsearch.linkedin.LinkedInApi;
import com.evernote.hello.contactsearch.linkedin.LinkedInFields;
import com.evernote.hello.contactsearch.linkedin.UrlParams;
import com.evernote.hello.contactsearch.linkedin.invite.InvitationMessage;
import com.evernote.hello.contactsearch.linkedin.response.LinkedInResponse;
import com.evernote.hello.contactsearch.linkedin.response.ProfileXmlParser;
import com.evernote.hello.ui.social.LinkedInConnectHelper;
import com.evernote.hello.ui.social.profilescreen.SocialProfileData;
import com.evernote.hello.ui.social.profilescreen.SocialProfileItem;
import com.evernote.hello.util.OAuthErrors;
import com.evernote.sdk.SettingsStore;
import com.evernote.sdk.name.NameClassifier;
import com.evernote.sdk.name.ParsedName;
import com.evernote.sdk.util.StringUtils;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class LinkedInContactSearch implements ProfileLoader {

  private static final String logTag = LinkedInContactSearch.class.getSimpleName();

  /**
   * The service's base url; the system property "linkedin.api.url" points it elsewhere.
   */
  protected static final String API_URL = System.getProperty("linkedin.api.url", "https://api.linkedin.com");

  /**
   * Reads preferences each time, so a token cleared elsewhere is seen on the next call.
   */
  public static boolean hasAccessToken() {
    final org.scribe.model.Token token = readStoredToken();
    return token != null;
  }

  /**
   * Returns the first of the shortest strings, because ties fail the strict comparison, and
   * returns null for an empty list. The name == null test seeds the loop with the first element,
   * since shortest starts at 0. Example: ["Acme Corporation", "Acme", "ACME"] gives "Acme".
   */
  private static String pickShortestName(List<String> list) {
    int shortest = 0;
    String name = null;
    for (String element : list) {
      int currentLen = element.length();
      if (currentLen < shortest || name == null) {
        shortest = currentLen;
        name = element;
      }
    }
    return name;
  }

  /**
   * Either preference being blank counts as not logged in, and null is returned instead of a
   * half-filled org.scribe.model.Token.
   */
  private static org.scribe.model.Token readStoredToken() {
    final SharedPreferences prefs = SettingsStore.getPreferences();
    final String token = prefs.getString("linkedInAccessToken", null);
    final String secret = prefs.getString("linkedInSecret", null);
    return (StringUtils.isBlank(token) || StringUtils.isBlank(secret)) ? null : new org.scribe.model.Token(
        token, secret);
  }

  /**
   * Despite the method name, this collects the value of every email item in the profile data. It
   * returns null for null data and an empty list when there are no emails.
   */
  private static Collection<String> extractNames(final SocialProfileData profileData) {
    Collection<String> keywords = null;
    if (profileData != null) {
      keywords = new ArrayList<String>();
      final List<SocialProfileItem> profileItems = profileData.getEmails();
      for (final SocialProfileItem item : profileItems) {
        keywords.add(item.getValue());
      }
    }
    return keywords;
  }

  /**
   * Reads a people-search XML body into one SearchParams per people element, reusing its setters
   * as slots. Distance goes to setStartIndex, first-name to setQuery, last-name to setLocale,
   * picture-url to setPhone, the first position's title to setEmail and its company name to
   * setNameFilter. Birth year, month and day go to setMaxDistance, setPageSize and setMaxResults.
   * Each value is the first child node of the first matching element. A parser configuration, SAX
   * or IO failure yields an empty list, never null.
   */
  private static List<SearchParams> parsePeople(InputStream inputStream) {
    List<SearchParams> socialContacts = new ArrayList<SearchParams>();
    try {
      DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
      DocumentBuilder db;
      db = dbf.newDocumentBuilder();
      Document doc = db.parse(inputStream);
      Element docElement = doc.getDocumentElement();

      // Parse people tag
      NodeList nodePeopleList = docElement.getElementsByTagName("people");
      String sValue = "";
      if (nodePeopleList != null && nodePeopleList.getLength() > 0) {
        int nSize = nodePeopleList.getLength();
        for (int nPeopleIter = 0; nPeopleIter < nSize; nPeopleIter++) {
          SearchParams lntlNewContact = new SearchParams();
          Element ele = (Element) nodePeopleList.item(nPeopleIter);
          // Distance
          NodeList nodeList = ele.getElementsByTagName("distance");
          if (nodeList.getLength() > 0) {
            sValue = ((Element) nodeList.item(0)).getChildNodes().item(0).getNodeValue();
            lntlNewContact.setStartIndex(sValue);
          }
          nodeList = ele.getElementsByTagName("first-name");
          if (nodeList.getLength() > 0) {
            sValue = ((Element) nodeList.item(0)).getChildNodes().item(0).getNodeValue();
            lntlNewContact.setQuery(sValue);
          }
          nodeList = ele.getElementsByTagName("last-name");
          if (nodeList.getLength() > 0) {
            sValue = ((Element) nodeList.item(0)).getChildNodes().item(0).getNodeValue();
            lntlNewContact.setLocale(sValue);
          }
          nodeList = ele.getElementsByTagName("picture-url");
          if (nodeList.getLength() > 0) {
            sValue = ((Element) nodeList.item(0)).getChildNodes().item(0).getNodeValue();
            lntlNewContact.setPhone(sValue);
          }
          // Positions
          nodeList = ele.getElementsByTagName("positions");
          if (nodeList.getLength() > 0) {
            Element elementPositions = (Element) nodeList.item(0);
            nodeList = elementPositions.getElementsByTagName("position");
            if (nodeList.getLength() > 0) {
              Element elementPosition = (Element) nodeList.item(0);
              nodeList = elementPosition.getElementsByTagName("title");
              if (nodeList.getLength() > 0) {
                sValue = ((Element) nodeList.item(0)).getChildNodes().item(0).getNodeValue();
                lntlNewContact.setEmail(sValue);
              }
              nodeList = elementPosition.getElementsByTagName("company");
              if (nodeList.getLength() > 0) {
                Element elementCompany = (Element) nodeList.item(0);
                NodeList nodeCompanyList = elementCompany.getElementsByTagName("name");
                if (nodeCompanyList.getLength() > 0) {
                  sValue = ((Element) nodeCompanyList.item(0)).getChildNodes().item(0).getNodeValue();
                  lntlNewContact.setNameFilter(sValue);
                }
              }
            }
          }
          nodeList = ele.getElementsByTagName("date-of-birth");
          if (nodeList.getLength() > 0) {
            Element elementDOB = (Element) nodeList.item(0);
            NodeList nodeDOBList = elementDOB.getElementsByTagName("year");
            if (nodeDOBList.getLength() > 0) {
              sValue = ((Element) nodeDOBList.item(0)).getChildNodes().item(0).getNodeValue();
              lntlNewContact.setMaxDistance(sValue);
            }
            nodeDOBList = elementDOB.getElementsByTagName("month");
            if (nodeDOBList.getLength() > 0) {
              sValue = ((Element) nodeDOBList.item(0)).getChildNodes().item(0).getNodeValue();
              lntlNewContact.setPageSize(sValue);
            }
            nodeDOBList = elementDOB.getElementsByTagName("day");
            if (nodeDOBList.getLength() > 0) {
              sValue = ((Element) nodeDOBList.item(0)).getChildNodes().item(0).getNodeValue();
              lntlNewContact.setMaxResults(sValue);
            }
          }
          // The entry is added even when none of the tags above were present, leaving its fields
          // unset.
          socialContacts.add(lntlNewContact);
        }
      }
    } catch (ParserConfigurationException e) {
    } catch (SAXException e) {
    } catch (IOException e) {
    }
    return socialContacts;
  }

  /**
   * Used for string resources and for error messages in LinkedInResponse results.
   */
  private Context context;
  /**
   * Read once at construction. Each request builds its own OAuthService from these values.
   */
  private String apiKey;
  private String apiSecret;

  /**
   * Constructor
   *
   * @param context - passed context.
   */
  public LinkedInContactSearch(Context context) {
    this.context = context;
    apiKey = this.context.getString(R.string.linkedin_api_key);
    apiSecret = this.context.getString(R.string.linkedin_api_secret_key);
  }

  private org.scribe.model.Token getAccessToken() {
    final org.scribe.model.Token token = readStoredToken();
    return token;
  }

  private boolean isLoggedIn() {
    return LinkedInContactSearch.hasAccessToken();
  }

  public final String lookupCompanyName(final String emailAddress) {
    String companyName = null;

    if (emailAddress != null) {
      String params = null;
      try {
        params = String.format("email-domain=%s", URLEncoder.encode(emailAddress, "UTF-8"));
      } catch (UnsupportedEncodingException e) {
        return companyName;
      }

      org.scribe.model.Response oauthResponse = null;
      InputStream inputStream = null;
      Pair<org.scribe.model.Response, LinkedInResponse> response = sendGetRequest(
          API_URL + "/v1/companies" + "?" + params);

      // An HTTP error response arrives with both halves non-null, so both checks are needed before
      // the body is read.
      if (response.first != null && response.second == null) {
        try {
          oauthResponse = response.first;
          inputStream = oauthResponse.getStream();

          if (inputStream != null) {
            final List<String> names = parseNames(inputStream);
            if (names != null) {
              companyName = pickShortestName(names);
            }
          }
        } finally {
          closeQuietly(inputStream);
        }
      }
    }
    return companyName;
  }

  /**
   * Joins each non-null argument as an encoded parameter separated by '&'. For example, "Ann",
   * null and "X Y" give "first-name=Ann&company-name=X+Y". With all three null, the URL ends at
   * '?'. It returns null on encoding or request failure, and otherwise the parsePeople list.
   */
  public final List<SearchParams> searchPeople(final String firstName, final String lastName,
      final String companyName) {
    List<SearchParams> linkedInContacts = null;
    Pair<org.scribe.model.Response, LinkedInResponse> response;
    InputStream inputStream = null;
    StringBuilder stringBuilder = new StringBuilder();
    if (firstName != null) {
      try {
        stringBuilder.append(String.format("first-name=%s", URLEncoder.encode(firstName, "UTF-8")));
      } catch (UnsupportedEncodingException e) {
        return linkedInContacts;
      }
    }
    if (lastName != null) {
      try {
        if (stringBuilder.length() > 0) {
          stringBuilder.append("&");
        }
        stringBuilder.append(String.format("last-name=%s", URLEncoder.encode(lastName, "UTF-8")));
      } catch (UnsupportedEncodingException e) {
        return linkedInContacts;
      }
    }
    if (companyName != null) {
      try {
        if (stringBuilder.length() > 0) {
          stringBuilder.append("&");
        }
        stringBuilder.append(String.format("company-name=%s", URLEncoder.encode(companyName,
            "UTF-8")));
      } catch (UnsupportedEncodingException e) {
        return linkedInContacts;
      }
    }
    // The field selector asks only for the fields parsePeople reads.
    response = sendGetRequest(API_URL + "/v1/people-search"
        + ":(people:(distance,first-name,last-name,picture-url,positions,date-of-birth))?"
        + stringBuilder.toString());
    if (response.first != null && response.second == null) {
      try {
        inputStream = response.first.getStream();

        if (inputStream != null) {
          linkedInContacts = parsePeople(inputStream);
        }
      } finally {
        closeQuietly(inputStream);
      }
    }
    return linkedInContacts;
  }

  /**
   * Builds a fresh OAuthService per call. With no stored token it returns the generic error pair
   * without touching the network, so callers see a null response.
   */
  protected final Pair<org.scribe.model.Response, LinkedInResponse> sendGetRequest(final String url) {
    Pair<org.scribe.model.Response, LinkedInResponse> response;
    final org.scribe.oauth.OAuthService service = new org.scribe.builder.ServiceBuilder().provider(org.scribe.builder.api.LinkedInApi.class).apiKey(apiKey).apiSecret(apiSecret).build();
    final org.scribe.model.OAuthRequest request = new org.scribe.model.OAuthRequest(org.scribe.model.Verb.GET, url);
    final org.scribe.model.Token accessToken = getAccessToken();
    if (accessToken != null && service != null) {
      service.signRequest(accessToken, request);
      response = executeRequest(request);
    } else {
      response = genericErrorResult();
    }
    return response;
  }

  /**
   * Always returns a pair. On success the error half is null. On an HTTP failure both halves are
   * set, and on an exception the response half is null.
   */
  private Pair<org.scribe.model.Response, LinkedInResponse> executeRequest(final org.scribe.model.OAuthRequest request) {
    Pair<org.scribe.model.Response, LinkedInResponse> response = null;
    try {
      final org.scribe.model.Response result = request.send();
      // When result.isSuccessful() is false, the body is parsed as a LinkedInResponse and paired with the
      // result, which callers treat as a failure.
      if (!result.isSuccessful()) {
        final LinkedInResponse linkedinResponse = new LinkedInResponse();
        final InputStream ip = new BufferedInputStream(result.getStream());
        linkedinResponse.parse(context, ip);
        response = Pair.create(result, linkedinResponse);
        Log.w(logTag, linkedinResponse.getMessage());
      } else {
        response = Pair.create(result, null);
      }
    } catch (org.scribe.exceptions.OAuthException e) {
      Log.w(logTag, e.toString());
      if (OAuthErrors.getErrorCode(e) == 401) {
        LinkedInConnectHelper.clearSavedToken();
      }
      response = OAuthErrors.isTimestampRefused(e) ? authErrorResult() : genericErrorResult();
    } catch (Exception e) {
      Log.w(logTag, e.toString());
      response = genericErrorResult();
    }
    return response;
  }

  /**
   * Collects the text of each name element through NameXmlHandler and returns null if any
   * exception occurs during parsing.
   */
  private List<String> parseNames(final InputStream inputStream) {
    List<String> names = null;
    final SAXParserFactory factory = SAXParserFactory.newInstance();
    try {
      final XMLReader xmlReader = factory.newSAXParser().getXMLReader();
      final NameXmlHandler nameHandler = new NameXmlHandler(this);
      xmlReader.setContentHandler(nameHandler);
      final InputSource inputSource = new InputSource(inputStream);
      xmlReader.parse(inputSource);
      names = nameHandler.getNames();
    } catch (Exception e) {
    }
    return names;
  }

  /**
   * The null response half tells callers not to read a body, and the message is shown to the user
   * from the string resource.
   */
  private Pair<org.scribe.model.Response, LinkedInResponse> genericErrorResult() {
    final LinkedInResponse genricErrorResponse = new LinkedInResponse();
    genricErrorResponse.setMessage(context.getString(R.string.linkedin_generic_error_message));
    return Pair.create(null, genricErrorResponse);
  }

  private Pair<org.scribe.model.Response, LinkedInResponse> authErrorResult() {
    final LinkedInResponse errorResponse = new LinkedInResponse();
    errorResponse.setMessage(context.getString(R.string.profile_linkedin_auth_error_message));
    return Pair.create(null, errorResponse);
  }

  /**
   * Null-safe, and it swallows close errors so cleanup in finally blocks cannot replace the
   * method's result.
   */
  protected static void closeQuietly(final InputStream in) {
    if (in != null) {
      try {
        in.close();
      } catch (IOException e) {
      }
    }
  }

  /**
   * Builds a people-search URL whose selector adds num-results to the LinkedInFields list. A query
   * containing a space is split by NameClassifier into first-name and last-name, joined by '&'
   * only when both are non-blank. Any other query is sent whole as keywords, for example "Ann"
   * becomes "keywords=" plus the encoded "Ann". The result pairs the parsed contacts, or null,
   * with an exception or null.
   */
  final Pair<List<SocialContact>, Exception> searchByKeyword(final String queryString) {
    List<SocialContact> linkedInContacts = null;
    InputStream inputStream = null;
    Exception exception = null;
    LinkedInResponse result = null;
    StringBuilder url = new StringBuilder();
    url.append(API_URL + "/v1/people-search");
    url.append(':');
    url.append('(');
    url.append("people");
    url.append(':');
    url.append(LinkedInFields.buildFieldsParam());
    url.append(',');
    url.append("num-results");
    url.append(')');
    url.append('?');
    if (queryString.contains(" ")) {
      // as name
      final ParsedName parsedName = NameClassifier.parseName(context, queryString);
      if (parsedName != null) {
        final String firstName = parsedName.getFirstName();
        final String lastName = parsedName.getLastName();
        boolean addAmp = false;
        if (!StringUtils.isBlank(firstName)) {
          url.append("first-name");
          url.append('=');
          url.append(UrlParams.encode(firstName));
          addAmp = true;
        }
        if (!StringUtils.isBlank(lastName)) {
          if (addAmp) {
            url.append('&');
          }
          url.append("last-name");
          url.append('=');
          url.append(UrlParams.encode(lastName));
        }
      } else {
        // When the name cannot be parsed, the error is kept in result and reported after the
        // request below.
        result = new LinkedInResponse();
        result.setMessage(context.getString(R.string.linkedin_generic_error_message));
      }
    } else {
      // as keywords
      url.append("keywords");
      url.append('=');
      url.append(UrlParams.encode(queryString));
    }

    Pair<org.scribe.model.Response, LinkedInResponse> response = sendGetRequest(url.toString());

    if (response.first != null && response.second == null) {
      try {
        inputStream = response.first.getStream();

        if (inputStream != null) {
          ProfileXmlParser parser = new ProfileXmlParser();
          linkedInContacts = ProfileXmlParser.parseProfiles(inputStream);
        }
      } finally {
        closeQuietly(inputStream);
      }
    }

    // An error from the request takes precedence over the name-parsing error.
    if (response.second != null) {
      exception = response.second.toException();
    } else if (result != null) {
      exception = result.toException();
    }

    return new Pair<List<SocialContact>, Exception>(linkedInContacts, exception);
  }

  /**
   * Starts a new thread per call, so the receiver is called on that thread rather than the
   * caller's.
   */
  private void searchInBackground(final String name, final ProfilesCallback receiver) {
    new Thread(new KeywordSearchTask(this, name, receiver)).start();
  }

  /**
   * Mirrors sendGetRequest for POST with an XML body. Without a stored token it returns the
   * generic error pair and sends nothing.
   */
  private Pair<org.scribe.model.Response, LinkedInResponse> postRequest(final String url, final String body) {
    Pair<org.scribe.model.Response, LinkedInResponse> response;
    final org.scribe.oauth.OAuthService service = new org.scribe.builder.ServiceBuilder().provider(org.scribe.builder.api.LinkedInApi.class).apiKey(apiKey).apiSecret(apiSecret).build();
    final org.scribe.model.OAuthRequest request = new org.scribe.model.OAuthRequest(org.scribe.model.Verb.POST, url);
    // The body is attached before service.signRequest processes the request, so the service sees the final
    // request.
    request.addHeader("Content-Type", "text/xml");
    final org.scribe.model.Token accessToken = getAccessToken();
    if (accessToken != null && service != null) {
      request.addPayload(body);
      service.signRequest(accessToken, request);
      response = executeRequest(request);
    } else {
      response = genericErrorResult();
    }
    return response;
  }

  /**
   * Posts an InvitationMessage built from the contact to the owner's mailbox and returns only the
   * error half. That is null after a successful post and also when any exception is caught here.
   */
  public final LinkedInResponse fetchMailbox(final SocialContact socialContact) {
    LinkedInResponse response = null;
    try {
      Pair<org.scribe.model.Response, LinkedInResponse> responsePair = postRequest(
          API_URL + "/v1/people/~/mailbox",
          new InvitationMessage(socialContact).toXml());
      response = responsePair.second;
    } catch (Exception e) {
      // no/op
    }
    return response;
  }

  /**
   * Requests the owner's connections with only the id field. It returns null when the request
   * fails, an empty set when there is no body or parsing throws, and otherwise the parsed
   * contacts. Set membership relies on SocialContact's equals and hashCode.
   */
  private Set<SocialContact> fetchConnectionIds() {
    Set<SocialContact> idSet = new HashSet<SocialContact>();
    try {
      Pair<org.scribe.model.Response, LinkedInResponse> response = sendGetRequest(
          API_URL + "/v1/people/~/connections" + ":(" + "id" + ")");

      if (response.second != null || response.first == null) {
        return null;
      }
      InputStream inputStream = null;
      try {
        inputStream = response.first.getStream();

        if (inputStream != null) {
          ProfileXmlParser parser = new ProfileXmlParser();
          idSet = new HashSet<SocialContact>(ProfileXmlParser.parseProfiles(inputStream));
        }
      } finally {
        closeQuietly(inputStream);
      }
    } catch (Exception e) {
    }

    return idSet;
  }

  /**
   * Requests the signed-in member's own profile and stores the first parsed profile through
   * SocialProfileStore.saveDefaultProfile. Every exception is swallowed, so nothing is saved when
   * the request or parse fails.
   */
  public final void fetchOwnerProfile() {
    try {

      StringBuilder url = new StringBuilder();
      url.append(API_URL + "/v1/people/~");

      url.append(':');
      url.append('(');

      url.append(String.format("%s,%s,%s,%s,%s,%s,%s,%s,%s", "id", "first-name", "last-name",
          "picture-url", "phone-numbers", "primary-twitter-account", "positions",
          "site-standard-profile-request", "public-profile-url"));

      url.append(')');

      Pair<org.scribe.model.Response, LinkedInResponse> response = sendGetRequest(url.toString());

      if (response.first != null && response.second == null) {
        InputStream inputStream = null;
        try {

          inputStream = response.first.getStream();

          ProfileXmlParser parser = new ProfileXmlParser();
          List<SocialContact> profiles = ProfileXmlParser.parseProfiles(inputStream);

          if (profiles != null && !profiles.isEmpty()) {
            SocialContact ownerProfile = profiles.get(0);
            String message = "Got LinkedIn owner profile: " + ownerProfile.getLastName() + "::"
                + ownerProfile.getPhoto().getUrl() + "::" + ownerProfile.getEmail();
            SocialProfileStore.saveDefaultProfile(ownerProfile);
          }
        } finally {
          closeQuietly(inputStream);
        }
      }
    } catch (Exception e) {
    }
  }

  /**
   * Fetches the full connection list over the network on every call and returns false when that
   * fetch fails.
   */
  public final boolean isConnection(final SocialContact socialContact) {
    boolean ret = false;
    Set<SocialContact> ids = fetchConnectionIds();
    if (ids != null) {
      ret = ids.contains(socialContact);
    }
    return ret;
  }

  /**
   * Puts contactId into a LINKEDIN SocialContact through setLastName and tests membership with
   * isConnection. A match therefore depends on how SocialContact equality treats that value.
   */
  public final boolean isConnectionId(final String contactId) {
    SocialContact connection = new SocialContact(ContactSource.LINKEDIN);
    connection.setLastName(contactId);
    return isConnection(connection);
  }

  @Override
  public final boolean loadAll(final Collection<String> searchKeywords,
      final ProfilesCallback receiver) {
    boolean start = false;
    if (isLoggedIn() && searchKeywords != null && !searchKeywords.isEmpty()) {
      boolean useEmails = true;
      for (final String keyword : searchKeywords) {
        if (!Patterns.EMAIL_ADDRESS.matcher(keyword).matches()) {
          useEmails = false;
          break;
        }
      }
      if (useEmails) {
        final LinkedInApi linkedInClient = new LinkedInApi(PeopleApp.getAppContext());
        linkedInClient.fetchByEmailsAsync(new ArrayList<String>(searchKeywords), receiver);
      } else {
        Log.w(logTag, "Search by one keyword");
        searchInBackground(searchKeywords.iterator().next(), receiver);
      }
      start = true;
    }
    return start;
  }

  /**
   * Blocking counterpart of loadAll that uses the same routing. It returns null when not logged in
   * or when no keywords are given, and otherwise a ProfileResult carrying the contacts and any
   * error as an exception.
   */
  @Override
  public final ProfileResult loadForContacts(final Collection<String> searchKeywords) {
    ProfileResult result = null;
    if (isLoggedIn() && searchKeywords != null && !searchKeywords.isEmpty()) {
      boolean useEmails = true;
      for (final String keyword : searchKeywords) {
        if (!Patterns.EMAIL_ADDRESS.matcher(keyword).matches()) {
          useEmails = false;
          break;
        }
      }
      if (useEmails) {
        final LinkedInApi linkedInClient = new LinkedInApi(PeopleApp.getAppContext());
        Pair<Collection<SocialContact>, LinkedInResponse> response = linkedInClient
            .fetchByEmails(new ArrayList<String>(searchKeywords));

        result = new ProfileResult(response.first,
            response.second != null ? response.second.toException() : null);
      } else {
        Log.w(logTag, "Search by one keyword");
        final Pair<List<SocialContact>, Exception> response = searchByKeyword(searchKeywords.iterator()
            .next());
        result = new ProfileResult(response.first, response.second);
      }
    }
    return result;
  }

  /**
   * Feeds the profile's email values to loadForContacts and returns null when there is no profile
   * data or no emails.
   */
  @Override
  public final ProfileResult loadForScreen(final SocialProfileData currentProfileData) {
    Collection<String> names = extractNames(currentProfileData);
    ProfileResult result = null;
    if (names != null && !names.isEmpty()) {
      result = loadForContacts(names);
    }
    return result;
  }

  /**
   * Starts an asynchronous lookup for one email. It returns false without calling the receiver
   * when not logged in or when the email is blank.
   */
  @Override
  public final boolean loadByEmail(final String email, final ProfilesCallback receiver) {
    boolean start = false;
    if (isLoggedIn() && !StringUtils.isBlank(email)) {

      LinkedInApi linkedInClient = new LinkedInApi(PeopleApp.getAppContext());
      linkedInClient.fetchByEmailsAsync(Collections.singletonList(email), receiver);
      start = true;
    }
    return start;
  }

  /**
   * Unlike the other loaders, this does not check the login state first. It searches synchronously
   * through LinkedInApi.searchByName and turns any error response into the result's exception.
   */
  @Override
  public final ProfileResult loadByName(final String name) {
    final LinkedInApi linkedInClient = new LinkedInApi(PeopleApp.getAppContext());
    final Pair<List<SocialContact>, LinkedInResponse> searchByName = linkedInClient
        .searchByName(name);
    return new ProfileResult(searchByName.first,
        searchByName.second != null ? searchByName.second.toException() : null);
  }

}
