/*
 * Supplies the sync-side note DAO; AndroidClientDao throws unless the result is a
 * NoteSwitchingDao.
 */
package com.evernote.client.dao2;

import com.evernote.client.dao.NoteDao;

public interface NoteDaoFactory {
    public NoteDao createSyncDao(AndroidClientDao dao);
}
