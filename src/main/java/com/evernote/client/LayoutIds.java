package com.evernote.client;

/**
 * Holds the layout resource ids.
 */

public final class LayoutIds {

    /**
     * Layout given to setContentView; it must hold the views in ViewIds.
     */
    public static final int mainLayoutId = R.layout.main;

}
