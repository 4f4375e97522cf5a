/*
 * Package-private callback; AvatarLoadCallback calls onReady after storing a loaded bitmap.
 */
package com.evernote.hello.ui.widgets;

interface ReadyListener {
    void onReady();
}
