/*
 * Collects contact data into four independent sets: Pairs of id and value, Pairs of label and
 * value, plain strings, and string key/value Pairs. Each set is created by its first add, so its
 * getter returns null until then. The isXEmpty methods treat null and empty alike and are the
 * checks to use before reading.
 */
package com.evernote.hello.rawcontact;

import android.util.Pair;

import java.util.Collection;
import java.util.HashSet;

/**
 * Container for collecting contact data; each set is created on first use
 */
public final class RawContactData {

    /**
     * android.util.Pair compares both members, so adding the same first and second value twice
     * keeps a single entry.
     */
    private HashSet numberedValues = null;
    private HashSet labeledValues = null;
    private HashSet strings = null;
    private HashSet stringPairs = null;

    public final void addNumberedValue(long mimeTypeId, String value) {
        if (numberedValues == null) {
            numberedValues = new HashSet();
        }
        numberedValues.add(new Pair<Long, String>(mimeTypeId, value));
    }

    public final void addString(String string) {
        if (strings == null) {
            strings = new HashSet();
        }
        strings.add(string);
    }

    public final void addLabeledValue(long label, String value) {
        if (labeledValues == null) {
            labeledValues = new HashSet();
        }
        labeledValues.add(new Pair<Long, String>(label, value));
    }

    public final void addStringPair(String key, String value) {
        if (stringPairs == null) {
            stringPairs = new HashSet();
        }
        stringPairs.add(new Pair<String, String>(key, value));
    }

    /**
     * Returns the field itself, not a copy, or null if nothing was added yet.
     */
    public final Collection getNumberedValues() {
        return numberedValues;
    }

    public final Collection getLabeledValues() {
        return labeledValues;
    }

    public final Collection getStrings() {
        return strings;
    }

    public final Collection getStringPairs() {
        return stringPairs;
    }

    /**
     * True both before the first add and after the set was emptied through the live collection.
     */
    public final boolean isNumberedValuesEmpty() {
        return numberedValues == null || numberedValues.isEmpty();
    }

    public final boolean isLabeledValuesEmpty() {
        return labeledValues == null || labeledValues.isEmpty();
    }

    public final boolean isStringsEmpty() {
        return strings == null || strings.isEmpty();
    }

    public final boolean isStringPairsEmpty() {
        return stringPairs == null || stringPairs.isEmpty();
    }

}
