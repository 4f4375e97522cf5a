/*
 * Stand-in for the remote note service's application data of a note or resource (a lazy map of
 * the service's outside client library): either only the keys, or the full map of keys to values.
 */
package com.evernote.api.type;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class ApplicationData {
    private Set<String> keysOnly;
    private Map<String, String> map;

    public Set<String> getKeysOnly() {
        return keysOnly;
    }

    public void addKey(String key) {
        if (keysOnly == null) {
            keysOnly = new HashSet<String>();
        }
        keysOnly.add(key);
    }

    public Map<String, String> getMap() {
        return map;
    }

    public void setMap(Map<String, String> map) {
        this.map = map;
    }

    public boolean hasMap() {
        return map != null;
    }

    public void putValue(String key, String value) {
        if (map == null) {
            map = new HashMap<String, String>();
        }
        map.put(key, value);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof ApplicationData
                && java.util.Objects.equals(keysOnly, ((ApplicationData) other).keysOnly)
                && java.util.Objects.equals(map, ((ApplicationData) other).map);
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hash(keysOnly, map);
    }

    @Override
    public String toString() {
        return "ApplicationData(keysOnly:" + keysOnly + " map:" + map + ")";
    }
}
