/*
 * Keeps one AttemptCounter per account in the inherited cache map, keyed by LoginInfo. The
 * constructor restores that map from a JSON string in preferences. A new interval in clearSession,
 * or a refresh of a known account, rewrites the whole string. countItems only reads the map. All
 * three public methods log a null LoginInfo and ignore it, and countItems then returns 0.
 */
package com.evernote.client.dao2;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

import com.evernote.client.dao.AttemptCounter;
import com.evernote.client.dao.DaoProvider;
import com.evernote.client.session.LoginInfo;

/**
 * Counts sync sessions per account in 15 minute intervals and persists the counts
 * to the default shared preferences.
 */
public final class UsageTracker extends DaoProvider {

    /**
     * The whole map is stored as one JSON string under the preference key AndroidEDAMUsage.
     */
    protected SharedPreferences prefs;

    public UsageTracker(Context ctx) {
        prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        loadSessions();
    }

    //================================================================================================
    // Public interface
    //================================================================================================

    @Override
    public final void clearSession(LoginInfo info) {
        if (info == null) {
            Log.e("AndroidEDAMUsage", "event() loginInfo=null");
            return;
        }
        // first get the current 15 minute interval
        long currentInterval = System.currentTimeMillis() / (1000 * 60 * 15);
        AttemptCounter sessionInfo = (AttemptCounter) cache.get(info);
        // The first call for an account creates its counter and adds it to the map before the
        // interval check.
        if (sessionInfo == null) {
            sessionInfo = new AttemptCounter();
            cache.put(info, sessionInfo);
        }
        // Repeated calls in the same interval leave the count alone, so it counts intervals seen,
        // not calls; a gap of several intervals still adds only 1.
        if (currentInterval == sessionInfo.getTimestamp()) {
            // in same sync session interval, nothing to do
        } else {
            // different interval - increment sync session count
            sessionInfo.increment();
            // Storing the interval makes later calls in it no-ops; the save that follows rewrites
            // the counters of every account, not just this one.
            sessionInfo.setTimestamp(currentInterval);
            // persist to shared preferences
            saveSessions();
        }
    }

    @Override
    public final int countItems(LoginInfo info) {
        if (info == null) {
            Log.e("AndroidEDAMUsage", "getSessionCount() info=null");
            return 0;
        }
        final int attempts;
        // An account not in the map reports 0, and no counter is created for it.
        AttemptCounter sessionInfo = (AttemptCounter) cache.get(info);
        if (sessionInfo == null) {
            attempts = 0;
        } else {
            attempts = sessionInfo.getAttempts();
        }
        return attempts;
    }

    @Override
    public final void refresh(LoginInfo info) {
        if (info == null) {
            Log.e("AndroidEDAMUsage", "reset() info=null");
            return;
        }
        String debug = "reset() info=" + info.getUsername() + "";
        AttemptCounter sessionInfo = (AttemptCounter) cache.get(info);
        // Only an existing counter is reset and saved; an unknown account gets no entry and
        // nothing is written.
        if (sessionInfo != null) {
            sessionInfo.reset();
            // persist to shared preferences
            saveSessions();
        }
    }

