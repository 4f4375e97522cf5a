package com.evernote.sdk.util;

import android.accounts.Account;

import com.evernote.sdk.SettingsStore;

public final class SdkUtils {

    /**
     * The device accounts of the supported types, or null when there are none.
     */
    public static Account[] getAccounts() {
        return AppUtils.getSupportedAccounts();
    }

    /**
     * Called when the screens come back from saved state: a mosaic load that was running when the
     * process went away will not finish, so its flag must not block the next load.
     */
    public static void restoreState() {
        SettingsStore.setMosaicLoadInProgress(false);
    }
}
