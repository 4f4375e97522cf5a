/*
 * Keeps one AndroidClientDao per LoginInfo, and each is built with the DaoOptions given to the
 * constructor. buildDao is synchronized, so two threads asking for the same account at once get
 * one instance rather than two.
 */
package com.evernote.client.dao2;

import java.util.HashMap;
import java.util.Map;

import com.evernote.client.dao.BaseDataSource;
import com.evernote.client.dao.DaoFactory;
import com.evernote.client.session.LoginInfo;

/**
 * Creates one {@link AndroidClientDao} per account and reuses it on later requests.
 */
public class AccountDaoFactory extends DaoFactory {

    private Map daoByAccount;
    protected final DaoOptions options;

    public AccountDaoFactory(DaoOptions options) {
        daoByAccount = new HashMap();
        this.options = options;
    }

    @Override
    protected synchronized BaseDataSource buildDao(LoginInfo info) {
        // The map is keyed by LoginInfo's equals and hashCode, so logins that compare equal share
        // one DAO.
        AndroidClientDao dao = (AndroidClientDao) daoByAccount.get(info);
        if (dao == null) {
            dao = new AndroidClientDao(info, options);
            daoByAccount.put(info, dao);
        }
        return dao;
    }
}
