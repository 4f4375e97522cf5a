/*
 * Represents one parsed property file: its label, the raw Properties used for build keys, and an
 * AppProperties for each AppTarget built by ReleaseProperties.loadPropertySet. ReleaseProperties
 * stores one instance per loaded PropertyFile and queries it through getProperty and
 * appPropertiesByTarget.
 */
package com.evernote.config;

import android.text.TextUtils;

import java.util.Collection;
import java.util.HashMap;
import java.util.Properties;

public final class PropertiesSet {
    /**
     * Raw map from AppTarget to AppProperties; readers cast the values.
     */
    public final HashMap appPropertiesByTarget;
    public final String name;
    public final Properties properties;

    public PropertiesSet(String name, HashMap appPropertiesByTarget, Properties properties) {
        this.name = name;
        this.appPropertiesByTarget = appPropertiesByTarget;
        this.properties = properties;
    }

    public final String getProperty(String key) {
        return this.properties.getProperty(key);
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("PropertiesSet: ").append(this.name).append(" {").append(ReleaseProperties.LINE_SEPARATOR);
        // Only BuildKey entries with a non-empty value are printed. Other raw keys, including the
        // prefixed per-app ones, appear only through the AppProperties output below.
        for (BuildKey key : BuildKey.values()) {
            String value = getProperty(key.getName());
            if (!TextUtils.isEmpty(value)) {
                sb.append("  ").append(key.getName()).append("=").append(value).append(ReleaseProperties.LINE_SEPARATOR);
            }
        }
        // Follows HashMap iteration order, so targets print in no fixed order.
        for (AppProperties appProps : (Collection<AppProperties>) this.appPropertiesByTarget.values()) {
            sb.append(appProps.toString());
        }
        sb.append("}");
        return sb.toString();
    }
}
