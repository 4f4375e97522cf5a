/*
 * Holds one typed contact attribute and defines its equality by type plus normalized value. The
 * attribute has a type code, a raw value, an optional stored normalized form, the owning encounter
 * id and a pending flag. getNormalValue prefers a stored form and otherwise derives one with
 * computeNormalValue, so equals, hashCode and the store's comparisons all work on the same
 * normalized text. A new item starts with id, encounter id and type at -1, with no value and not
 * pending.
 */
package com.evernote.hello.contact;

import android.text.TextUtils;

import com.evernote.sdk.util.StringUtils;

public final class AttachmentItem {
    private long id = -1;
    private long encounterId;
    private int type;
    private String value;
    private String normalValue;
    private boolean pending = false;

    public AttachmentItem() {
        resetId();
        resetEncounterId();
        resetType();
        resetValue();
        resetNormalValue();
        resetPending();
    }

    protected final void setId(long id) {
        this.id = id;
    }

    private void resetId() {
        this.id = -1;
    }

    public final void setEncounterId(long encounterId) {
        this.encounterId = encounterId;
    }

    public final long getEncounterId() {
        return this.encounterId;
    }

    private void resetEncounterId() {
        this.encounterId = -1;
    }

    public final void setType(int type) {
        this.type = type;
    }

    public final int getType() {
        return this.type;
    }

    private void resetType() {
        this.type = -1;
    }

    public final void setValue(String value) {
        this.value = value;
    }

    public final String getValue() {
        return this.value;
    }

    private void resetValue() {
        this.value = null;
    }

    public final boolean isPending() {
        return this.pending;
    }

    /**
     * Sets the flag and always returns true; the flag is only cleared by the constructor, so it
     * cannot be undone on an existing item.
     */
    public final boolean markPending() {
        this.pending = true;
        return true;
    }

    private void resetPending() {
        this.pending = false;
    }

    /** Returns the stored normalized value, or one computed from the type and value. */
    public final String getNormalValue() {
        // A stored normal value wins even if setValue later changes the raw value, so a value read
        // from the database keeps its stored form.
        return hasNormalValue() ? this.normalValue : computeNormalValue(this);
    }

    protected final void setNormalValue(String normalValue) {
        this.normalValue = normalValue;
    }

    private boolean hasNormalValue() {
        return this.normalValue != null;
    }

    private void resetNormalValue() {
        this.normalValue = null;
    }

    @Override
    public final String toString() {
        return toString("");
    }

    private String toString(String indent) {
        return (String.format("%sId                    : \"%d\"\n", new Object[]{indent, Long.valueOf(this.id)}) + String.format("%sEncounter Id          : \"%d\"\n", new Object[]{indent, Long.valueOf(this.encounterId)})) + String.format("%sType                  : \"%d\"\n", new Object[]{indent, Integer.valueOf(this.type)}) + String.format("%sValue                 : \"%s\"\n", new Object[]{indent, this.value}) + String.format("%sNormal value          : \"%s\"\n", new Object[]{indent, this.normalValue});
    }

    /** Items are equal when their types match and their normalized values match ignoring case. */
    @Override
    public final boolean equals(Object obj) {
        if (!(obj instanceof AttachmentItem)) {
            return super.equals(obj);
        }
        AttachmentItem other = (AttachmentItem) obj;
        if (other.getType() != this.type || ((other.getValue() != null || this.value != null) && (other.getValue() == null || this.value == null || !normalValuesMatch(other.getNormalValue(), getNormalValue())))) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // The hash is built from the type and, only when the value is non-null, the normalized
        // value, which are the same inputs equals compares.
        return StringUtils.hashIgnoreCase(this.type, this.value != null ? getNormalValue() : null);
    }

    private static boolean normalValuesMatch(String a, String b) {
        return a == null ? b == null : b != null && a.equalsIgnoreCase(b);
    }

    private static String computeNormalValue(AttachmentItem item) {
        if (item == null || item.getValue() == null) {
            return null;
        }
        switch (item.getType()) {
            case 0:
            case 2:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
                return item.getValue().toLowerCase().trim();
            case 1:
                return AttachmentItem.normalizePhoneNumber(item.getValue());
            default:
                return item.getValue();
        }
    }

    /** Keeps a leading '+' or digit and all later digits; returns null for empty input. */
    public static String normalizePhoneNumber(String str) {
        // For example "+1 (555) 010" gives "+1555010" and "(555) 010" gives "555010". Input with
        // no digits, such as "n/a", gives an empty string rather than null.
        return !TextUtils.isEmpty(str) ? str.replaceAll("(?<!^)\\D|^[^+\\d]", "") : null;
    }
}
