/*
 * Searches the graph service for people and turns the JSON reply into SearchParams entries. Each
 * public search builds a /search URL, sends it through sendGraphRequest (which signs it with the
 * access token kept in SettingsStore), parses the reply with parseSearchResults, and folds the
 * parsed entries into a single SearchParams with SocialContactPicker.mergeContacts. A search
 * yields null when there is no stored token, the reply carries an "error" object, or the body is
 * not valid JSON.
 */
package com.evernote.hello.contactsearch;

import android.content.Context;
import android.util.Log;

import com.evernote.hello.R;
import com.evernote.sdk.SettingsStore;
import com.evernote.sdk.util.StringUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FacebookContactSearch {

    private final static String TAG = FacebookContactSearch.class.getSimpleName();

    /**
     * The graph service's base url; the system property "facebook.graph.url" points it elsewhere.
     */
    private final static String GRAPH_URL = System.getProperty("facebook.graph.url", "https://graph.facebook.com");

    private Context context;

    /**
     * Read once from string resources in the constructor and reused for every request the service
     * builder signs.
     */
    private String apiKey;
    private String apiSecret;

    public FacebookContactSearch(Context context) {
        this.context = context;
        this.apiKey = this.context.getString(R.string.facebook_api_key);
        this.apiSecret = this.context.getString(R.string.facebook_api_secret_key);
    }

    /**
     * A blank or missing preference yields null, which makes sendGraphRequest skip the request
     * entirely; the token is built with an empty secret.
     */
    private org.scribe.model.Token getStoredAccessToken() {
        String facebookAccessToken = SettingsStore.getPreferences().getString("facebookAccessToken", null);
        if (!StringUtils.isBlank(facebookAccessToken)) {
            return new org.scribe.model.Token(facebookAccessToken, "");
        } else {
            return null;
        }
    }

    /**
     * Returns null for a null query or a failed request, but returns an empty, non-null
     * SearchParams when the reply parses yet lists no users.
     */
    public final SearchParams searchUsers(String query) {
        SearchParams result = null;
        if (query != null) {
            try {
                String urlParams = String.format("fields=%s&q=%s&type=%s",
                        URLEncoder.encode("first_name,last_name,id,birthday,work", "UTF-8"),
                        URLEncoder.encode(query, "UTF-8"),
                        URLEncoder.encode("user", "UTF-8"));
                String searchUrl = GRAPH_URL + "/search?" + urlParams;
                org.scribe.model.Response graphResponse = sendGraphRequest(searchUrl);
                if (graphResponse != null) {
                    List<SearchParams> resultList = parseSearchResults(graphResponse.getBody());
                    if (resultList != null) {
                        result = new SearchParams();
                        // Takes entries from the end of the list and removes each after merging,
                        // so entries are folded in last-to-first order and the loop ends when the
                        // list is empty.
                        while (resultList.size() > 0) {
                            SearchParams singleContact = resultList.get(resultList.size() - 1);
                            result = SocialContactPicker.mergeContacts(result, singleContact);
                            resultList.remove(singleContact);
                        }
                    }
                }
            }
            catch (UnsupportedEncodingException e) {
                // Encoding happens before result is assigned, so this path returns null.
                return result;
            }
        }
        return result;
    }

    public final SearchParams searchUsersByNameAndCompany(String firstName, String lastName, String company) {
        SearchParams result = null;
        // All three parts are required; any null one returns null without a request.
        if (firstName != null && lastName != null && company != null) {
            try {
                String fullName = firstName + " " + lastName;
                String urlParams = String.format("fields=%s&q=%s&type=%s",
                        URLEncoder.encode("first_name,last_name,id,birthday,work", "UTF-8"),
                        URLEncoder.encode(fullName, "UTF-8"),
                        URLEncoder.encode("user", "UTF-8"));
                String searchUrl = GRAPH_URL + "/search?" + urlParams;
                org.scribe.model.Response graphResponse = sendGraphRequest(searchUrl);
                if (graphResponse != null) {
                    List<SearchParams> resultList = parseSearchResults(graphResponse.getBody());
                    if (resultList != null) {
                        result = new SearchParams();
                        while (resultList.size() > 0) {
                            SearchParams singleContact = resultList.get(resultList.size() - 1);
                            // Keeps a match only if the value parseSearchResults set from the
                            // first work entry's employer name contains the company; matches with
                            // no work data are dropped.
                            if (StringUtils.containsNormalized(singleContact.getNameFilter(), company)) {
                                result = SocialContactPicker.mergeContacts(result, singleContact);
                            }
                            resultList.remove(singleContact);
                        }
                    }
                }
            }
            catch (UnsupportedEncodingException e) {
                return result;
            }
        }
        return result;
    }

    /**
     * Returns null when the body is not JSON, has an "error" object, or lacks a "data" array;
     * otherwise returns one entry per readable object in "data", even if none of its fields could
     * be read.
     */
    private static List<SearchParams> parseSearchResults(String body) {
        List<SearchParams> result = new ArrayList<SearchParams>();
        JSONArray data;
        try {
            JSONObject jsonResponse = new JSONObject(body);
            if (hasError(jsonResponse)) {
                return null;
            }
            data = jsonResponse.getJSONArray("data");
        }
        catch (JSONException e) {
            return null;
        }
        if (data != null) {
            int length = data.length();
            // Stays null when the current entry can't be read as an object
            JSONObject contact = null;
            for (int i = 0; i < length; ++i) {
                // Reset on every pass so an entry that fails to read is skipped, not mistaken for
                // the previous one.
                contact = null;
                try {
                    contact = data.getJSONObject(i);
                }
                catch (JSONException e) {
                }
                if (contact != null) {
                    SearchParams contactsInfo = new SearchParams();
                    // Added before its fields are filled, so an entry stays in the list even when
                    // later steps fail or the loop continues early.
                    result.add(contactsInfo);
                    try {
                        contactsInfo.setQuery(contact.getString("first_name"));
                    }
                    catch (JSONException e) {
                    }
                    try {
                        contactsInfo.setLocale(contact.getString("last_name"));
                    }
                    catch (JSONException e) {
                    }
                    try {
                        // The picture URL is built from the user id rather than read from the
                        // reply, and it is only set when "id" is present.
                        String photoLink = GRAPH_URL + "/" + contact.getString("id") +
                                "/picture?type=small";
                        contactsInfo.setPhone(photoLink);
                    }
                    catch (JSONException e) {
                    }
                    String birthday = null;
                    try {
                        birthday = contact.getString("birthday");
                    }
                    catch (JSONException e) {
                    }
                    // Expects a slash-separated value; for example "04/15/1990" splits into "04",
                    // "15", "1990", while a two-part value such as "04/15" fails the length check
                    // and leaves all three setters unused.
                    if (birthday != null) {
                        String[] birthdayParts = birthday.split("/");
                        if (birthdayParts != null && birthdayParts.length == 3) {
                            try {
                                contactsInfo.setPageSize(birthdayParts[0]);
                                contactsInfo.setMaxResults(birthdayParts[1]);
                                contactsInfo.setMaxDistance(birthdayParts[2]);
                            }
                            catch (NumberFormatException e) {
                            }
                        }
                    }
                    JSONArray work;
                    try {
                        // A missing "work" array logs an error and moves to the next entry; the
                        // current entry is already in the list with whatever fields were set
                        // above.
                        work = contact.getJSONArray("work");
                    }
                    catch (JSONException e) {
                        Log.e(TAG, "can't parse work", e);
                        continue;
                    }
                    // Only the first work entry is read, and employer and position are read
                    // separately, so a missing one does not prevent the other.
                    if (work.length() > 0) {
                        try {
                            contactsInfo.setNameFilter(work.getJSONObject(0).getJSONObject("employer").getString("name"));
                        }
                        catch (JSONException e) {
                        }
                        try {
                            contactsInfo.setEmail(work.getJSONObject(0).getJSONObject("position").getString("name"));
                        }
                        catch (JSONException e) {
                        }
                    }
                }
            }
        }
        return result;
    }

    /**
     * getJSONObject throws when "error" is absent or is not an object, so only a reply with an
     * "error" object counts as an error.
     */
    private static boolean hasError(JSONObject response) {
        JSONObject jsonError;
        try {
            jsonError = response.getJSONObject("error");
            return jsonError != null;
        }
        catch (JSONException e) {
            return false;
        }
    }

    /**
     * Builds a new OAuth service on every call; the request is signed and sent only when a stored
     * token exists, otherwise null is returned and no network call is made.
     */
    private org.scribe.model.Response sendGraphRequest(String url) {
        org.scribe.model.Response response = null;

        org.scribe.oauth.OAuthService oauthService = new org.scribe.builder.ServiceBuilder()
                                        .provider(org.scribe.builder.api.FacebookApi.class)
                                        .apiKey(this.apiKey)
                                        .apiSecret(this.apiSecret)
                                        .build();
        org.scribe.model.OAuthRequest graphRequest = new org.scribe.model.OAuthRequest(org.scribe.model.Verb.GET, url);
        org.scribe.model.Token accessToken = getStoredAccessToken();
        if (accessToken != null && oauthService != null) {
            oauthService.signRequest(accessToken, graphRequest);
            response = graphRequest.send();
        }
        return response;
    }

}
