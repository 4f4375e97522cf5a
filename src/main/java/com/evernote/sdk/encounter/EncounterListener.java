/*
 * Receives either the loaded encounter list or a signal that none arrived.
 */
package com.evernote.sdk.encounter;

import java.util.List;

public interface EncounterListener {

    public void onLoaded(List encounters);

    public void onEmpty();
}
