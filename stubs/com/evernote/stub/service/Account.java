// Part of the local stand-in for the remote note service: one user's record and data, and the update
// sequence number that every change to that data takes.
package com.evernote.stub.service;

import com.evernote.api.type.AccountLimits;
import com.evernote.api.type.Note;
import com.evernote.api.type.Notebook;
import com.evernote.api.type.Resource;
import com.evernote.api.type.ServiceLevel;
import com.evernote.api.type.Tag;
import com.evernote.api.type.User;
import com.evernote.api.type.UserAttributes;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

final class Account {

    final User user = new User();
    String password;
    final String oneTimeCode;
    boolean passwordExpired;
    int updateCount;
    final Map<String, Notebook> notebooks = new LinkedHashMap<String, Notebook>();
    final Map<String, Tag> tags = new LinkedHashMap<String, Tag>();
    final Map<String, Note> notes = new LinkedHashMap<String, Note>();
    final Map<String, Resource> resources = new LinkedHashMap<String, Resource>();
    /** Expunged guids by kind ("note", "notebook", "tag"), each with the USN of its expunge. */
    final Map<String, Map<String, Integer>> expunged = new LinkedHashMap<String, Map<String, Integer>>();
    final List<Object> outbox = new ArrayList<Object>();
    int sessions;

    Account(int id, String username, String password, String email, String oneTimeCode) {
        this.password = password;
        this.oneTimeCode = oneTimeCode;
        user.setId(id);
        user.setUsername(username);
        user.setEmail(email);
        user.setShardId("s1");
        user.setPrivilege(ServiceLevel.NORMAL);
        UserAttributes attributes = new UserAttributes();
        attributes.setEmailUsername(username);
        attributes.setPrivilegeLevel(ServiceLevel.NORMAL.getValue());
        user.setAttributes(attributes);
        AccountLimits limits = new AccountLimits();
        limits.setUploadLimit(60L * 1024 * 1024);
        limits.setUploadLimitEnd(System.currentTimeMillis() + 30L * 24 * 3600 * 1000);
        user.setAccountLimits(limits);
        Notebook notebook = new Notebook();
        notebook.setName(username + "'s notebook");
        notebook.setDefaultNotebook(true);
        add(notebooks, notebook);
        for (String kind : new String[] {"note", "notebook", "tag"}) {
            expunged.put(kind, new LinkedHashMap<String, Integer>());
        }
    }

    /** Where the second factor's code goes, as sign-in and the two-step help tell it. */
    String codeHint() {
        return "an SMS to the phone ending in " + oneTimeCode.substring(4);
    }

    int nextUsn() {
        return ++updateCount;
    }

    static String newGuid() {
        return UUID.randomUUID().toString();
    }

    /** Stores a new notebook or tag under a new guid and USN. */
    <T> T add(Map<String, T> map, T entity) {
        String guid = newGuid();
        int usn = nextUsn();
        if (entity instanceof Notebook) {
            ((Notebook) entity).setGuid(guid);
            ((Notebook) entity).setUpdateSequenceNum(usn);
        } else {
            ((Tag) entity).setGuid(guid);
            ((Tag) entity).setUpdateSequenceNum(usn);
        }
        map.put(guid, entity);
        return entity;
    }

    void expunge(String kind, Map<String, ?> map, String guid) {
        if (map.remove(guid) != null) {
            expunged.get(kind).put(guid, nextUsn());
        }
    }

    long uploaded() {
        long total = 0;
        for (Note note : notes.values()) {
            total += note.hasContentLength() ? note.getContentLength() : 0;
        }
        for (Resource resource : resources.values()) {
            total += resource.getData() != null ? resource.getData().getSize() : 0;
        }
        return total;
    }
}
