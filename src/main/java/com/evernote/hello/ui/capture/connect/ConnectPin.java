/*
 * Holds a connect pin string with a member count. Equality and hashing ignore the pin's letter
 * case, and ordering sorts by member count first, then by pin text ignoring case, with a null pin
 * first.
 */
package com.evernote.hello.ui.capture.connect;

import com.evernote.sdk.util.StringUtils;

public final class ConnectPin implements Comparable {
    public final String pin;
    public int members;
    
    public ConnectPin(String value) {
        this(value, 0);
    }
    
    public ConnectPin(String value, int count) {
        pin = value;
        members = count;
    }
    
    @Override
    public final String toString() {
        return String.format("pin: %s; members: %d", pin, members);
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ConnectPin)) return false;
        ConnectPin pin2 = (ConnectPin) o;
        // Both the count and the case-insensitive pin must match, so "ab12" with 2 members equals
        // "AB12" with 2 members but not "AB12" with 3.
        return members == pin2.members
                && (pin == null ? pin2.pin == null : pin.equalsIgnoreCase(pin2.pin));
    }

    @Override
    public final int hashCode() {
        return StringUtils.hashIgnoreCase(members, pin);
    }

	@Override
	public final int compareTo(Object another) {
		ConnectPin p = (ConnectPin) another;
		return comparePins(p);
	}
    
	public final int comparePins(ConnectPin another) {
        if (equals(another)) return 0;
        if (another == null) return 1;
        // Example: 3 members against 1 gives 2, so this pin sorts after the other. The pin text is
        // compared only when the counts tie.
        int diff = members - another.members;
        if (diff == 0) {
            if (pin == null) {
                return another.pin == null ? 0 : -1;
            }
            return another.pin == null ? 1 : pin.compareToIgnoreCase(another.pin);
        }
        return diff;
    }
    
    
}
