/*
 * Keeps app settings in the default SharedPreferences file through static getter and setter pairs,
 * each bound to a fixed key string. Every setter writes with commit(), which blocks until the
 * change is persisted, and every getter supplies its own default when the key is missing. The
 * Context arguments some methods take do not change which file is used, since all access goes
 * through getPreferences. One flag is also mirrored in a static field, and clearAll removes every
 * key in the file, including those written through setFlag.
 */
package com.evernote.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.evernote.hello.PeopleApp;

import java.util.Arrays;
import java.util.List;

public class SettingsStore
{
    private static final String TAG = SettingsStore.class.getName();
    /**
     * Null until the get-started flag is first read or written; afterwards it mirrors the stored
     * value so reads skip the preferences lookup.
     */
    private static Boolean cachedShowGetStartedTip = null;

    /**
     * Equals 3600000, the milliseconds in one hour (60 × 60 × 1000), kept as a string.
     */
    public static final String ONE_HOUR_MILLIS = String.valueOf(60L * 60L * 1000L);

    /**
     * Fixed-size list of key names; Arrays.asList allows set but throws on add or remove.
     */
    public static final List STATUS_KEYS = Arrays.asList("rating_status", "DYN_offline_status",
            "DYN_image_search_status", "DYN_multi_platform_status",
            "LAST_DB_FILEPATH");

    public static SharedPreferences getPreferences()
    {
        // Looked up again on every call through the context PeopleApp.getAppContext() returns, so
        // every accessor below shares one file.
        return PreferenceManager.getDefaultSharedPreferences(PeopleApp.getAppContext());
    }

    public static String getOwnerGuid()
    {
        // Null when no owner guid has been stored.
        return getPreferences().getString("OWNER_GUID", null);
    }

    public static void setOwnerGuid(String ownerGuid)
    {
        getPreferences().edit().putString("OWNER_GUID", ownerGuid).commit();
    }

    public static boolean getProfileAllowShare()
    {
        return getPreferences().getBoolean("PROFILE_ALLOW_SHARE", false);
    }

    public static void setProfileAllowShare(boolean value)
    {
        getPreferences().edit().putBoolean("PROFILE_ALLOW_SHARE", value).commit();
    }

    public static boolean getUseEmailCalendar()
    {
        return getPreferences().getBoolean("USE_EMAIL_CALENDAR", false);
    }

    public static void enableEmailCalendar()
    {
        getPreferences().edit().putBoolean("USE_EMAIL_CALENDAR", true).commit();
    }

    public static boolean getFlag(String key)
    {
        // Shares the key space with the named accessors: getFlag("USE_SMS") returns the same value
        // as getUseSms(), and a key holding a non-boolean, such as OWNER_GUID, makes getBoolean
        // throw ClassCastException.
        return getPreferences().getBoolean(key, false);
    }

    public static void setFlag(String key, boolean value)
    {
        // Any key is accepted, so a misspelled key creates a new boolean entry instead of failing.
        getPreferences().edit().putBoolean(key, value).commit();
    }

    public static boolean getUseSms()
    {
        return getPreferences().getBoolean("USE_SMS", false);
    }

    public static void setUseSms(boolean value)
    {
        getPreferences().edit().putBoolean("USE_SMS", value).commit();
    }

    public static boolean getUseCallLog()
    {
        return getPreferences().getBoolean("USE_CALL_LOG", false);
    }

    public static void setUseCallLog(boolean value)
    {
        getPreferences().edit().putBoolean("USE_CALL_LOG", value).commit();
    }

    public static boolean getUseEventsModified()
    {
        return getPreferences().getBoolean("USE_EVENTS_MODIFIED", false);
    }

    public static void markEventsModified(Context context)
    {
        context = context.getApplicationContext();
        // Only ever sets the flag to true; within this class only clearAll removes it.
        getPreferences().edit().putBoolean("USE_EVENTS_MODIFIED", true).commit();
    }

    public static boolean getUseHelloAccount()
    {
        return getPreferences().getBoolean("USE_HELLO_ACCOUNT", false);
    }

    public static void setUseHelloAccount(boolean value)
    {
        getPreferences().edit().putBoolean("USE_HELLO_ACCOUNT", value).commit();
    }

    public static boolean isSyncToGoogleAccount()
    {
        return getPreferences().getBoolean("IS_SYNC_TO_GOOGLE_ACCOUNT", false);
    }

    public static void setSyncToGoogleAccount(boolean value)
    {
        getPreferences().edit().putBoolean("IS_SYNC_TO_GOOGLE_ACCOUNT", value).commit();
    }

