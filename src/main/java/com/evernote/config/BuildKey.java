/*
 * Build-wide keys, read from each property file without a target prefix. Each has a fallback that
 * ReleaseProperties.getBuildProperty uses when no file gives a non-empty value.
 */
package com.evernote.config;

public enum BuildKey {
    BUNDLE_NAME("bundleName", "none"),
    REVISION("revision", "unknown"),
    BUILD_TYPE("type", "public"),
    GIT_HASH("gitHash", "?"),
    /**
     * The default is null, so getBuildProperty can return null for this key.
     */
    BASE_SEARCH_URI("baseSearchUri", null);
    
    private final String defaultValue;
    private final String name;

    private BuildKey(String name, String defaultValue) {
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
