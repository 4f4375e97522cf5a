package com.evernote.hello.contact;

import java.util.HashMap;
import java.util.Map;

import com.evernote.client.dao.BaseDataSource;
import com.evernote.client.dao2.AccountDaoFactory;
import com.evernote.client.dao2.DaoOptions;
import com.evernote.client.session.LoginInfo;

/**
 * A special DaoProvider for use with the Encounter schema.
 *
 */
public final class EncounterDatabaseProvider
    extends AccountDaoFactory {

    /**
     * Holds one EncounterDatabase per LoginInfo key, so lookups rely on LoginInfo's equals and
     * hashCode.
     */
    private Map databases = null;

    public EncounterDatabaseProvider(DaoOptions options) {
        super(options);
        this.databases = new HashMap();
    }

    /**
     * Factory method returning the EncounterDatabase of the given login,
     * creating it on first use.
     */
    @Override
    protected final synchronized BaseDataSource buildDao(LoginInfo info) {

        EncounterDatabase db = (EncounterDatabase) databases.get(info);

        // Because the method is synchronized, two threads cannot build two databases for the same
        // login.
        if (db == null) {
            db = new EncounterDatabase(info, options);
            databases.put(info, db);
        }

        return db;
    }

}
