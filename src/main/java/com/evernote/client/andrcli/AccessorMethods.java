package com.evernote.client.andrcli;

import java.lang.reflect.Method;

/**
 * A housekeeping class holding the four accessor methods
 * of a field.
 */
final class AccessorMethods {
    /**
     * Filled by FieldPathAccessor.findAccessors, which either sets all four or throws.
     */
    public Method getter;
    public Method setter;
    public Method unsetter;
    public Method isSetter;

    public AccessorMethods() {
        getter = null;
        setter = null;
        unsetter = null;
        isSetter = null;
    }
}
