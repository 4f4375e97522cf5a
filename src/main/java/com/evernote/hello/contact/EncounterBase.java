/*
 * Keeps the AndroidClientDao given to its constructor and provides TAG, which EncounterGroupSchema
 * uses for logging.
 */
package com.evernote.hello.contact;

import com.evernote.client.dao2.AndroidClientDao;

public class EncounterBase
{
    static final String TAG = EncounterBase.class.getSimpleName();

    @SuppressWarnings("unused")
    private final AndroidClientDao dataStore;

    public EncounterBase( final AndroidClientDao dataStore )
    {
        this.dataStore = dataStore;
    }
}