    public static String getSyncToGoogleAccountName()
    {
        // Empty string, not null, when no account name is stored.
        return getPreferences().getString("SYNC_TO_GOOGLE_ACCOUNT", "");
    }

    public static void setSyncToGoogleAccountName(String value)
    {
        getPreferences().edit().putString("SYNC_TO_GOOGLE_ACCOUNT", value).commit();
    }

    public static String getSyncToAccountType()
    {
        // Returns the built-in account type when the key is missing; a stored value, even an empty
        // one, replaces it.
        return getPreferences().getString("SYNC_TO_ACCOUNT_TYPE", "com.google");
    }

    public static void setSyncToAccountType(String value)
    {
        getPreferences().edit().putString("SYNC_TO_ACCOUNT_TYPE", value).commit();
    }

    /**
     * True until the user has answered the account picker once.
     */
    public static boolean isAccountPromptPending()
    {
        // Defaults to true when the key is missing, so after clearAll the prompt counts as pending
        // again.
        return getPreferences().getBoolean("ACCOUNT_PROMPT_PENDING", true);
    }

    public static void setAccountPromptPending(boolean value)
    {
        getPreferences().edit().putBoolean("ACCOUNT_PROMPT_PENDING", value).commit();
    }

    public static boolean isProfileFilled(Context context)
    {
        context.getApplicationContext();
        return getPreferences().getBoolean("IS_PROFILE_FILLED", false);
    }

    public static void setProfileFilled(Context context, boolean value)
    {
        context.getApplicationContext();
        getPreferences().edit().putBoolean("IS_PROFILE_FILLED", value).commit();
    }

    public static boolean isOwnerProfileModified(Context context)
    {
        context.getApplicationContext();
        return getPreferences().getBoolean("IS_OWNER_PROFILE_MODIFIED", false);
    }

    public static void setOwnerProfileModified(Context context, boolean value)
    {
        context.getApplicationContext();
        getPreferences().edit().putBoolean("IS_OWNER_PROFILE_MODIFIED", value).commit();
    }

    public static boolean isSendByEmail()
    {
        // Defaults to true when nothing is stored.
        return getPreferences().getBoolean("IS_SEND_BY_EMAIL", true);
    }

    public static void setSendByEmail(boolean value)
    {
        getPreferences().edit().putBoolean("IS_SEND_BY_EMAIL", value).commit();
    }

    public static boolean isSendByEmailCustom()
    {
        // Until setSendByEmailCustom is called this mirrors isSendByEmail: with send-by-email
        // stored as false and no custom value, it returns false; once a custom value is stored,
        // the two are independent.
        return getPreferences().getBoolean("IS_SEND_BY_EMAIL_CUSTOM", isSendByEmail());
    }

    public static void setSendByEmailCustom(boolean value)
    {
        getPreferences().edit().putBoolean("IS_SEND_BY_EMAIL_CUSTOM", value).commit();
    }

    public static long getLastConfUpdate(Context context)
    {
        context.getApplicationContext();
        // Returns 0 when no update time has been stored.
        return getPreferences().getLong("LAST_CONF_UPDATE", 0l);
    }

    public static void setLastConfUpdate(Context context, long value)
    {
        context.getApplicationContext();
        getPreferences().edit().putLong("LAST_CONF_UPDATE", value).commit();
    }

    public static int getConfNameVersion(Context context)
    {
        context.getApplicationContext();
       // Returns 0 when no version has been stored.
       return getPreferences().getInt("CONF_NAME_VERSION", 0);
    }

    public static void setConfNameVersion(Context context, int value)
    {
        context.getApplicationContext();
        getPreferences().edit().putInt("CONF_NAME_VERSION", value).commit();
    }

    public static long getEncounterIdToOpen()
    {
        // Returns -1 when no encounter id has been stored.
        return getPreferences().getLong("ENCOUNTER_ID_TO_OPEN", -1);
    }

    public static void setEncounterIdToOpen(long value)
    {
        getPreferences().edit().putLong("ENCOUNTER_ID_TO_OPEN", value).commit();
    }

    public static boolean isMosaicLoadInProgress()
    {
        return getPreferences().getBoolean("IS_MOSAIC_LOAD_IN_PROGRESS", false);
    }

    public static void setMosaicLoadInProgress(boolean value)
    {
        getPreferences().edit().putBoolean("IS_MOSAIC_LOAD_IN_PROGRESS", value).commit();
    }

    public static boolean isFirstSyncFinished()
    {
        return getPreferences().getBoolean("FIRST_SYNC_FINISHED", false);
    }

