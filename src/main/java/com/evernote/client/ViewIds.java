package com.evernote.client;

/**
 * Holds the view resource ids.
 */

public final class ViewIds {

    /**
     * Each id must exist in R.layout.main, or findViewById returns null.
     */
    public static final int queryFieldId = R.id.query;
    public static final int promptViewId = R.id.prompt;
    public static final int resultViewId = R.id.result;

}
