/*
 * Extends the account's client DAO with the encounter stores and a few text settings, and adds
 * cleanup that runs from reset. The constructor gives this database to the place, attribute and
 * search stores and to an EncounterBase. getNoteResourceDao unwraps the note DAO to reach an
 * EncounterDao, which the duplicate-profile pass in killZombieNotebooks needs; when none is found,
 * that pass does nothing. reset runs this class's killZombieNotebooks first and then the
 * superclass version.
 */
package com.evernote.hello.contact;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.evernote.client.dao.EntityFailureException;
import com.evernote.client.dao.NoteDao;
import com.evernote.client.dao2.AndroidClientDao;
import com.evernote.client.dao2.ClientNotebook;
import com.evernote.client.dao2.DaoOptions;
import com.evernote.client.dao2.NoteSwitchingDao;
import com.evernote.client.dao2.NotebookState;
import com.evernote.client.session.LoginInfo;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.sql.SQLException;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPathExpressionException;

import org.xml.sax.SAXException;

public class EncounterDatabase
        extends AndroidClientDao {
    private static final String TAG = EncounterDatabase.class.getSimpleName();

    protected PlaceStore encounterTable;
    protected AttributeStore attributeTable;
    protected EncounterSearch groupTable;

    protected EncounterBase dataStore;

    public EncounterDatabase(LoginInfo login, DaoOptions helper) {
        super(login, helper);
        encounterTable = new PlaceStore(this);
        attributeTable = new AttributeStore(this);
        groupTable = new EncounterSearch(this);
        dataStore = new EncounterBase(this);
    }

    /**
     * Looks inside a NoteSwitchingDao first, then accepts a plain EncounterDao. Any other DAO
     * type, or a switching DAO whose inner DAO is not an EncounterDao, gives null.
     */
    public final EncounterDao getNoteResourceDao() {
        NoteDao dao = getNoteDao();

        if (dao instanceof NoteSwitchingDao) {
            NoteSwitchingDao switchingDao = (NoteSwitchingDao) dao;
            NoteDao innerDao = switchingDao.getAndroidNoteDao();
            if (innerDao instanceof EncounterDao) {
                return (EncounterDao) innerDao;
            }
        }
        else if (dao instanceof EncounterDao) {
            return (EncounterDao) dao;
        }
        return null;
    }

    public final PlaceStore ensureInitialized() {
        return encounterTable;
    }

    public final AttributeStore getAttributeTable() {
        return attributeTable;
    }

    public final EncounterSearch getGroupTable() {
        return groupTable;
    }

    /**
     * Each getter and setter pair passes the same fixed key to writeSetting and readSetting, so
     * renaming a key on only one side would lose the stored value.
     */
    public final void setGreeting(final SQLiteDatabase db, final String greeting) {
        writeSetting(db, "Greeting", greeting);
    }

    public final String getGreeting(final SQLiteDatabase db) {
        return readSetting(db, "Greeting");
    }

    public final void setThankYou(final SQLiteDatabase db, final String str) {
        writeSetting(db, "ThankYou", str);
    }

    public final String getThankYou(final SQLiteDatabase db) {
        return readSetting(db, "ThankYou");
    }

    public final void setHelloNotebookGuid(final SQLiteDatabase db, final String str) {
        writeSetting(db, "HelloNotebookGuid", str);
    }

    public final String getHelloNotebookGuid(final SQLiteDatabase db) {
        return readSetting(db, "HelloNotebookGuid");
    }

    @Override
    public final void reset() {
        try {
            SQLiteDatabase db = getWritableDb();

            // The subclass pass runs before the superclass pass. If it throws, the superclass pass
            // is skipped.
            killZombieNotebooks(db);

            super.killZombieNotebooks(db);
        }
        catch (Exception e) {
            // Every exception from either pass is logged as a warning and dropped, so reset never
            // throws.
            Log.w(TAG, "Failed postMetadataDownloadHook()");
        }
    }

    @Override
    public final void killZombieNotebooks(SQLiteDatabase db) throws EntityFailureException,
            IOException, NoSuchAlgorithmException, SQLException, ParserConfigurationException,
            XPathExpressionException, SAXException {
        // 1st pass:  Handle the notes of linked notebooks in zombie state.
        if (androidNoteDao != null && notebookDao != null) {
            // First pass: every non-default notebook in the ZOMBIE state has its notes moved out
            // through androidNoteDao.
            List notebooks = notebookDao.listNotebooks();
            if (notebooks != null) {
                for (ClientNotebook notebook : (List<ClientNotebook>) notebooks) {
                    if (notebook.isDefaultNotebook()) {
                        notebook.getLocalId();
                    } else if (notebook.getNotebookState() == NotebookState.ZOMBIE) {
                        androidNoteDao.moveNotesFromZombie(db, notebook.getLocalId());
                    }
                }
            }
        }

        // 2nd pass:  Remove duplicates
        if (androidNoteDao != null) {
            // cPreferNSR ends up as the last profile in list order with a null guid. cPreferOldest
            // ends up as the profile with the largest sequence number. Because key starts at 0, a
            // profile whose sequence number is 0 or less is never chosen.
            HelloContact cPreferOldest, cPreferNSR;
            cPreferOldest = cPreferNSR = null;
            long key = 0;

            EncounterDao dao = getNoteResourceDao();
            if (dao != null) {
                List profiles = dao.getAllOwnerProfiles();
                if (profiles != null) {
                    for (HelloContact p : (List<HelloContact>) profiles) {
                        if (p.getGuid() == null) {
                            cPreferNSR = p;
                        }
                        long k = p.getSequenceNumber();
                        if (k > key) {
                            key = k;
                            cPreferOldest = p;
                        }
                    }
                }

                // Acts only when both candidates exist and are different objects. With one
                // profile, or with the highest-numbered profile also lacking a guid, nothing is
                // removed.
                if (cPreferNSR != null && cPreferOldest != null && cPreferNSR != cPreferOldest) {
                    // Decide which one to keep, based on the creation times and
                    // on whether both names are set.
                    boolean useOldest = false;
                    // A profile with client status 2 has its content downloaded and is then
                    // re-read by guid, so the comparisons below use the reloaded object.
                    if (cPreferOldest.getClientStatus() == 2) {
                        // Reload the profile by its guid before comparing
                        String id = cPreferOldest.getGuid();
                        dao.downloadNoteContent(db, id);
                        cPreferOldest = (HelloContact) dao.findNoteByGuid(db, id);
                    }

                    long time1 = cPreferOldest.getCreated();
                    long time2 = cPreferNSR.getCreated();
                    // 86400000 ms is one day. For example, with time1 = 1,000 and time2 =
                    // 90,000,000 the gap of 89,999,000 exceeds a day and time1 is earlier, so
                    // useOldest becomes true. Within one day, useOldest stays false.
                    if (Math.abs(time1 - time2) > 86400000l) {
                        // More than a day apart
                        useOldest = time1 > time2 ? false : true;
                    }

                    String name1 = cPreferOldest.getGivenName();
                    String name2 = cPreferOldest.getFamilyName();
                    // A name counts as complete only when both the given and the family name are
                    // non-null and non-empty.
                    boolean n1 = (name1 != null && name1.length() > 0
                                  && name2 != null && name2.length() > 0);

                    name1 = cPreferNSR.getGivenName();
                    name2 = cPreferNSR.getFamilyName();
                    boolean n2 = (name1 != null && name1.length() > 0
                                  && name2 != null && name2.length() > 0);

                    // Ensure selected state is valid
                    if (useOldest) {
                            // A choice of cPreferOldest is reversed when cPreferNSR lacks a
                            // complete name. A choice of cPreferNSR is reversed when cPreferOldest
                            // lacks a complete name but cPreferNSR has one.
                            if (!n2) {
                                useOldest = false;
                            }
                    } else {
                            if (!n1 && n2) {
                                useOldest = true;
                            }
                    }

                    if (useOldest) {
                        // Either branch acts on cPreferNSR's contact id. adoptProfile also
                        // receives cPreferOldest's guid, while expungeEncounter receives only the
                        // contact id.
                        dao.adoptProfile(db, cPreferOldest.getGuid(), cPreferNSR.getContactId());
                    } else {
                        dao.expungeEncounter(db, cPreferNSR.getContactId());
                    }

                }
            }
        }
    }
}
