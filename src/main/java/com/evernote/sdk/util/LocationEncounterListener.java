/*
 * Maps BatchSaveTask outcomes onto the saver's StatusListener. A successful batch save calls
 * onStop and an error calls onStart. If no listener is set, both outcomes are ignored.
 */
package com.evernote.sdk.util;

import com.evernote.sdk.executor.BatchListener;

/**
 * Passes the batch save status on to the saver's listener.
 */
final class LocationEncounterListener implements BatchListener {
	
	final LocationEncounterSaver owner;
	
	LocationEncounterListener(LocationEncounterSaver owner){
            this.owner = owner;
	}

        @Override
	public final void onSaved(){
            if( owner.listener != null){
                owner.listener.onStop();
            }
	}

        @Override
        public final void onError() {
            if( owner.listener != null){
                owner.listener.onStart();
            }
        }


}