    public static void markFirstSyncFinished()
    {
        // Only ever sets true; nothing here turns it back to false short of clearAll.
        getPreferences().edit().putBoolean("FIRST_SYNC_FINISHED", true).commit();
    }

    public static boolean isEventsSearchFinished()
    {
        return getPreferences().getBoolean("EVENTS_SEARCH_FINISHED", false);
    }

    public static void setEventsSearchFinished(boolean value)
    {
        getPreferences().edit().putBoolean("EVENTS_SEARCH_FINISHED", value).commit();
    }

    public static boolean isNetworkLost()
    {
        return getPreferences().getBoolean("NETWORK_IS_LOST", false);
    }

    public static void setNetworkLost(boolean value)
    {
        getPreferences().edit().putBoolean("NETWORK_IS_LOST", value).commit();
    }

    public static boolean isGpsLocationEnabled() {
        // This class has no setter for this key or the network one below; both read true until the
        // key is written.
        return getPreferences().getBoolean("IsGpsLocationEnabled", true);
    }

    public static boolean isNetworkLocationEnabled() {
        return getPreferences().getBoolean("IsNetworkLocationEnabled", true);
    }

    public static boolean isWifiSyncOnly(Context context)
    {
        context.getApplicationContext();
        // Note the lowercase key, unlike most keys here.
        return getPreferences().getBoolean("wifi_sync_only", false);
    }

    public static void setWifiSyncOnly(Context context, boolean value)
    {
        context.getApplicationContext();
        getPreferences().edit().putBoolean("wifi_sync_only", value).commit();
    }

    public static boolean isShowOwner(Context context)
    {
        context.getApplicationContext();
        return getPreferences().getBoolean("SHOW_OWNER", false);
    }

    public static void setShowOwner(Context context, boolean value)
    {
        context.getApplicationContext();
        getPreferences().edit().putBoolean("SHOW_OWNER", value).commit();
    }

    public static boolean isModifySteps(Context context)
    {
        context.getApplicationContext();
        return getPreferences().getBoolean("MODIFY_STEPS", false);
    }

    public static void setModifySteps(Context context, boolean value)
    {
        context.getApplicationContext();
        getPreferences().edit().putBoolean("MODIFY_STEPS", value).commit();
    }
    
    public static void setShowHelloConnectDebugInfo(boolean value) {
        getPreferences().edit().putBoolean("ShowHelloConnectDebugInfo", value).commit();
    }
    
    public static boolean isShowHelloConnectDebugInfo() {
        return getPreferences().getBoolean("ShowHelloConnectDebugInfo",false);
    }
    
    public static void setUseTimeline(boolean value) {
        getPreferences().edit().putBoolean("UseTimeline", value).commit();
    }
    
    public static boolean isUseTimeline() {
        return getPreferences().getBoolean("UseTimeline",false);
    }
    
    public static void setUseJavascriptMap(boolean value) {
        getPreferences().edit().putBoolean("UseJavascriptMap", value).commit();
    }
    
    public static boolean isUseJavascriptMap() {
        return getPreferences().getBoolean("UseJavascriptMap",false);
    }

    public static boolean isFirstLaunchAfterLogin(Context context) {
        context.getApplicationContext();
        // Defaults to true, so a fresh or cleared file reports a first launch until
        // markFirstLaunchAfterLoginDone stores false.
        return getPreferences().getBoolean("IS_FIRST_LAUNCH_AFTER_LOGIN", true);
    }
    public static void markFirstLaunchAfterLoginDone(Context context) {
        context.getApplicationContext();
        getPreferences().edit().putBoolean("IS_FIRST_LAUNCH_AFTER_LOGIN", false).commit();
    }
    public static boolean isShowGetStartedTip() {
        // Read once, defaulting to true; later changes to the key made without
        // setShowGetStartedTip are not seen.
        if (cachedShowGetStartedTip == null) {
            cachedShowGetStartedTip = getPreferences().getBoolean("SHOW_GETSTARTED_TIP",true);
        }
        return cachedShowGetStartedTip;
    }
    public static void setShowGetStartedTip(boolean value) {
        // Skips the write when the cache already holds the value: with a cached true,
        // setShowGetStartedTip(true) does nothing while false commits and updates the cache; with
        // no cache yet it always writes.
        if (cachedShowGetStartedTip == null || cachedShowGetStartedTip != value) {
            getPreferences().edit().putBoolean("SHOW_GETSTARTED_TIP", value).commit();
            cachedShowGetStartedTip = value;
        }
    }

    public static void clearAll() {
            // Removes every key in the file in one commit, including account, flag and timestamp
            // keys.
            getPreferences().edit().clear().commit();
    }
}