    private void loadSessions() {

        // load sessions as JSON string from sharedPrefs
        String sessionData = prefs.getString("AndroidEDAMUsage", null);

        // process the JSON string if not null
        if (sessionData != null) {

            // A failure on the outer object, including a missing SessionInfos array, which
            // org.json reports by throwing, is logged and ends loading there.
            try {

                JSONObject jsession = new JSONObject(sessionData);

                // get the list of sessions from the session info array
                JSONArray sessionInfos = jsession.getJSONArray("SessionInfos");

                if (sessionInfos != null) {

                    // load sessions
                    final int itemCount = sessionInfos.length();

                    // iterate through sessions
                    for (int i = 0; i < itemCount; ++i) {

                        // Each entry has its own try, so a malformed entry is logged and skipped
                        // while the remaining entries still load.
                        try {

                            JSONObject sessionObject = sessionInfos
                                    .getJSONObject(i);

                            // verify object
                            if (sessionObject != null) {

                                String loginHost = sessionObject
                                        .getString("LoginHost");
                                String loginUsername = sessionObject
                                        .getString("LoginUsername");

                                // verify individual items
                                if (loginHost != null && loginUsername != null) {

                                    // The key is rebuilt from only the username and host, with the
                                    // other fields false, null or 0; saveSessions writes no other
                                    // login fields, so nothing more can be restored.
                                    LoginInfo loginInfo = new LoginInfo(false, loginUsername, null, loginHost, null, null, 0);

                                    // load session into sessionInfo object
                                    int sessionCount = sessionObject
                                            .getInt("SessionCount");
                                    long sessionLastInterval = sessionObject
                                            .getInt("SessionLastInterval");

                                    String debugstr1 = "found session for loginInfo="
                                            + loginUsername
                                            + " count="
                                            + sessionCount
                                            + " lastInterval="
                                            + sessionLastInterval;

                                    // add to set
                                    cache.put(loginInfo, new AttemptCounter(sessionCount, sessionLastInterval));
                                } else {
                                    String debug1 = "load() - loginHost or "
                                            + "loginUsername is null - "
                                            + "host=" + loginHost
                                            + " username=" + loginUsername;
                                    Log.e("AndroidEDAMUsage", debug1);
                                }

                            } else {
                                Log.w("AndroidEDAMUsage",
                                        "load() - Session object is null");
                            }

                        } catch (Exception e) {

                            // bad session object, log and eat the exception
                            // to allow for next one to be restored
                            Log.e("AndroidEDAMUsage", "Error parsing session entry", e);

                        }
                    }

                } else {
                    Log.w("AndroidEDAMUsage", "load() - Session array is null");
                }

            } catch (Exception e) {
                Log.e("AndroidEDAMUsage", "load() - Error while loading persisted "
                        + "session data", e);
            }

        }
    }

    private void saveSessions() {
        // With an empty map nothing is written, so any string stored earlier stays in preferences
        // unchanged.
        if (!cache.isEmpty()) {

            try {

                JSONObject jsession = new JSONObject();

                // This iterates over a copy of the entries rather than the live map view.
                Set sessionsSet = new HashSet(cache.entrySet());

                // create a JSON array for the session infos
                JSONArray sessionInfos = new JSONArray();
                // An empty array is put first so that accumulate appends to it. SessionInfos is
                // then an array even with a single entry, which the getJSONArray call in
                // loadSessions needs.
                jsession.put("SessionInfos", sessionInfos);

                // iterate over session and add to jsession JSONObject
                for (Iterator sessions = sessionsSet.iterator(); sessions
                        .hasNext(); ) {
                    final Map.Entry entry = (Map.Entry) sessions.next();

                    // A failure on one entry is logged and that entry is left out, while the
                    // others are still saved.
                    try {

                        // add each entry to row array of sessionInfos
                        LoginInfo loginInfo = (LoginInfo) entry.getKey();
                        AttemptCounter sessionInfo = (AttemptCounter) entry
                                .getValue();

                        if (loginInfo == null) {
                            Log.e("AndroidEDAMUsage", "loginInfo is null");
                            continue;
                        }

                        if (sessionInfo == null) {
                            Log.e("AndroidEDAMUsage", "sessionInfo is null");
                            continue;
                        }

                        // add each item to the array
                        JSONObject sessionObject = new JSONObject();
                        // These four keys are the ones loadSessions reads back.
                        sessionObject.put("LoginHost", loginInfo
                                .getServiceHost());
                        sessionObject.put("LoginUsername", loginInfo
                                .getUsername());
                        sessionObject.put("SessionCount", sessionInfo
                                .getAttempts());
                        sessionObject.put("SessionLastInterval", sessionInfo
                                .getTimestamp());
                        jsession.accumulate("SessionInfos", sessionObject);

                    } catch (Exception e) {
                        // eat the exception on error
                        Log.e("AndroidEDAMUsage",
                                "persist() - Error while creating JSON for "
                                        + "session - " + entry.getKey());
                    }

                }


                // persist to shared preferences
                prefs.edit().putString("AndroidEDAMUsage", jsession
                        .toString()).commit();

            } catch (Exception e) {
                // An exception before commit is only logged, and the stored string keeps its
                // previous value.
                Log.e("AndroidEDAMUsage", "Exception while persisting session info", e);
            }

        }
    }


}
