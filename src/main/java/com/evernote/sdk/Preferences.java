package com.evernote.sdk;

import android.accounts.Account;
import android.content.Context;
import android.text.TextUtils;

/**
 * The start-up settings of the people screen, kept in the same preferences as SettingsStore.
 */
public final class Preferences {

    public static boolean isInitialized() {
        return SettingsStore.getPreferences().getBoolean("PREFERENCES_INITIALIZED", false);
    }

    public static void initialize() {
        SettingsStore.getPreferences().edit().putBoolean("PREFERENCES_INITIALIZED", true).commit();
    }

    public static void setFirstRun(boolean value) {
        SettingsStore.getPreferences().edit().putBoolean("IS_FIRST_LAUNCH_AFTER_LOGIN", value).commit();
    }

    /**
     * A first sync still to come is a first sync not yet finished.
     */
    public static void setFirstSync(boolean value) {
        SettingsStore.getPreferences().edit().putBoolean("FIRST_SYNC_FINISHED", !value).commit();
    }

    /**
     * The mosaic opens this encounter once it has loaded; -1 opens none.
     */
    public static void setStartEncounterId(long id) {
        SettingsStore.setEncounterIdToOpen(id);
    }

    public static boolean needsProfile(Context context) {
        return !SettingsStore.isProfileFilled(context);
    }

    public static boolean isAccountPickerNeeded() {
        return SettingsStore.isAccountPromptPending();
    }

    public static void setSkipAccountPicker(boolean skip) {
        SettingsStore.setAccountPromptPending(!skip);
    }

    public static boolean isSaveToContacts() {
        return SettingsStore.isSyncToGoogleAccount();
    }

    /**
     * The account chosen in the picker, or null when none was chosen.
     */
    public static Account getAccount() {
        String name = SettingsStore.getSyncToGoogleAccountName();
        return TextUtils.isEmpty(name) ? null : new Account(name, SettingsStore.getSyncToAccountType());
    }
}
