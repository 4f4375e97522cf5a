package com.evernote.sdk.ui.helper;

import android.text.TextUtils;
import android.util.Patterns;

/**
 * Tells e-mail addresses from other account names.
 */
public final class EmailChecker {

    public static boolean isEmail(String text) {
        return !TextUtils.isEmpty(text) && Patterns.EMAIL_ADDRESS.matcher(text).matches();
    }
}
