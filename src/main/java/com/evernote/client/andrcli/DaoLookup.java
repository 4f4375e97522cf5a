/*
 * Obtains the notebook DAO for an account from the factory. Any failure becomes a printed error
 * and a null return, so callers need only a null check.
 */
package com.evernote.client.andrcli;

import com.evernote.client.dao.DaoFactory;
import com.evernote.client.dao2.NotebookDao;
import com.evernote.client.session.LoginInfo;

import java.io.PrintStream;

/**
 * This contains utilities for the CLI's use of the DAO2 objects
 */
public final class DaoLookup {
    static NotebookDao getDao(PrintStream out, LoginInfo loginInfo)
    {
        NotebookDao dao = null;
        
        try {
            dao = (NotebookDao)DaoFactory.createDao(loginInfo).getNotebookDao();
        }
        catch(Throwable t) {
            out.printf("ERROR! Failed getting DAO: %s\n",t.toString());
            dao = null;
        }
        return dao;
    }
}
