/*
 * Holds four public static final int arrays of resource ids: two with three entries and two with
 * one.
 */
package com.evernote.hello;

public final class StyleableAttrs {
    public static final int[] groupOne = {2130771969, 2130771970, 2130771971};
    public static final int[] groupTwo = {2130771972, 2130771973, 2130771974};
    public static final int[] lastAttr = {2130771968};
    public static final int[] singleAttr = {2130771975};
}
