/*
 * Builds the sync DAO for notes: a NoteSwitchingDao over the given AndroidClientDao, together with
 * one shared EncounterDao, a prefix list and an UpgradeRequiredLogger. Six keys, three encounter
 * and three profile variants, all map to that same EncounterDao.
 */
package com.evernote.hello;

import com.evernote.client.dao.NoteDao;
import com.evernote.client.dao2.AndroidClientDao;
import com.evernote.client.dao2.NoteDaoFactory;
import com.evernote.client.dao2.NoteSwitchingDao;
import com.evernote.hello.contact.EncounterDao;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class HelloSyncFactory implements NoteDaoFactory {
    final PeopleApp app;

    HelloSyncFactory(PeopleApp app) {
        this.app = app;
    }

    @Override
    public final NoteDao createSyncDao(AndroidClientDao dao) {
        List<String> prefixes = new ArrayList();
        prefixes.add("evernote.hello.");
        // This single instance is both the second constructor argument of NoteSwitchingDao and the
        // value for all six map keys, so any state it holds is common to encounter and profile
        // keys.
        EncounterDao encounterDao = new EncounterDao(dao);
        Map<String, NoteDao> daos = new HashMap();
        daos.put("evernote.hello.encounter", encounterDao);
        daos.put("evernote.hello.encounter.1", encounterDao);
        daos.put("evernote.hello.encounter.2", encounterDao);
        daos.put("evernote.hello.profile", encounterDao);
        daos.put("evernote.hello.profile.1", encounterDao);
        daos.put("evernote.hello.profile.2", encounterDao);
        return new NoteSwitchingDao(dao, encounterDao, new UpgradeRequiredLogger(this), prefixes, daos);
    }
}
