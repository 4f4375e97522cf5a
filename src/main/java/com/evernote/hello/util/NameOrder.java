package com.evernote.hello.util;

import android.text.TextUtils;

import java.util.Locale;

/**
 * Whether a name in a given language is written family name first.
 */
public final class NameOrder {

    /**
     * language is a code such as the name parser stores ("zh", "ja", "ko", "en"); an empty one
     * stands for the device language.
     */
    public static boolean isFamilyNameFirst(String language) {
        if (TextUtils.isEmpty(language)) {
            language = Locale.getDefault().getLanguage();
        }
        return "zh".equalsIgnoreCase(language) || "ja".equalsIgnoreCase(language) || "ko".equalsIgnoreCase(language);
    }
}
