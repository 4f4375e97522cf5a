/*
 * Parses the response to a two-part FQL query into at most one SocialContact and returns it
 * through the ProfileResultCallback passed as the request state. The picQuery part becomes a map
 * from user id to picture URL, which parseUser uses for the first row of usersDetailsQuery. On a
 * JSON error the failure is logged and onSuccess still runs, with null or with whatever list was
 * built before the error.
 */
package com.evernote.hello.facebook;

import android.util.Log;

import com.evernote.hello.contact2.SocialContact;
import com.evernote.hello.ui.social.profilescreen.BaseFacebookRequestListener;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class UserProfileListener extends BaseFacebookRequestListener {
    final FacebookProfileService helper;
    public UserProfileListener(FacebookProfileService helper) {
        this.helper = helper;
    }
    @Override
    public final void handleComplete(String response, Object state) {
        Collection<SocialContact> profiles = null;
        ProfileResultCallback callback = (ProfileResultCallback) state;
        try {
            JSONArray json = new JSONArray(response);

            JSONObject picRes = FacebookProfileService.findFqlResult(json, "picQuery");
            Map<Long, String> pics = new HashMap<Long, String>();
            if (picRes != null) {
                JSONArray picArray = picRes.getJSONArray("fql_result_set");
                int count = picArray.length();
                for (int i = 0; i < count; i++) {
                    JSONObject o = picArray.getJSONObject(i);
                    // Rows missing an id or url are skipped; a repeated id keeps the last URL.
                    if (!o.isNull("id") && !o.isNull("url")) {
                        long userId = o.getLong("id");
                        String url = o.getString("url");
                        pics.put(userId, url);
                    }
                }
            }
            JSONObject usersObj = FacebookProfileService.findFqlResult(json, "usersDetailsQuery");
            if (usersObj != null) {
                JSONArray usersArray = usersObj.getJSONArray("fql_result_set");
                int count = usersArray.length();
                if (count > 0) {
                    profiles = new ArrayList<SocialContact>();
                    // Only the first user row is parsed, and its connection count is set to 0.
                    JSONObject userObj = usersArray.getJSONObject(0);
                    SocialContact profile = FacebookProfileService.parseUser(userObj, null, pics);
                    profile.setNumConnections(0);
                    profiles.add(profile);
                }
            }
        } catch (JSONException e) {
            Log.e(FacebookProfileService.TAG, "UserProfileListener error", e);
        }
        callback.onSuccess(profiles);
    }

    @Override
    public final void handleFacebookError(com.facebook.android.k e, Object state) {
        // When e.a() equals 190, the helper's session is cleared before onError receives e.
        if (e.a() == 190) {
            helper.clearSession();
        }
        ((ProfileResultCallback)state).onError(e);
    }
}
