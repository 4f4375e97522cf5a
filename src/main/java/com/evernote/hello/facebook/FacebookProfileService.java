package com.evernote.hello.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.Pair;

import com.evernote.hello.PeopleActivity;
import com.evernote.hello.R;
import com.evernote.hello.contact2.Affiliation;
import com.evernote.hello.contact2.ContactSource;
import com.evernote.hello.contact2.LinkedInPosition;
import com.evernote.hello.contact2.PictureType;
import com.evernote.hello.contact2.ProfileLoadListener;
import com.evernote.hello.contact2.ProfileLoader;
import com.evernote.hello.contact2.ProfilePhoto;
import com.evernote.hello.contact2.ProfileResult;
import com.evernote.hello.contact2.ProfilesCallback;
import com.evernote.hello.contact2.SocialContact;
import com.evernote.hello.contact2.SocialNetworkCompany;
import com.evernote.hello.contact2.Url;
import com.evernote.hello.ui.BaseFragment;
import com.evernote.hello.ui.social.profilescreen.BaseFacebookRequestListener;
import com.evernote.hello.ui.social.profilescreen.SocialProfileData;
import com.evernote.hello.ui.social.profilescreen.SocialProfileItem;
import com.evernote.sdk.SettingsStore;
import com.evernote.sdk.util.AppUtils;
import com.evernote.sdk.util.StringUtils;
import com.facebook.android.Facebook;
import com.facebook.android.a_2;
import com.facebook.android.k;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Facebook-backed profile loader. Searches run as FQL multiqueries, either synchronously through
 * executeQuery or asynchronously through asyncRunner, and responses become SocialContact objects
 * via parseSearchResults.
 */
public class FacebookProfileService implements ProfileLoadListener, ProfileLoader {

	static final String TAG = FacebookProfileService.class.getSimpleName();

    Context context;

    private String       apiKey;
    private String       apiSecret;
    public Facebook      facebook;
    public a_2 asyncRunner;

    public FacebookProfileService( Context context ) {
       this.context = context;
       this.apiKey = this.context.getString( R.string.facebook_api_key );
       this.apiSecret = this.context.getString( R.string.facebook_api_secret_key );
       facebook = new Facebook(apiKey);
       asyncRunner = new a_2(facebook);

       // A token and expiry saved by an earlier authorization are restored here; absent keys give
       // null and 0, which leave the facebook object untouched.
       SharedPreferences prefs = SettingsStore.getPreferences();
       String access_token = prefs.getString("facebook_access_token", null);
       long access_expires = prefs.getLong("facebook_access_expires", 0);
       if( access_token != null) {
          this.facebook.a(access_token);
       }
       if( access_expires != 0) {
          this.facebook.a(access_expires);
       }
    }

    /**
     * Checks whether the Facebook session is valid.
     *
     * @return whether the session is valid
     */
    private boolean isSessionValid() {
       return this.facebook.a();
    }

    /**
     * Logs out of the current account.
     */
    public final void logout() {
       this.facebook.a(context);
    }

    /**
     * Initiates authorization with Facebook.
     *
     * @param activity is the {@link Activity} that is using the Facebook library.
     * @param handler is the {@link Handler} that should be notified upon success or failure
     * @param messageWhat is the 'what' argument of the {@link Message} that should be sent back
     * to the handler
     */
	private void authorize(Activity activity, Handler handler, int messageWhat) {
        // The permission strings come from enum constant names, so renaming a constant changes
        // what is requested.
        String[] permissions = {FacebookPermission.email.name(),
                                UserPermission.user_location.name(),
                                UserPermission.user_work_history.name(),
                                UserPermission.user_education_history.name(),
                                FriendPermission.friends_work_history.name(),
                                FriendPermission.friends_location.name(),
                                FriendPermission.friends_education_history.name(),
                                FacebookPermission.read_requests.name()
                                };

	    // Only a PeopleActivity host is accepted; any other activity throws before authorization
	    // starts.
	    if(activity instanceof PeopleActivity) {
	    	this.facebook.a(activity, permissions, new AuthorizeListener(this, handler, messageWhat));
	    } else {
	    	throw new RuntimeException("PeopleActivity is expected");
	    }
	}

