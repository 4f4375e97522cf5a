/*
 * Holds one app target's values from one property file, keyed by PropertyKey names.
 * ReleaseProperties fills it through setProperty while parsing, and readers use
 * getProperty(PropertyKey), so storing and lookup both rely on getName().
 */
package com.evernote.config;

import java.util.Properties;

public final class AppProperties {
    public final String name;
    public final Properties properties;

    public AppProperties(String name) {
        this.properties = new Properties();
        this.name = name;
    }

    /**
     * Callable from ReleaseProperties because both classes are in the same package.
     */
    protected final void setProperty(String key, String value) {
        this.properties.put(key, value);
    }

    public final String getProperty(PropertyKey key) {
        return this.properties.getProperty(key.getName());
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("  AppProperties: ").append(this.name).append(ReleaseProperties.LINE_SEPARATOR);
        // Every PropertyKey is listed, so a key that the file left unset prints as null.
        for (PropertyKey key : PropertyKey.values()) {
            sb.append("    " + key.getName() + ": ").append(getProperty(key)).append(ReleaseProperties.LINE_SEPARATOR);
        }
        return sb.toString();
    }
}
