/*
 * Converts participant data to and from the JSON used by the HelloConnect service. parseResponse
 * reads the "uri" label and the "near" array into a ConnectPayload of ConnectionDetails, turning
 * arrays of {"v": ...} objects into string lists through toStringList. buildRequestJson goes the
 * other way: it adds each non-empty field under a short key, most of them URL-encoded as UTF-8,
 * and turns attachment lists into {"v": ..., "p": ...} arrays through toJsonArray. Parsing
 * failures are logged and rethrown, while building failures yield null.
 */
package com.evernote.hello.ui.capture.connect;

import android.text.TextUtils;
import android.util.Log;

import com.evernote.hello.contact.AttachmentItem;
import com.evernote.sdk.util.Base64Encoder;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Marshall/unmarshall JSON to HelloConnect service
 */
public final class HelloConnectJson {

    /**
     * Returns null for a null or empty array; otherwise it returns the non-empty "v" strings in
     * array order. Entries that are not objects or lack a "v" value are skipped, so the list can
     * still be empty.
     */
    private static List toStringList(JSONArray array) {
        if (array != null && array.length() > 0) {
            List list = new ArrayList();
            JSONObject entry;
            String temp;
            for (int i = 0, len = array.length(); i < len; i++) {
                entry = array.optJSONObject(i);
                if (entry != null) {
                    // optString returns an empty string for a missing key, and the emptiness check
                    // below then drops it.
                    temp = entry.optString("v");
                    if (!TextUtils.isEmpty(temp)) {
                        list.add(temp);
                    }
                }
            }
            return list;
        }
        return null;
    }

    /**
     * Parses JSON response from HelloConnect to extract a collection of
     * participant details
     * 
     * @param jsonString JSON-formatted response string
     * @return connect payload with all participant details, or null if the string is empty
     * @throws JSONException if JSON is invalid
     */
    public static ConnectPayload parseResponse(String jsonString) throws JSONException {
        // Stays null when the input is null or empty, which is the only case where null comes back
        // without an exception.
        ConnectPayload payload = null;
    
        if (!TextUtils.isEmpty(jsonString)) {
            payload = new ConnectPayload();
            try {
                JSONObject root = new JSONObject(jsonString);
                
                // A missing "uri" gives an empty label rather than null.
                payload.label = root.optString("uri");
                
                // getJSONArray throws JSONException when "near" is missing or is not an array, so
                // such a response fails instead of giving an empty item list.
                JSONArray people = root.getJSONArray("near");
                if (people != null) {
                    payload.items = new ArrayList();
                    JSONObject person;
                    ConnectionDetails details;
                    String temp;
                    for (int i = 0, len = people.length(); i < len; i++) {
                        // The cast throws ClassCastException if an element is not an object; the
                        // catch below logs and rethrows it like any other failure.
                        person = (JSONObject) people.get(i);
                        details = new ConnectionDetails();
                        
                        // Each setter receives the JSON key written beside it. optString(key,
                        // null) gives null when the key is absent, and the list keys go through
                        // toStringList, which also yields null for an absent or empty array.
                        details.setFirstName(person.optString("firstname", null));
                        details.setLastName(person.optString("lastname", null));
                        details.setPhoneNumber(person.optString("pfn", null));
                        details.setCompany(person.optString("pln", null));
                        details.setJobTitle(person.optString("email", null));
                        details.setInterests(toStringList(person.optJSONArray("emails")));
                        details.setPhotoUrl(person.optString("phone", null));
                        details.setSkills(toStringList(person.optJSONArray("phones")));
                        details.setBio(person.optString("twitter", null));
                        details.setLinks(toStringList(person.optJSONArray("twitters")));
                        details.setHobbies(toStringList(person.optJSONArray("weibos")));
                        details.setCity(person.optString("org", null));
                        details.setRegion(person.optString("ttl", null));
                        details.setCountry(person.optString("url", null));
                        details.setAddress(person.optString("avatarurl", null));
                        // Unlike the fields above, "lpu" and "fpu" use optString without a
                        // fallback, so an absent key becomes an empty string rather than null.
                        details.setZipCode(person.optString("lpu"));
                        details.setTimeZone(person.optString("fpu"));
                        
                        // The avatar is set only for a non-empty "avatarjpeg", decoded from Base64
                        // into bytes; otherwise it is left unset.
                        temp = person.optString("avatarjpeg", null);
                        if (!TextUtils.isEmpty(temp)) {
                            details.setAvatar(Base64Encoder.decode(temp));
                        }
                        payload.items.add(details);
                    }
                }
            } catch (Exception ex) {
                // The partly filled payload is dropped: the exception is logged and rethrown to
                // the caller.
                Log.e(HelloAudioUtil.TAG, "failed to parse jsonString: " + ex);
                throw ex;
            }
        }
        return payload;
    }
    
