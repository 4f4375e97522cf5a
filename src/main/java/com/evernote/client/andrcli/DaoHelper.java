package com.evernote.client.andrcli;

import com.evernote.client.dao.BaseDataSource;
import com.evernote.client.dao.DaoFactory;
import com.evernote.client.dao2.TagDao;
import com.evernote.client.session.LoginInfo;

import java.io.PrintStream;

/**
 * Gets the tag DAO for an account from the client database.
 * Prints an error and returns null if it cannot be obtained.
 */
public final class DaoHelper {

    /**
     * Returns null when the data source or DAO cannot be obtained, including a failed cast.
     * Callers must check for null before use.
     */
    static TagDao getAccountDao(PrintStream out, LoginInfo loginInfo) {
        BaseDataSource dataSource;
        TagDao dao = null;

        try {
            dataSource = DaoFactory.createDao(loginInfo);
            dao = (TagDao)dataSource.getTagDao();
        }
        catch (Throwable e) {
            out.printf("ERROR! Failed getting DAO: %s\n", e.toString());
        }

        return dao;

    }
}
