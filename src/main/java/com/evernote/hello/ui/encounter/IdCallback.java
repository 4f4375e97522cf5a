/*
 * Callback receiving a selected id as a long value.
 */
package com.evernote.hello.ui.encounter;

public interface IdCallback {
    public void onIdSelected(long id);
}
