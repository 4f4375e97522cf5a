/*
 * Hands out the client-side DAOs that the CLI commands use, and keeps the one edit note that those
 * commands share. Every DAO accessor goes through getClientDao, which asks DaoFactory for a data
 * source for the login and accepts it only if it is an AndroidClientDao. Each accessor then asks
 * that object for one specific DAO. Failures are printed to the given stream and turned into a
 * null return, so callers check for null instead of catching.
 */
package com.evernote.client.andrcli;

import com.evernote.client.dao.BaseDataSource;
import com.evernote.client.dao.DaoFactory;
import com.evernote.client.dao2.AndroidClientDao;
import com.evernote.client.dao2.ClientNote;
import com.evernote.client.dao2.NoteDao;
import com.evernote.client.dao2.NoteTagsDao;
import com.evernote.client.dao2.NotebookDao;
import com.evernote.client.dao2.TagDao;
import com.evernote.client.session.LoginInfo;

import java.io.PrintStream;

public final class DaoProvider {
    /**
     * Shared edit note: PrepareEditNote and LoadEditNote replace it, and CreateNote reads it. Null
     * means none has been set yet.
     */
    static ClientNote currentEditNote = null;

    /**
     * Returns null in three cases, each with its own printed message: the factory gives no data
     * source, it gives a different BaseDataSource type, or it throws, in which case a stack trace
     * is printed too.
     */
    private static AndroidClientDao getClientDao(PrintStream out, LoginInfo li) {
        try {
            BaseDataSource bds = DaoFactory.createDao(li);
            if (null == bds) {
                out.printf("ERROR!! No Client DAO found or defined!!\n");
                return null;
            }

            if (!(bds instanceof AndroidClientDao)) {
                out.printf("ERROR!! Not an AndroidClientDao!!\n");
                return null;
            }

            return (AndroidClientDao) bds;
        } catch (Throwable t) {
            out.printf("ERROR!! while getting ClientDao: %s\n", t.toString());
            t.printStackTrace(out);
            return null;
        }
    }

    static NoteDao getNoteDao(PrintStream out, LoginInfo li) {
        try {
            // getClientDao is called afresh on each request, so a command that wants two DAOs,
            // such as ListNotes, goes through DaoFactory twice.
            AndroidClientDao cdao = getClientDao(out, li);
            if (null != cdao) {
                NoteDao dao = cdao.getAndroidNoteDao();
                if (null != dao)
                    return dao;
                out.printf("ERROR!! No NoteDao defined!!\n");
            }
        } catch (Throwable t) {
            out.printf("ERROR! Failed getting DAO: %s\n", t.toString());
        }
        return null;
    }

    static NoteTagsDao getNoteTagDao(PrintStream out, LoginInfo li) {
        try {
            AndroidClientDao cdao = getClientDao(out, li);
            if (null != cdao) {
                NoteTagsDao dao = cdao.getNoteTagsDao();
                if (null != dao)
                    return dao;
                out.printf("ERROR!! No NoteTagDao defined!!\n");
            }
        } catch (Throwable t) {
            out.printf("ERROR! Failed getting DAO: %s\n", t.toString());
        }
        return null;
    }

    static TagDao getTagDao(PrintStream out, LoginInfo li) {
        try {
            AndroidClientDao cdao = getClientDao(out, li);
            if (null != cdao) {
                TagDao dao = cdao.getAndroidTagDao();
                if (null != dao)
                    return dao;
                out.printf("ERROR!! No TagDao defined!!\n");
            }
        } catch (Throwable t) {
            out.printf("ERROR! Failed getting DAO: %s\n", t.toString());
        }
        return null;
    }

    static NotebookDao getNotebookDao(PrintStream out, LoginInfo li) {
        try {
            AndroidClientDao cdao = getClientDao(out, li);
            if (null != cdao) {
                NotebookDao dao = cdao.getAndroidNotebookDao();
                if (null != dao)
                    return dao;
                out.printf("ERROR!! No NotebookDao defined!!\n");
            }
        } catch (Throwable t) {
            out.printf("ERROR! Failed getting DAO: %s\n", t.toString());
        }
        return null;
    }
}