	/**
	 * If the Facebook app is installed build an intent to display that user's profile, otherwise
	 * build an intent to load in a browser.
	 *
	 * @param context the android context
	 * @param profileUrl the url of the profile
	 * @param uid the user's facebook id
	 *
	 * @return <code>Intent</code> object
	 */
	public static Intent buildProfileIntent(Context context, String profileUrl, long uid) {
	    Intent viewProfileIntent;
	    try {
	        // Throws NameNotFoundException when the native app is absent, which drops to the
	        // browser intent in the catch below.
	        context.getPackageManager().getPackageInfo("com.facebook.katana", 0);
	        viewProfileIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("fb://profile/" + uid));
	        // The app may be installed yet unable to handle the fb scheme, so the web URL is used
	        // then as well.
	        if (!AppUtils.canHandleIntent(context, viewProfileIntent)) {
	        	viewProfileIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(profileUrl));
	        }
	    } catch (Exception e) {
	        // Catches android.content.pm.PackageManager.NameNotFoundException
	    	viewProfileIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(profileUrl));
	    }

	    return viewProfileIntent;
	}

    /**
     * Searches profiles for the given email addresses on the server.
     *
     * @param emails is the collection of email addresses to search for
     *
     * @return a ProfileResult object
     */
    private ProfileResult collectUserIds(Collection emails) {
        // Synchronous counterpart of requestKeywords; runs on the calling thread.
        Bundle query = buildKeywordQuery(emails);
        Pair<String, Exception> fqlResult = executeQuery(query);

        Collection profiles = null;
        // Profiles are parsed only for an error-free response, so the result carries profiles or
        // an error. Profiles may still be null when parsing fails.
        if (fqlResult.first != null && fqlResult.second == null) {
            profiles = parseSearchResults(fqlResult.first);
        }

        return new ProfileResult(profiles, fqlResult.second);
    }
    
    /**
     * Asynchronously searches profiles for the given email addresses and passes them to the callback.
     *
     * @param emails is the collection of email addresses to search for
     * @param callback is the callback object
     */
    private void requestKeywords(Collection emails, ProfileResultCallback callback) {
        Bundle params = buildKeywordQuery(emails);
        asyncRunner.a(params, new FqlResultCallback(this), callback);
    }

    /**
     * Builds a multi queries string for retrieving user profile based on their email
     *
     * @param emails the list of email address to query
     *
     * @return Bundle query parameter
     */
    private static Bundle buildKeywordQuery(Collection emails) {
        // The first address opens the SELECT and each later one adds an OR contains() clause. The
        // collection must hold at least one address; the public callers check that it is not
        // empty.
        StringBuilder emailQueryBuilder = null;
        for (String str : (Collection<String>)emails) {
            if (emailQueryBuilder == null) {
                emailQueryBuilder = new StringBuilder("SELECT uid FROM user WHERE contains('" + escapeFqlString(str) + "')");
            } else {
                emailQueryBuilder.append("OR contains('" + escapeFqlString(str) + "')");
            }
        }

        // At most 300 keyword matches feed the detail and picture queries.
        emailQueryBuilder.append(" LIMIT 300");

        Bundle query = new Bundle();
        try {
            JSONObject multiQueries = new JSONObject();
            // The keys here must match the #friendQuery and #usersByKeyword references in the
            // later queries.
            multiQueries.put("friendQuery", "SELECT uid2 FROM friend WHERE uid1 = me()");
            multiQueries.put("usersByKeyword", emailQueryBuilder.toString());
            // Matching friends come first in name order, then at most 200 matching non-friends in
            // name order.
            multiQueries.put("usersDetailsQuery",
                    "SELECT uid, name, first_name, last_name, profile_url, " +
                    "pic_square_with_logo, pic_big_with_logo, email, contact_email, " +
                    "work, current_location, name_format, affiliations, education " +
                    "FROM user WHERE uid IN (SELECT uid FROM user " +
                    "WHERE uid IN (SELECT uid FROM #usersByKeyword) AND (uid IN " +
                    "(SELECT uid2 FROM #friendQuery)) order by name ) OR " +
                    "uid IN (SELECT uid FROM user WHERE uid IN " +
                    "(SELECT uid FROM #usersByKeyword) AND NOT (uid IN " +
                    "(SELECT uid2 FROM #friendQuery)) order by name limit 200)");

            // Only real, square 300x300 pictures are requested, so silhouettes never reach
            // userPics.
            multiQueries.put("picQuery",
                    "SELECT id, url, real_width, real_height " +
                    "FROM profile_pic WHERE id IN (SELECT uid FROM #usersByKeyword) " +
                    "AND is_silhouette = 0 AND width=300 AND height=300 AND real_width = real_height");
            query.putString("method", "fql.multiquery");
            query.putString("queries", multiQueries.toString());
        } catch (JSONException e){
            e.printStackTrace();
        }

        return query;
    }

    /**
     * Escapes a value for use inside a single-quoted FQL string literal.
     *
     * @param value the raw value
     *
     * @return the escaped value
     */
    private static String escapeFqlString(String value) {
        // Null stays null so absent values pass through unchanged.
        if (value == null) {
            return null;
        }
        // Backslashes are doubled before quotes are escaped; the reverse order would double the
        // backslash added for each quote. Example: O'Brien becomes O\'Brien.
        return value.replace("\\", "\\\\").replace("'", "\\'");
    }

    /**
     * Entry point for getting Facebook profile information from a Facebook profile URL or username.
     *
     * @param str username or profile url
     *
     * @return a ProfileResult object
     */
    private ProfileResult searchProfileUrlSync(String str) {
        // Synchronous counterpart of requestProfileUrl; runs on the calling thread.
        Bundle query = buildProfileUrlQuery(str);
        Pair<String, Exception> fqlResult = executeQuery(query);

        Collection profiles = null;
        if (fqlResult.first != null && fqlResult.second == null) {
            profiles = parseSearchResults(fqlResult.first);
        }

        return new ProfileResult(profiles, fqlResult.second);
    }

    /**
     * Asynchronously gets Facebook profile information from a Facebook profile URL or username and passes
     * it to the callback.
     *
     * @param str username or profile url
     * @param callback is the callback object
     */
    private void requestProfileUrl(String str, ProfileResultCallback callback) {
        Bundle params = buildProfileUrlQuery(str);
        // When the input yields no query, nothing is sent and the callback is never called.
        if (params != null) {
            asyncRunner.a(params, new FqlResultCallback(this), callback);
        }
    }

    /**
     * Builds a multiple queries string for retrieving user profile based on their profile url
     * or username.
     *
     * @param profileUrl is the profile url or username for the person who's profile needs to be searched for
     *
     * @return Bundle query parameter
     */
    private static Bundle buildProfileUrlQuery(String profileUrl) {
        Bundle query = null;

        try {
            // get user id or username from profile url
            String usernameOrId = null;
            // Text after the last "=" is treated as a numeric id. Example: "profile.php?id=12345"
            // gives uid 12345, and "id=12345http:..." keeps only the digits before "http:".
            int eqIndex = profileUrl.lastIndexOf('=');
            if (eqIndex != -1 && eqIndex + 1 < profileUrl.length()) {
                usernameOrId = profileUrl.substring(eqIndex + 1);
                int httpIndex = usernameOrId.indexOf("http:");
                if (httpIndex != -1) {
                    String userIdstr = usernameOrId.substring(0, httpIndex);
                    // A non-numeric id throws NumberFormatException, caught below, so the method
                    // returns null.
                    long userId = Long.valueOf(userIdstr);
                    usernameOrId = "SELECT uid FROM user WHERE uid = '" + userId + "'";
                } else {
                    long userId = Long.valueOf(usernameOrId);
                    usernameOrId = "SELECT uid FROM user WHERE uid = '" + userId + "'";
                }
            } else {
                // Without "=", the last path segment is taken as a username. Example: ".../jdoe"
                // gives username 'jdoe'. Input ending in "/" or holding neither "=" nor "/" leaves
                // usernameOrId null and yields no query.
                int slashIndex = profileUrl.lastIndexOf('/');
                if (slashIndex != -1 && slashIndex + 1 < profileUrl.length()) {
                    usernameOrId = profileUrl.substring(slashIndex + 1);

                    int httpIndex = usernameOrId.indexOf("http:");
                    if (httpIndex != -1) {
                        usernameOrId = usernameOrId.substring(0, httpIndex);
                    }
                    // The username goes inside a quoted FQL literal and so is escaped; the id
                    // branches need no escaping because the id was parsed as a long.
                    usernameOrId = "SELECT uid FROM user WHERE username = '" + escapeFqlString(usernameOrId) + "'";
                }
            }

            if (usernameOrId != null) {
                query = new Bundle();
                JSONObject multiQueries = new JSONObject();
                multiQueries.put("friendQuery", "SELECT uid2 FROM friend WHERE uid1 = me()");
                multiQueries.put("usersByKeyword", usernameOrId);
                multiQueries.put("usersDetailsQuery",
                        "SELECT uid, name, first_name, last_name, profile_url, " +
                                "pic_square_with_logo, pic_big_with_logo, email, contact_email, " +
                                "work, current_location, name_format, affiliations, education " +
                                "FROM user WHERE uid IN (SELECT uid FROM user " +
                                "WHERE uid IN (SELECT uid FROM #usersByKeyword) AND (uid IN " +
                                "(SELECT uid2 FROM #friendQuery)) order by name ) OR " +
                                "uid IN (SELECT uid FROM user WHERE uid IN " +
                                "(SELECT uid FROM #usersByKeyword) AND NOT (uid IN " +
                                "(SELECT uid2 FROM #friendQuery)) order by name limit 200)");

                multiQueries.put("picQuery",
                        "SELECT id, url, real_width, real_height " +
                                "FROM profile_pic WHERE id IN (SELECT uid FROM #usersByKeyword) " +
                                "AND is_silhouette = 0 AND width=300 AND height=300 AND real_width = real_height");
                query.putString("method", "fql.multiquery");
                query.putString("queries", multiQueries.toString());
            }
        } catch (Exception e) {
            // Any failure, including a null profileUrl or a bad id, ends with a null query.
            Log.e(TAG, "getUserInfoByProfileUrl() error", e);
        }

        return query;
    }

    /**
     * Parses Facebook profile information response
     *
     * @param response is the server response
     *
     * @return a collection of contacts
     */
    static Collection parseSearchResults(String response) {
        // Returns null on a JSON error before parsing rows or when the friendQuery or
        // usersDetailsQuery result is missing; an empty list when the details result has no rows.
        Collection users = null;

        try {
            JSONArray queryItems = new JSONArray(response);

            // user pictures
            Map<Long, String> userPics = new HashMap<Long, String>();
            JSONObject pictures = findFqlResult(queryItems, "picQuery");
            if (pictures != null) {
                JSONArray picItems = pictures.getJSONArray("fql_result_set");
                int count = picItems.length();
                for (int i = 0; i < count; ++i) {
                    JSONObject currentItem = picItems.getJSONObject(i);
                    // Rows lacking id or url are skipped rather than stored with nulls.
                    if (!currentItem.isNull("id") && !currentItem.isNull("url")) {
                        userPics.put(currentItem.getLong("id"), currentItem.getString("url"));
                    }
                }
            }

            // list of friends
            Set<Long> friends = new HashSet<Long>();
            // Profiles are parsed only inside this branch, so a response without a friendQuery
            // result gives null.
            JSONObject friendsQuery = findFqlResult(queryItems, "friendQuery");
            if (friendsQuery != null) {
                JSONArray friendItems = friendsQuery.getJSONArray("fql_result_set");
                int count = friendItems.length();
                for (int i = 0; i < count; ++i) {
                    JSONObject currentItem = friendItems.getJSONObject(i);
                    if (!currentItem.isNull("uid2")) {
                        friends.add(currentItem.getLong("uid2"));
                    }
                }

                // profiles
                JSONObject profileQuery = findFqlResult(queryItems, "usersDetailsQuery");
                if (profileQuery != null) {
                    JSONArray profileItems = profileQuery.getJSONArray("fql_result_set");
                    users = new ArrayList();

                    int itemCount = profileItems.length();
                    for (int i = 0; i < itemCount; ++i) {
                        JSONObject item = profileItems.getJSONObject(i);

                        // A JSONException on one row, such as a missing uid, stops the loop; the
                        // rows parsed so far are still returned.
                        users.add(parseUser(item, friends, userPics));
                    }
                }
            }
        } catch (JSONException e) {
            Log.e(TAG, "SearchUsersListener error", e);
        }

        return users;
    }

    /**
     * Retrieves user profile for the currently logged in Facebook user.
     *
     * @param callback is the callback object
     */
    public final void fetchCurrentUserProfile(ProfileResultCallback callback) {
	    // This query has no friendQuery; its response goes to UserProfileListener, not
	    // parseSearchResults.
	    try {
	        JSONObject multiQueries = new JSONObject();
	        multiQueries.put("usersDetailsQuery",
	                "SELECT uid, name, first_name, last_name, profile_url, " +
	                        "pic_square_with_logo, pic_big_with_logo, email, contact_email, " +
	                        "work, current_location, name_format, affiliations, education " +
	                        "FROM user WHERE uid=me()");

	        multiQueries.put("picQuery", "SELECT id, url, real_width, real_height " +
	                "FROM profile_pic WHERE id=me() AND is_silhouette = 0 AND width=300 AND height=300 AND real_width = real_height");

	        Bundle query = new Bundle();
	        query.putString("method", "fql.multiquery");
	        query.putString("queries", multiQueries.toString());

	        // The callback travels as request state and reaches UserProfileListener with the
	        // response.
	        asyncRunner.a(query, new UserProfileListener(this), callback);
	    } catch (JSONException e) {
	        Log.e(TAG, "getCurrentUserProfile error", e);
	        e.printStackTrace();
	    }
	}

    /**
     * Finds FQL result by name in multi-query results
     *
     * @param results array of results
     * @param name name to search
     *
     * @return one of the FQL results or null if none can be matched to the name parameter
     *
     * @throws JSONException
     */
    static JSONObject findFqlResult(JSONArray results, String name) throws JSONException {
        // Returns the first entry whose name matches; entries without a name are skipped.
        if (results != null) {
            int count = results.length();
            for (int i = 0; i < count; ++i) {
                if (!results.getJSONObject(i).isNull("name")) {
                    if (results.getJSONObject(i).getString("name").equals(name)) {
                        return results.getJSONObject(i);
                    }
                }
            }
        }

        return null;
    }

    /**
     * Convert a JSON object and pack it into a SocialContact object
     *
     * @param userObj is the input object
     * @param friends list of friend ids
     * @param userPics list of user pictures
     *
     * @return a <code>SocialContact</code> object
     *
     * @throws JSONException
     */
    static SocialContact parseUser(JSONObject userObj, Set friends, Map userPics) throws JSONException {
        // uid is required and throws when missing; the other fields are read with opt methods and
        // do not throw when absent.
        long userId = userObj.getLong("uid");
        String name = userObj.optString("name");
        String firstName = userObj.optString("first_name");
        String lastName = userObj.optString("last_name");
        // The headline carries the last name.
        String headline = lastName;
        String profileUrl = userObj.optString("profile_url");
        String email = "";
        String smallPic = userObj.optString("pic_square_with_logo");        // small user pic with fb logo
        userObj.optString("name_format");

        if (! userObj.isNull("email")) {
            email = userObj.getString("email");
        }

        // email address may not be available if the user is not a friend
        if (email.length() == 0 && ! userObj.isNull("contact_email")) {
            email = userObj.getString("contact_email");
        }

        String location = "";
        JSONObject currLocation = userObj.optJSONObject("current_location");
        if (currLocation != null && ! currLocation.isNull("name")) {
            location = currLocation.getString("name");
        }

        String school = "";
        JSONArray educations = userObj.optJSONArray("education");
        if (educations != null) {
            // The first named college is kept; a later one replaces it only when both years are
            // known and the later is newer. Example: 2005 then 2009 keeps the 2009 school; if the
            // first has no year it is never replaced.
            long lastYear = 0;
            for (int i = 0; i < educations.length(); ++i) {
                String type = educations.getJSONObject(i).optString("type");
                if (type != null && type.equalsIgnoreCase("College")) {
                    JSONObject schoolObj = educations.getJSONObject(i).optJSONObject("school");
                    String schoolName = null;
                    if (schoolObj != null) {
                        schoolName = schoolObj.optString("name");
                    }
                    JSONObject yearObj = educations.getJSONObject(i).optJSONObject("year");
                    long year = 0;
                    if (yearObj != null) {
                        // The year is read from the year object's "name" field; a missing or
                        // non-numeric value gives 0.
                        year = yearObj.optLong("name");
                    }
                    
                    if (!StringUtils.isBlank(schoolName) && (StringUtils.isBlank(school) || (lastYear != 0 && year > lastYear))) {
                        school = schoolName;
                        lastYear = year;
                    }
                }
            }
        }

        // The chosen school is stored as the job title.
        String jobTitle = school;

        String company = "";
        String position = "";
        JSONArray works = userObj.optJSONArray("work");
        // Only the first work entry is used.
        if (works != null && works.length() > 0) {
            JSONObject employer = works.getJSONObject(0).optJSONObject("employer");
            if (employer != null) {
                company = employer.optString("name");
            }

            JSONObject positionObj = works.getJSONObject(0).optJSONObject("position");
            if (positionObj != null) {
                position = positionObj.optString("name");
            }
        }

        JSONArray jsonAffiliations = userObj.optJSONArray("affiliations");
        Collection affiliations = Affiliation.parseAll(jsonAffiliations);
        Affiliation.joinNames(affiliations);

        // friend?
        int numConnections = 0;
        // Friend status becomes a connection count of 1; non-friends get null below.
        if (friends != null && friends.contains(userId)) {
            numConnections = 1;
        }

        // get user picture from user pics
        String pic = "";
        // Only pictures returned by picQuery are used; otherwise pic stays empty and no main photo
        // is set.
        if (userPics != null && userPics.containsKey(userId)) {
            pic = (String)userPics.get(userId);
        }

        SocialContact profile = new SocialContact(ContactSource.FACEBOOK);
        profile.setLastName(String.valueOf(userId));    // store user id in last name field
        profile.setId(name);
        profile.setFirstName(firstName);
        profile.setHeadline(headline);
        profile.setEmail(profileUrl);       // store profile url in email field

        if (! StringUtils.isBlank(email)) {
            List<Url> urls = new ArrayList<Url>();
            urls.add(new Url(email));
        }

        if (!StringUtils.isBlank(company) || !StringUtils.isBlank(position)) {
            List<LinkedInPosition> positions = new ArrayList<LinkedInPosition>();
            LinkedInPosition p = new LinkedInPosition();
            p.markCurrent();

            if (!StringUtils.isBlank(position)) {
                p.setTitle(position);
            }

            if (!StringUtils.isBlank(company)) {
                SocialNetworkCompany com = new SocialNetworkCompany();
                com.setName(company);
                p.setCompany(com);
            }

            positions.add(p);

            profile.setPositions(positions);
        }

        // location
        profile.setSummary(location);

        // school
        profile.setJobTitle(jobTitle);

        if (! StringUtils.isBlank(pic)) {
            profile.setPhoto(new ProfilePhoto(pic, false, ContactSource.FACEBOOK, PictureType.WEB_PICTURE));
        }

        // The background photo is always set, even when pic_square_with_logo is empty.
        profile.setBackgroundPhoto(new ProfilePhoto(smallPic, true, ContactSource.FACEBOOK, PictureType.WEB_PICTURE));
        profile.setAffiliations(affiliations);
        // Friends get 1; everyone else gets null rather than 0.
        profile.setNumConnections(numConnections != 0 ? 1 : null);

        return profile;
    }

    @Override
    public final boolean loadAll(Collection emails, ProfilesCallback callback) {
        // Returns true only when a request was sent; on false the callback is never called.
        boolean success = false;
        // we must have contacts to load.
        if (emails != null && !emails.isEmpty()) {
            success = true;
            requestKeywords(emails, new ProfileSearchCallback(this, callback));
        }

        return success;
    }

    /**
     * Get the email address from a social contact
     *
     * @param fascade is the object
     *
     * @return a string collection of email addresses
     */
    private static Collection collectItemValues(SocialProfileData fascade) {
        // Null for a null fascade, otherwise one value per item.
        Collection values = null;
        if (fascade != null) {
            values = new ArrayList();
            for (Object item : fascade.getEmails()) {
                values.add(((SocialProfileItem) item).getValue());
            }
        }
        return values;
    }

	@Override
	public final ProfileResult loadForContacts(Collection emails) {
		// Null or empty input returns null rather than an empty result.
		if (emails != null && !emails.isEmpty()) {
			return collectUserIds(emails);
		} else {
			return null;
		}
	}

	@Override
	public final ProfileResult loadForScreen(SocialProfileData fascade) {
	    ProfileResult result = null;
		Collection values = collectItemValues(fascade);
        // The result stays null when there is nothing to search.
        if (values != null && !values.isEmpty()) {
            result = loadForContacts(values);
        }

	    return result;
	}

	@Override
	public final boolean loadByEmail(String email, ProfilesCallback callback) {
		boolean success = false;
		// Returns true for any non-blank input, even when no query can be built from it and the
		// callback is therefore never called.
		if (!StringUtils.isBlank(email)) {
			success = true;
			requestProfileUrl(email, new UrlSearchCallback(this, callback));
		}

		return success;
	}

	@Override
	public final ProfileResult loadByName(String name) {
		// Runs synchronously; blank input returns null.
		if (!StringUtils.isBlank(name)) {
			return searchProfileUrlSync(name);
		} else {
			return null;
		}
	}

    /**
     * Executes a query against the Facebook server
     *
     * @param query the query parameters
     *
     * @return pair of the server response and the error, if any
     */
    private Pair executeQuery(Bundle query) {
        Pair result = null;
        // FileNotFoundException and MalformedURLException are caught before their superclass
        // IOException, as Java requires; each gives a null response with the exception.
        try {
            String response = this.facebook.a(null, query, "GET");

            // A response can still carry an API error; it is returned together with the response
            // text.
            k error = BaseFacebookRequestListener.parseFacebookError(response);
            if (error == null) {
                result = new Pair<String, Object>(response, null);
            } else {
                // A 190 value also clears the saved token and expiry before the error is returned.
                if (error.a() == 190) {
                    clearSession();
                }
                result = new Pair<String, k>(response, error);
            }
        } catch (FileNotFoundException e) {
            Log.e(TAG, String.valueOf(e.getMessage()));
            e.printStackTrace();
            result = new Pair<String, Exception>(null, e);
        } catch (MalformedURLException e) {
            Log.e(TAG, String.valueOf(e.getMessage()));
            e.printStackTrace();
            result = new Pair<String, Exception>(null, e);
        } catch (IOException e) {
            Log.e(TAG, String.valueOf(e.getMessage()));
            e.printStackTrace();
            result = new Pair<String, Exception>(null, e);
        }
        // Every normal path assigns a pair, so callers can read first and second without a null
        // check.
        return result;
    }

    @Override
	public final boolean isLoaded() {
		return isSessionValid();
	}

	@Override
	public final void postResultTo(BaseFragment fragment, Handler handler, int messageWhat) {
		authorize(fragment.getHostActivity(), handler, messageWhat);
	}

	@Override
	public final void postResult(Handler handler, int messageWhat) {
	    // Same check as isSessionValid. The saved token and expiry are removed before the async
	    // request.
	    if (facebook.a()) {
	        SettingsStore.getPreferences().edit()
	            .remove("facebook_access_token")
	            .remove("facebook_access_expires").commit();

	        // ProfileRequestCallback sends messageWhat when the request ends, on success or on a
	        // Facebook error.
	        asyncRunner.a(context, new ProfileRequestCallback(this, handler, messageWhat));
	    }
	}

    /**
     * Removes both preference keys and resets the facebook object with a null token and 0 expiry,
     * the values the constructor treats as absent.
     */
    final void clearSession() {
        SettingsStore.getPreferences().edit()
            .remove("facebook_access_token")
            .remove("facebook_access_expires").commit();

        facebook.a((String) null);
        facebook.a(0L);
    }
}