    /**
     * Builds the JSON array form of an attachment list: null for a null or empty list, otherwise
     * one object per item with a non-empty value. Example: a null item, "", "ann" and "bo li" give
     * [{"v":"ann","p":true},{"v":"bo+li"}]. A non-empty list whose items are all skipped gives an
     * empty array, not null.
     */
    private static JSONArray toJsonArray(List<AttachmentItem> strList) {
        JSONArray array = null;
        JSONObject entry;
        String temp;
        try {
            if (strList == null) {
                return null;
            }
            else 
            if (strList.size() > 0) {
                array = new JSONArray();
                // only the first non-empty entry is flagged with "p"
                boolean first = true;
                AttachmentItem item;
                for (int i = 0, len = strList.size(); i < len; i++) {
                    item = strList.get(i);
                    if (item != null) {
                        temp = item.getValue();
                        if (!TextUtils.isEmpty(temp)) {
                            entry = new JSONObject();
                            // Values are encoded with URLEncoder in UTF-8, the same scheme
                            // buildRequestJson uses for its single-value keys.
                            entry.put("v", URLEncoder.encode(temp, "UTF-8"));
                            if (first) {
                                entry.put("p", true);
                                first = false;
                            }
                            array.put(entry);
                        }
                    }
                }
            }
        } catch (Exception e) {
            // On a failure, the array built so far is kept if it already holds entries; it is
            // replaced by null only when still empty.
            Log.e(HelloAudioUtil.TAG, "Exception: " + e);
            if (array != null && array.length() == 0) {
                array = null;
            }
        }
        return array;
    }

    /**
     * Builds a participant details JSON blob suitable to send to HelloConnect.
     *
     * @param fname first name
     * @param lname last name
     * @param fpfn value for the "pfn" field
     * @param fpln value for the "pln" field
     * @param emails email addresses; the first one is also sent as "email"
     * @param phones phone numbers; the first one is also sent as "phone"
     * @param twitters twitter accounts; the first one is also sent as "twitter"
     * @param weibos weibo accounts
     * @param org organization
     * @param title title
     * @param url url
     * @param avatarUrl URL to the avatar
     * @param avatarJpeg encoded avatar image, sent as is
     * @param lpu value for the "lpu" field
     * @param fpu value for the "fpu" field
     *
     * @return JSON string, or null if it could not be built
     */
    public static String buildRequestJson(String fname, String lname, String fpfn, String fpln,  List<AttachmentItem> emails,
                                          List<AttachmentItem> phones, List<AttachmentItem> twitters, List<AttachmentItem> weibos, String org, String title,
                                          String url, String avatarUrl, String avatarJpeg, String lpu, String fpu) {
        // Keys are added only for non-empty values, so the receiver must read an absent key as no
        // value. If every argument is null or empty, the result is "{}".
        JSONObject json = new JSONObject();
        JSONArray arr;
        try {
            if (!TextUtils.isEmpty(fname)) {
                // URLEncoder with UTF-8 turns "Ann Lee" into "Ann+Lee" before it is stored.
                json.put("firstname", URLEncoder.encode(fname, "UTF-8"));
            }
            if (!TextUtils.isEmpty(lname)) {
                json.put("lastname", URLEncoder.encode(lname, "UTF-8"));
            }
            if (!TextUtils.isEmpty(fpfn)) {
                json.put("pfn", URLEncoder.encode(fpfn, "UTF-8"));
            }
            if (!TextUtils.isEmpty(fpln)) {
                json.put("pln", URLEncoder.encode(fpln, "UTF-8"));
            }

            if (emails != null && emails.size() > 0) {
                // When non-empty, the first item's value is also sent under the single-value key.
                // The whole list goes under the plural key when toJsonArray gives a non-null
                // array.
                String address = emails.get(0).getValue();
                if (!TextUtils.isEmpty(address)) {
                    json.put("email", URLEncoder.encode(address, "UTF-8"));
                }
                arr = toJsonArray(emails);
                if (arr != null) {
                    json.put("emails", arr);
                }
            }
            if (phones != null && phones.size() > 0) {
                String address = phones.get(0).getValue();
                if (!TextUtils.isEmpty(address)) {
                    json.put("phone", URLEncoder.encode(address, "UTF-8"));
                }
                arr = toJsonArray(phones);
                if (arr != null) {
                    json.put("phones", arr);
                }
            }
            if (twitters != null && twitters.size() > 0) {
                String address = twitters.get(0).getValue();
                if (!TextUtils.isEmpty(address)) {
                    json.put("twitter", URLEncoder.encode(address, "UTF-8"));
                }
                arr = toJsonArray(twitters);
                if (arr != null) {
                    json.put("twitters", arr);
                }
            }
            // Weibo accounts are sent only as an array; they have no single-value key.
            if (weibos != null && weibos.size() > 0) {
                arr = toJsonArray(weibos);
                if (arr != null) {
                    json.put("weibos", arr);
                }
            }
            if (!TextUtils.isEmpty(org)) {
                json.put("org", URLEncoder.encode(org, "UTF-8"));
            }
            if (!TextUtils.isEmpty(title)) {
                json.put("ttl", URLEncoder.encode(title, "UTF-8"));
            }
            if (!TextUtils.isEmpty(url)) {
                json.put("url", URLEncoder.encode(url, "UTF-8"));
            }
            if (!TextUtils.isEmpty(avatarUrl)) {
                json.put("avatarurl", URLEncoder.encode(avatarUrl, "UTF-8"));
            }
            // The avatar, "lpu" and "fpu" values are stored exactly as given, without URL
            // encoding.
            if (!TextUtils.isEmpty(avatarJpeg)) {
                json.put("avatarjpeg", avatarJpeg);
            }
            if (!TextUtils.isEmpty(lpu)) {
                json.put("lpu", lpu);
            }
            if (!TextUtils.isEmpty(fpu)) {
                json.put("fpu", fpu);
            }
            
            return json.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return null;
    }
}
