/*
 * Per-app keys, stored in property files as the target name plus the key, such as
 * evernote.autoUpdateURL. Each has a default that is used when no file gives a non-empty value.
 */
package com.evernote.config;

public enum PropertyKey {
    REFERRAL_CODE("referralCode", null),
    AUTO_UPDATE_URL("autoUpdateURL", "none"),
    RATE_URI("rateURI", null),
    PRODUCT_URI("productURI", null),
    DIRECT_DOWNLOAD_LOOKUP_URL("directDownloadLookupUrl", null),
    /**
     * 86400000 equals 24×60×60×1000; like the other defaults, it is kept as a decimal string.
     */
    AUTO_UPDATE_PERIOD("autoUpdatePeriod", Long.toString(86400000L));
    
    private final String defaultValue;
    private final String name;

    private PropertyKey(String name, String defaultValue) {
        this.name = name;
        this.defaultValue = defaultValue;
    }

    public final String getName() {
        return this.name;
    }

    public final String getDefaultValue() {
        return this.defaultValue;
    }
}
