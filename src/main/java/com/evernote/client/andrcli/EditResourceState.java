/*
 * Holds the shared edit-resource that the resource commands read and replace. It also offers
 * helpers that build a data source from a login and pull a resource or note DAO from it, printing
 * the error and returning null instead of throwing.
 */
package com.evernote.client.andrcli;

import com.evernote.client.dao.BaseDataSource;
import com.evernote.client.dao.DaoFactory;
import com.evernote.client.dao2.AndroidClientDao;
import com.evernote.client.dao2.ClientResource;
import com.evernote.client.dao2.NoteDao;
import com.evernote.client.dao2.ResourceDao;
import com.evernote.client.session.LoginInfo;

import java.io.PrintStream;

public final class EditResourceState {

	/**
	 * Stays null until a create or load editresource command sets it, and stays set until it is
	 * replaced.
	 */
	static ClientResource editResource = null;
	
	static ResourceDao getResourceDao(PrintStream out, LoginInfo li) {

		ResourceDao resourceDao;

		try {
			BaseDataSource bds = DaoFactory.createDao(li);
			resourceDao = (ResourceDao)bds.getResourceDao();
        } catch (Throwable t) {
        	out.printf("ERROR! Failed getting DAO: %s\n", t.toString());
        	resourceDao = null;
        }

		return resourceDao;
	}

	static NoteDao getNoteDao(PrintStream out, LoginInfo li) {

		NoteDao noteDao;

		try {
			BaseDataSource bds = DaoFactory.createDao(li);
			// Only the Android data source supplies the note DAO these callers need; any other
			// data source type yields null.
			if (bds instanceof AndroidClientDao) {
				AndroidClientDao acd = (AndroidClientDao)bds;
				noteDao = acd.getAndroidNoteDao();				
			} else {
	        	out.printf("Sorry, ClientDao must be an AndroidClientDao but see %s\n", bds.getClass().getName());
	        	noteDao = null;
			}
        } catch (Throwable t) {
        	out.printf("ERROR! Failed getting DAO: %s\n", t.toString());
        	noteDao = null;
        }

		return noteDao;
	}

}
