/*
 * Runnable that turns off PeopleActivity's keep-back-stack flag through its static setter when
 * run.
 */
package com.evernote.hello.ui.capture;

import com.evernote.hello.PeopleActivity;

final class PeopleHideTask implements Runnable {
    
    final PictureViewFragment fragment;
    
    PeopleHideTask(PictureViewFragment fragment) {
        
        this.fragment = fragment;
    }
    
    public final void run() {
        
        PeopleActivity.setKeepBackStack(false);
    }
}
