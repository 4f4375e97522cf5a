package com.evernote.sdk;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.os.SystemClock;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;
import android.util.Pair;

import com.evernote.codec.ByteCodec;
import com.evernote.api.type.Note;
import com.evernote.api.type.NoteAttributes;
import com.evernote.api.type.Resource;
import com.evernote.api.type.ResourceAttributes;
import com.evernote.api.type.ResourceData;
import com.evernote.api.type.User;
import com.evernote.client.dao.BaseDataSource;
import com.evernote.client.dao.EntityFailureException;
import com.evernote.client.dao2.AccountDaoFactory;
import com.evernote.client.dao2.AccountInfo;
import com.evernote.client.dao2.AccountStore;
import com.evernote.client.dao2.BootstrapHelper;
import com.evernote.client.dao2.ClientNote;
import com.evernote.client.dao2.ClientNotebook;
import com.evernote.client.dao2.MediaStateException;
import com.evernote.client.dao2.NotebookDao;
import com.evernote.client.session.EvernoteSession;
import com.evernote.client.session.LoginInfo;
import com.evernote.client.session.NoteStoreClient;
import com.evernote.client.session.SessionManager;
import com.evernote.client.sync.service.SyncService;
import com.evernote.hello.PeopleApp;
import com.evernote.hello.R;
import com.evernote.hello.card.ContactParser;
import com.evernote.hello.contact.AttachmentItem;
import com.evernote.hello.contact.AttributeStore;
import com.evernote.hello.contact.Contact;
import com.evernote.hello.contact.EncounterAggregator;
import com.evernote.hello.contact.EncounterDao;
import com.evernote.hello.contact.EncounterDatabase;
import com.evernote.hello.contact.HelloContact;
import com.evernote.hello.contact.EncounterSearch;
import com.evernote.hello.contact.NoteRef;
import com.evernote.hello.contact.Place;
import com.evernote.hello.contact.PlaceStore;
import com.evernote.hello.ui.capture.connect.ConnectPayload;
import com.evernote.hello.ui.capture.connect.ConnectionDetails;
import com.evernote.hello.ui.capture.connect.HelloConnectJson;
import com.evernote.sdk.attribute.AttributeList;
import com.evernote.sdk.client.sync.HelloSyncService;
import com.evernote.sdk.client.sync.SyncStatusNotifier;
import com.evernote.sdk.ui.helper.NoteListItem;
import com.evernote.sdk.ui.helper.NoteSearchResult;
import com.evernote.sdk.util.AppUtils;
import com.evernote.sdk.util.BitmapUtils;
import com.evernote.sdk.util.StringUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import lombok.SneakyThrows;

public class EncounterService {

    private static final String logTag = EncounterService.class.getSimpleName();

    /**
     * Returns a list of {@link ConnectionDetails} from Evernote
     * @return list of encounters
     * @throws Exception api call or server communication exception
     */
    @SneakyThrows
    public static List getRecentlyAddedPeople() {
        try {
            // The window covers the last 15 minutes: 15 * 60,000 = 900,000 ms before now.
            List encounters = getHelloClient(getSession()).getRelatedEncounters(System.currentTimeMillis() - 15 * DateUtils.MINUTE_IN_MILLIS);
            List contacts = null;
            // Returns null, not an empty list, when nothing was found. Only the names and the
            // event time are copied.
            if (encounters != null && !encounters.isEmpty()) {
                // transform to connection details array
                contacts = new ArrayList<>();
                for (Contact e : (List<Contact>) encounters) {
                    ConnectionDetails cd = new ConnectionDetails();
                    cd.setFirstName(e.getGivenName());
                    cd.setLastName(e.getFamilyName());
                    cd.setLastSeen(e.getCreated());
                    contacts.add(cd);
                }
            }
            return contacts;
        } catch (Throwable ex) {
            // Every Throwable, including runtime errors, is rewrapped as a checked Exception.
            // @SneakyThrows lets it escape without a throws clause.
            throw new Exception("Exception thrown while getting recently added people", ex);
        }
    }

    /**
     * Return address book data for all groups
     * @return list of address book data
     * @throws Exception api call or server communication exception
     */
    @SneakyThrows
    public static List getAllAddressBookData() {
        try {
            List result = null;
            EncounterDao service = getHelloClient(getSession());
            List groupIds  = service.getGroupIds();
            // Returns null when there are no groups, otherwise one entry per group in group order.
            if (groupIds != null && !groupIds.isEmpty()) {
                result = new ArrayList();
                EncounterAggregator aggregator = new EncounterAggregator(PeopleApp.getAppContext());
                for (Long groupId : (List<Long>) groupIds) {
                    result.add(aggregator.getAddressBookData(groupId, service));
                }
            }
            return result;
        } catch (Throwable t) {
            throw new Exception("Exception thrown while getting all address book data", t);
        }
    }

    /**
     * Get encounter's ID given its Evernote guid.
     * @param encounterGuid Guid to be looked for
     * @return encounterId
     * @throws Exception api call or server communication exception
     */
    @SneakyThrows
    public static long getEncounterIdByGuid(String encounterGuid) {
        try {
            return getHelloClient(getSession()).getEncounterIdByGuid(encounterGuid);
        } catch (Throwable ex) {
            throw new Exception("Exception thrown while getting encounterId guid", ex);
        }
    }


    /**
     * Synchronizes an encounter to device's address book
     * @param encounterId unique encounter ID
     * @param accountType phone account to sync to
     * @param stopOnGuidFound flag to stop sync if a guid is found
     * @param bypassGroupCheck to bypass group check
     * @throws Exception api call or server communication exception
     */
    @SneakyThrows
    public static void syncToAddressBook(long encounterId, String accountType, boolean stopOnGuidFound, boolean bypassGroupCheck) {
        try {
            EncounterDao service = getHelloClient(getSession());
            long groupId = service.getGroupId(encounterId);
            // -1 means the encounter has no group, and nothing is synced.
            if (groupId != -1L) {
                EncounterAggregator aggregator = new EncounterAggregator(PeopleApp.getAppContext());
                aggregator.saveGroupToPhoneAccountWithOptions(service, accountType, groupId, stopOnGuidFound, bypassGroupCheck);
            }
        } catch (Throwable t) {
            throw new Exception("Exception thrown while synchronizing to address book. encounterId: " + encounterId + "; stopOnGuidFound: " + stopOnGuidFound, t);
        }
    }

    /**
     * Synchronize all the data to phone account
     * @throws Exception api call or server communication exception
     */
    @SneakyThrows
    public static void syncAllToAddressBook() {
        try {
            EncounterDao service = getHelloClient(getSession());
            List <Long> groupIds  = service.getGroupIds();
            if (groupIds != null && !groupIds.isEmpty()) {
                EncounterAggregator aggregator = new EncounterAggregator(PeopleApp.getAppContext());
                for (long groupId: groupIds) {
                    // The target account name is read from SettingsStore for each group.
                    aggregator.saveGroupToPhoneAccountDefault(service, SettingsStore.getSyncToGoogleAccountName(), groupId);
                }
            }
        } catch (Throwable ex) {
            throw new Exception("Exception thrown while synchronizing all the data to address book", ex);
        }
    }

    /**
     * Updates the event time of a given encounter
     * @param encounterId unique encounter ID
     * @param eventTime event time
     * @throws Exception api call or server communication exception
     */
    @SneakyThrows
    public static void updateEncounterDate(long encounterId, long eventTime) {
        try {
            Contact contact = getEncounter(encounterId);
            // A missing encounter is skipped silently. The private saveEncounter reloads the
            // stored attachments so they are saved along with the contact.
            if (contact != null) {
                contact.setCreated(eventTime);
                saveEncounter(contact);
            }
        } catch (Throwable ex) {
            throw new Exception("Exception thrown while updating encounter's date: ", ex);
        }
    }

    /**
     * Returns all the encounter IDs
     * @return List of IDs
     * @throws Exception api call or server communication exception
     */
    @SneakyThrows
    public static List getAllEncounterIds() {
        try {
            List ids = getHelloClient(getSession()).getEncounterNoteIds();
            return ids;
        } catch (Throwable ex) {
            throw new Exception("Exception thrown while querying all enconters' ids: ", ex);
        }
    }

    /**
     * Returns Evernote's default notebook
     * @return Default notebook
     * @throws Exception api call or server communication exception
     */
    @SneakyThrows
    public static ClientNotebook getDefaultNotebook() {
        try {
            ClientNotebook notebook = getNotebookClient(getSession()).getDefaultNotebook();
            return notebook;
        } catch (Throwable ex) {
            throw new Exception("Exception thrown while querying Evernote's default notebook: ", ex);
        }
    }

    /**
     * Returns Evernote notebook identified by {@code notebookGuid}
     * @param notebookGuid Unique guid
     * @return Notebook
     * @throws Exception api call or server communication exception
     */
    @SneakyThrows
    public static ClientNotebook getNotebookByGuid(String notebookGuid) {
        try {
            ClientNotebook notebook = getNotebookClient(getSession()).getByGuid(notebookGuid);
            return notebook;
        } catch (Throwable ex) {
            throw new Exception("Exception thrown while querying notebook by GUID: ", ex);
        }
    }

    /**
     * Returns thumbnails of individual Evernote notes with an attachment
     * @param encounterId which the attachment belongs to
     * @param offset offset of the list
     * @param limitCount limit of the list
     * @return List of thumbnails
     * @throws Exception api call or server communication exception
     */
    @SneakyThrows
    public static List getThumbnails(long encounterId, int offset, int limitCount) {
        try {
            List thumbnails = getHelloClient(getSession()).getRelatedPictures(encounterId, offset, limitCount);
            return thumbnails;
        } catch (Throwable ex) {
            throw new Exception("Exception thrown while querying thumbnails of Evernote notes", ex);
        }
    }

    /**
     * Sets whether an encounter is linked to the address book and syncs the account
     * @param encounterId unique encounter id
     * @param linked address book link flag
     */
    @SneakyThrows
    public static void setAddressBookLinked(long encounterId, boolean linked) {
        try {
            LoginInfo loginInfo = getSession();
            getHelloClient(loginInfo).markReference(encounterId, linked);
            syncAccount(loginInfo, false);
        } catch (Throwable ex) {
            throw new Exception("Exception thrown while setting linking to address book. encounterId: " + encounterId + "; linked: " + linked, ex);
        }
    }

    /**
     * Sync current profile with the server
     * @throws Exception api call or server communication exception
     */
    @SneakyThrows
    public static void updateOwnerProfileFromServer() throws EntityFailureException {
        try {
            getHelloClient(getSession()).syncProfile();
        } catch (EntityFailureException ex) {
            throw ex;
        } catch (Throwable ex) {
            throw new Exception("Exception thrown while updating owner profile from server", ex);
        }
    }

    /**
     * Delete an encounter
     * @param encounter
     * @param permanently
     * @throws Exception api call or server communication exception
     */
    @SneakyThrows
    public static void deleteEncounter(Contact encounter, boolean permanently) {
        try {
            LoginInfo loginInfo = getSession();
            getHelloClient(loginInfo).deleteEncounter(encounter, permanently);
            syncAccount(loginInfo, false);
        } catch (Throwable ex) {
            throw new Exception("Exception thrown while deleting encounter", ex);
        }
    }
    /**
     * Delete a resource attachment
     * @param resourceId
     * @throws Exception api call or server communication exception
     */
    @SneakyThrows
    public static void deleteAttachment(long resourceId) {
        try {
            LoginInfo loginInfo = getSession();
            getHelloClient(loginInfo).deleteResources(resourceId);
            syncAccount(loginInfo, false);
        } catch (Throwable ex) {
            throw new Exception("Exception thrown while deleting attachment", ex);
        }
    }

    /**
     * Get all the attachments of an encounter
     * @param encounterId which the attachment belongs to
     * @param mimeType attachment's mime type
     * @return List of attachments
     * @throws Exception api call or server communication exception
     */
    @SneakyThrows
    public static List getAttachments(long encounterId, String mimeType) {
        try {
            List attachments = getHelloClient(getSession()).getPictures(encounterId, mimeType);
            return attachments;
        } catch (Throwable ex) {
            throw new Exception("Exception thrown while getting attachments", ex);
        }
    }

    /**
     * Add an attachment to an encounter
     * @param encounterId which the attachment belongs to
     * @param mimeType attachment's mime type
     * @param fileName full path name of the attachment
     * @return Updated NoteRef
     * @throws Exception api call or server communication exception
     */
    @SneakyThrows
    public static NoteRef addAttachment(long encounterId, String mimeType, String fileName) {
        try {
            LoginInfo loginInfo = getSession();
            EncounterDao service = getHelloClient(loginInfo);
            InputStream inputStream = null;
            NoteRef noteRef = null;
            try {
                inputStream = new FileInputStream(fileName);
                noteRef = service.addPicture(encounterId, mimeType, inputStream);
            } finally {
                try {
                    if (inputStream != null) inputStream.close();
                } catch (IOException ex) {}
            }
            syncAccount(loginInfo, false);
            return noteRef;
        } catch (Throwable ex) {
            throw new Exception("Exception thrown while adding attachment", ex);
        }
    }

    /**
     * Delete all the profile pictures attached to the given encounter
     * @param encounterId of the person
     * @param permanently indicates whether the deletion is permanent on the server
     * @throws Exception api call or server communication exception
     */
    @SneakyThrows
    public static void deleteProfilePictures(long encounterId, boolean permanently) {
        try {
            LoginInfo loginInfo = getSession();
            getHelloClient(loginInfo).deletePictures(encounterId, permanently);
            // Only a permanent deletion triggers a sync.
            if (permanently) {
                syncAccount(loginInfo, false);
            }
        } catch (Throwable ex) {
            throw new Exception("Exception thrown while deleting profile pictures", ex);
        }
    }

    /**
     * Get the business card picture for an encounterId
     * @param encounterId of the person
     * @return list of attachments
     * @throws Exception api call or server communication exception
     */
    @SneakyThrows
    public static List getBusinessCardPicture(long encounterId) {
        try {
            List encounters = getHelloClient(getSession()).getEncountersForNote(encounterId);
            return encounters;
        } catch (Throwable ex) {
            throw new Exception("Exception thrown while getting business card picture", ex);
        }
    }

    /**
     * Get list of profile pictures for a contact
     * @param contactId of the person
     * @param top if true only download first one
     * @return list of  files names with paths
     * @throws Exception api call or server communication exception
     */
    @SneakyThrows
    public static List getProfilePictures(long contactId, boolean top) {
        try {
            return getHelloClient(getSession()).getHeadshotPaths(contactId, top);
        } catch (Throwable ex) {
            throw new Exception("Exception thrown while getting profile pictures", ex);
        }
    }

    /**
     * Perform live search across people's contacts
     * @param displayAs
     * @return list of records that contain displayAs keyword
     * @throws Exception api call or server communication exception
     */
    @SneakyThrows
    public static List searchLiveByDisplayName(String displayAs) {
        try {
            return getPeopleClient(getSession()).searchByName(displayAs);
        } catch (Throwable ex) {
            throw new Exception("Exception thrown while live search by displayAs.", ex);
        }
    }

    /**
     * Perform live search across people's job titles
     * @param title
     * @return list of records that contain title keyword
     * @throws Exception api call or server communication exception
     */
    @SneakyThrows
    public static List searchLiveByTitle(String title) {
        try {
            return getPeopleClient(getSession()).searchByEvent(title);
        } catch (Throwable ex) {
            throw new Exception("Exception thrown while live search by title.", ex);
        }
    }

    /**
     * Perform live search across people's places
     * @param address
     * @return list of records that contain place keyword
     * @throws Exception api call or server communication exception
     */
    @SneakyThrows
    public static List searchLiveByPlace(String address) {
        try {
            return getPeopleClient(getSession()).searchByPlace(address);
        } catch (Throwable ex) {
            throw new Exception("Exception thrown while live search by place.", ex);
        }
    }

    /**
     * Find encounters by email
     * @param email email to look for
     * @return list of encounters that has this email
     * @throws Exception api call or server communication exception
     */
    @SneakyThrows
    public static List findEncountersByEmail(String email) {
        try {
            return getHelloClient(getSession()).findByName(email);
        } catch (Throwable ex) {
            throw new Exception("Exception thrown while finding encounters by email.", ex);
        }
    }

    /**
     * Find encounters by phone
     * @param phone number to look for
     * @return list of encounters that has this phone number
     * @throws Exception api call or server communication exception
     */
    @SneakyThrows
    public static List findEncountersByPhone(String phone) {
        try {
            return getHelloClient(getSession()).findByPhone(phone);
        } catch (Throwable ex) {
            throw new Exception("Exception thrown while finding encounters by phone.", ex);
        }
    }

    /**
     * Add a place to DB unless a place with the same name exists
     * @param place
     * @throws Exception api call or server communication exception
     */
    @SneakyThrows
    public static void addPlace(Place place) {
        try {
            PlaceStore store = getPlaceStore(getSession());
            List places = store.getPlaces();
            boolean found = false;
            String name = place.getName();
            // Names match case-insensitively. A blank name skips the check, so such a place is
            // always added. Stored places with a null name never match.
            if (!StringUtils.isBlank(name) && places != null) {
                for (Place p : (List<Place>) places) {
                    String pName = p.getName();
                    if (pName != null && pName.equalsIgnoreCase(name)) {
                        found = true;
                        break;
                    }
                }
            }
            if (!found) {
                store.insert(place);
            }
        } catch (Throwable ex) {
            throw new Exception("Exception thrown while adding place.", ex);
        }
    }

    /**
     * Get all places
     * @return places
     * @throws Exception api call or server communication exception
     */
    @SneakyThrows
    public static List getAllPlaces() {
        try {
            return getPlaceStore(getSession()).getPlaces();
        } catch (Throwable ex) {
            throw new Exception("Exception thrown while getting all places.", ex);
        }
    }

    /**
     * Get nearby places
     * @param location in lat and long
     * @param radiusMeters distance from the location
     * @return places
     * @throws Exception api call or server communication exception
     */
    @SneakyThrows
    public static List getNearbyPlaces(Location location, int radiusMeters) {
        try {
            PlaceStore store = getPlaceStore(getSession());
            List nearbyPlaces = store.getPlacesNear(location, radiusMeters);
            return nearbyPlaces;
        } catch (Throwable ex) {
            throw new Exception("Exception thrown while getting all nearby places.", ex);
        }
    }

    /**
     * Get top related encounter
     * @param encounterId base encounter id
     * @param relationship type of the relationship
     * @param volumeCallouts list passed on to the query
     * @return related encounter or null
     * @throws Exception api call or server communication exception
     */
    @SneakyThrows
    public static Contact getTopRelatedEncounter(long encounterId, String relationship, List volumeCallouts) {
        try {
            ClientNote note = getHelloClient(getSession()).queryTopRelatedEncounter(encounterId, relationship, volumeCallouts);
            Contact ce = null;
            if (note != null) {
                if (!(note instanceof Contact)) {
                    // This exception is caught by the catch below and wrapped a second time.
                    throw new Exception("ClientNote was returned instead of ClientEncounter");
                }
                ce = (Contact)note;
            }
            return ce;
        } catch (Throwable ex) {
            throw new Exception("Exception thrown while getting top related encounter.", ex);
        }
    }

    /**
     * Get encounters matched by
     * @param matchString which can be either email addresses and/or phone numbers
     * @param userIdentifiers list passed on to the query
     * @return related encounters
     * @throws Exception api call or server communication exception
     */
    @SneakyThrows
    public static List getEncountersMatchedBy(String matchString, List userIdentifiers) {
        try {
            return getHelloClient(getSession()).findEncounters(matchString, userIdentifiers);
        } catch (Throwable ex) {
            throw new Exception("Exception thrown while getting encounters matched by.", ex);
        }
    }

    /**
     * Get encounters related by time
     * @param eventTime that serves as the reference point
     * @param timeRelationship period of time around eventTime
     * @return related encounters
     * @throws Exception api call or server communication exception
     */
    @SneakyThrows
    public static List getEncountersRelatedByTime(long eventTime, long timeRelationship) {
        try {
            return getHelloClient(getSession()).getGroupEncountersInRange(eventTime, timeRelationship);
        } catch (Throwable ex) {
            throw new Exception("Exception thrown while getting encounters related by time.", ex);
        }
    }

    /**
     * Update an encounter's location
     * @param encounterId unique encounter id
     * @param location resolved place details, may be null
     * @param gpsLatitude gpsLatitude
     * @param gpsLongitude gpsLongitude
     */
    public static void updateEncounterLocation(long encounterId, com.evernote.hello.location.Place location, double gpsLatitude, double gpsLongitude) {
        Contact contact = getEncounter(encounterId);
        if (contact != null) {
            if (location != null) {
                contact.setPlace(location.getPlace());
                contact.setAddress(location.getFormattedAddress());
                contact.setCountry(location.getCountry());
                contact.setState(location.getState());
                contact.setCity(location.getCity());
            }
            // An exact 0,0 pair counts as having no GPS fix, and the geo point is left unchanged.
            // A null location keeps the existing place fields.
            if (gpsLatitude != 0D || gpsLongitude != 0D) {
                if (!contact.hasAttributes()) {
                    // A geo point is created only when the contact has none.
                    contact.setAttributes(new NoteAttributes());
                }
                NoteAttributes geoPoint = contact.getAttributes();
                geoPoint.setLatitude(gpsLatitude);
                geoPoint.setLongitude(gpsLongitude);
            }
            saveEncounter(contact);
        }
    }

    /**
     * Update an encounter's title
     * @param encounterId unique encounter id
     * @param title encounter's title
     */
    public static void updateEncounterTitle(long encounterId, String title) {
        Contact contact = getEncounter(encounterId);
        if (contact != null) {
            // The title is stored in the contact's note field.
            contact.setNote(title);
            saveEncounter(contact);
        }
    }

    /**
     * Return an encounter given it's id
     * @param encounterId unique encounter id
     * @return ClientEncounter or null
     * @throws Exception api call or server communication exception
     */
    @SneakyThrows
    public static Contact getEncounter(long encounterId) {
        try {
            ClientNote note = getHelloClient(getSession()).getEncounterNote(encounterId);
            Contact ce = null;
            if (note != null) {
                if (!(note instanceof Contact)) {
                    throw new Exception("ClientNote was returned instead of ClientEncounter");
                }
                ce = (Contact)note;
            }
            return ce;
        } catch (Throwable ex) {
            throw new Exception("Exception thrown while getting encounter.", ex);
        }
    }

    /**
     * Check to see if an encounter is a member of a top encounter
     * @param encounterId given encounter ID
     * @return ClientEncounter or null
     * @throws Exception api call or server communication exception
     */
    @SneakyThrows
    public static Contact getTopEncounter(long encounterId) {
        try {
            Contact ce = getHelloClient(getSession()).getLatestLinkedEncounter(encounterId);
            return ce;
        } catch (Throwable ex) {
            throw new Exception("Exception thrown while finding top encounter.", ex);
        }
    }

    /**
     * Get all the encounters related to this given encounterId
     * @return list of encounters
     * @throws Exception api call or server communication exception
     */
    @SneakyThrows
    public static List getRelatedEncounters(long encounterId){
        try {
            return getHelloClient(getSession()).getLinkedEncounters(encounterId);
        } catch (Throwable ex) {
            throw new Exception("Exception thrown while getting related encounters.", ex);
        }
    }

    /**
     * Get user's profile data
     * @return User's profile
     * @throws Exception api call or server communication exception
     */
    @SneakyThrows
    public static HelloContact getOwnerProfile() {
        try {
            HelloContact profile = getHelloClient(getSession()).getActiveProfile();
            return profile;
        } catch (Throwable ex) {
            throw new Exception("Exception thrown while getting owner profile.", ex);
        }
    }

    /**
     * Get user's profile data including all the AttachmentItems and the first profile picture as avatar
     * @return User's profile
     * @throws Exception api call or server communication exception
     */
    @SneakyThrows
    public static HelloContact loadOwnerProfileWithAvatar() {
        FileInputStream fis = null;
        try {
            HelloContact contact = null;
            EncounterDao serviceClient = getHelloClient(getSession());
            contact = serviceClient.getActiveProfile();
            long contactId = contact.getContactId();
            AttributeStore table = getHelloSession(getSession());
            List attachments = table.getAttributes(contactId);

            if (attachments != null && !attachments.isEmpty()) {
                    for (Object attachment : attachments) {
                            contact.addResource((AttachmentItem) attachment);
                    }
            }

            //populate avatars list
            List files = serviceClient.getHeadshotPaths(contactId, false);

            List<Resource> avatars = new ArrayList<Resource>();
            if (files != null && !files.isEmpty()) {
                    Resource avatar = new Resource();


                    ResourceData rd = new ResourceData();
                    // Only the first profile picture becomes the avatar. It is always labelled
                    // 300x300 "image/jpeg" named avatar1.jpg, whatever the file holds.
                    fis = new FileInputStream((String)files.get(0));
                    File file = new File((String)files.get(0));
                    byte b[] = new byte[(int) file.length()];
                    new DataInputStream(fis).readFully(b);
                    rd.setBody(b);
                    rd.setSize((int)file.length());
                    // The body hash is the MD5 of the bytes that were read.
                    rd.setBodyHash(ByteCodec.md5(b));
                    avatar.setData(rd);
                    avatar.setWidth(((short)300));
                    avatar.setHeight(((short)300));
                    avatar.setMime("image/jpeg");
                    ResourceAttributes ra = new ResourceAttributes();
                    ra.setFileName("avatar1.jpg");
                    avatar.setAttributes(ra);
                    avatars.add(avatar);
                    // When there are no picture files, the contact's avatars are left as loaded.
                    contact.setAvatars(avatars);

            }
            return contact;
        } catch (Throwable ex) {
            throw new Exception("Exception thrown while getting owner profile.", ex);
        } finally {
            try {
                // The stream is closed on every path. A failed close is ignored.
                if (fis != null) {
                    fis.close();
                }
            } catch (Exception e) {
                //do nothing
            }
        }
    }

    /**
     * Creates a profile for the app owner.  A profile is an encounter.
     * @param contact profile
     * @return encounter id
     * @throws Exception api call or server communication exception
     */
    public static long createOwnerProfile(HelloContact contact) {
        // Delegates with no resources, file path or URLs.
        return createOwnerProfile(contact, null, null, null);
    }

    /**
     * Creates a profile for the app owner.  A profile is an encounter.
     * @param contact profile
     * @param resources array of resources
     * @param filePath file path of the source note
     * @param urls URLs to the related source
     * @return encounter id
     * @throws Exception api call or server communication exception
     */
    @SneakyThrows
    public static long createOwnerProfile(HelloContact contact, List resources,
                                                                         String filePath, List urls) {
        try {
            LoginInfo loginInfo = getSession();
            long encounterId = getHelloClient(loginInfo).saveProfile(contact, resources, filePath, urls);
            syncAccount(loginInfo, false);
            return encounterId;
        } catch (Throwable ex) {
            throw new Exception("Exception thrown while creating owner profile.", ex);
        }
    }

    /**
     * Saves an encounter to Evernote.
     * @param contact encounter data
     * @return encounter id
     * @throws Exception api call or server communication exception
     */
    @SneakyThrows
    private static long saveEncounter(Contact contact) {
        try {
            List attachments = null;
            // A contact without an id is saved with null resources.
            if (contact.hasContactId()) {
                AttributeStore serviceClient = getHelloSession(getSession());
                attachments = serviceClient.getAttributes(contact.getContactId());
            }
            return saveEncounter(contact, attachments, null, null);
        } catch (Throwable ex) {
            throw new Exception("Exception thrown while saving encounter.", ex);
        }
    }

    /**
     * Saves an encounter to Evernote.
     * @param contact encounter data
     * @param resources
     * @param sourceUri source URI
     * @param sourceUris source URIs
     * @return encounter id
     * @throws Exception api call or server communication exception
     */
    public static long saveEncounter(Contact contact, List resources, String sourceUri, List sourceUris) {
        // Always syncs after saving.
        return saveEncounter(contact, resources, sourceUri, sourceUris,true);
    }
    /**
     * Saves an encounter to Evernote.
     * @param contact encounter data
     * @param resources
     * @param sourceUri source URI
     * @param sourceUris source URIs
     * @param sync indicates whether sync with the server is needed
     * @return encounter id
     * @throws Exception api call or server communication exception
     */
    @SneakyThrows
    public static long saveEncounter(Contact contact, List resources, String sourceUri, List sourceUris, boolean sync) {
        try {
            LoginInfo loginInfo = getSession();
            long encounterId  = getHelloClient(loginInfo).saveEncounter(contact, resources, sourceUri, sourceUris);
            // With sync false, the change stays local until a later sync.
            if (sync) {
                syncAccount(loginInfo, false);
            }
            return encounterId;
        } catch (Throwable ex) {
            throw new Exception("Exception thrown while saving encounter.", ex);
        }
    }

    /**
     * Return appropriate LoginInfo
     * @return active logininfo
     * @throws Exception api call or server communication exception
     */
    private static LoginInfo getSession() {
        PeopleApp.setUpStorage();
        // Always resolves to the default account.
        return findLoginSession(null, null);
    }

    @SneakyThrows
    public static LoginInfo findLoginSession(String username, String serviceHost) {
        try {
            AccountInfo accountInfo;
            LoginInfo loginInfo = null;
            boolean usernameIsBlank = StringUtils.isBlank(username);
            boolean serviceHostIsBlank = StringUtils.isBlank(serviceHost);
            // Both blank selects the default account, and both set selects that exact account.
            // Only one of the two set returns null.
            if (usernameIsBlank && serviceHostIsBlank) {
                accountInfo = AccountStore.getInstance().getDefaultAccount();
                if (accountInfo != null) {
                    loginInfo = accountInfo.getLoginInfo();
                }
            } else if (!usernameIsBlank && !serviceHostIsBlank) {
                accountInfo = AccountStore.getInstance().getAccount(username, serviceHost);
                if (accountInfo != null) {
                    loginInfo = accountInfo.getLoginInfo();
                }
            }
            return loginInfo;
        } catch (Throwable ex) {
            throw new Exception("Exception thrown while finding login info.", ex);
        }
    }

    public static void reauthenticate() throws EntityFailureException {
        LoginInfo loginInfo = AccountStore.getInstance().getCurrentAccount().getLoginInfo();
        // Removes the current account entirely. A new login is needed afterwards.
        AccountStore.getInstance().obliterateAccount(loginInfo.getUsername(), loginInfo.getServiceHost());
    }

    @SneakyThrows
    public static AttributeList getProfileAttributes(long contactId) {
        try {
            AttributeList attributes = null;
            AttributeStore table = getHelloSession(getSession());
            List list = table.getAttributes(contactId);
            // Returns null, not an empty list, when the contact has no attachments.
            if (list != null && list.size() > 0) {
                attributes = new AttributeList();
                attributes.addAll(list);
            }
            return attributes;
        } catch (Throwable t) {
            throw new Exception("Exception thrown while getting profile's attributes.", t);
        }
    }

    public static void registerSession(LoginInfo loginInfo) {
        AccountStore.getInstance().makeDefault(loginInfo);
    }

    public static void revokeLongSession() {
        try {
            LoginInfo loginInfo = getSession();
            EvernoteSession session = SessionManager.getInstance().getSession(loginInfo);
            String authToken = session.getAuthToken();
            session.getUserStore().revokeLongSession(authToken);
        } catch (Exception ex) {
            // Revocation failures are only logged.
            Log.e(logTag, "failed to revokeLongSession: " + ex);
        }
    }

    private static boolean snapLocationToEncounter(Location location, Contact otherEncounter) {
        boolean diverted = false;
        NoteAttributes geoPoint = otherEncounter.getAttributes();
        if (geoPoint != null) {
            double latitude = geoPoint.getLatitude();
            double longitude = geoPoint.getLongitude();
            float distance = AppUtils.distanceMeters(location.getLatitude(), location.getLongitude(), latitude, longitude);
            // The location is moved onto the other encounter's point only when it is more than
            // 3,000 m away. The passed Location is changed in place, and true means it was moved.
            // A missing geo point leaves it untouched.
            if (distance > 3000) {
                location.setLatitude(latitude);
                location.setLongitude(longitude);
                diverted = true;
            }
        }
        return diverted;
    }

    private static NoteListItem createDateHeader(long eventTime, SimpleDateFormat dateFormatter, boolean activeMonth, boolean first) {
        NoteListItem item = null;
        if (first) {
            item = new NoteListItem(0);
        } else if (activeMonth) {
            item = new NoteListItem(1);
        } else {
            item = new NoteListItem(2);
        }
        // Locale.US upper-casing keeps the label's case mapping the same on every device locale.
        String label = dateFormatter.format(new Date(eventTime)).toUpperCase(Locale.US);
        item.setLabel(label);
        return item;
    }

    private static NoteListItem createDayHeader(Contact c, SimpleDateFormat dateFormatter, boolean active) {
        NoteListItem item = null;
        if (active) {
            // Type 5 is used for the active month's day headers and type 6 for the others.
            item = new NoteListItem(5);
        } else {
            item = new NoteListItem(6);
        }

        Calendar now = Calendar.getInstance();
        int thisYear = now.get(Calendar.YEAR);
        int thisWeek = now.get(Calendar.WEEK_OF_YEAR);
        int today = now.get(Calendar.DAY_OF_WEEK);

        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(c.getCreated());
        int theYear = cal.get(Calendar.YEAR);
        int theWeek = cal.get(Calendar.WEEK_OF_YEAR);
        int theDay = cal.get(Calendar.DAY_OF_WEEK);

        String date = "";
        if (thisYear == theYear) {
            if (thisWeek == theWeek) {
                // Days are compared by Calendar.DAY_OF_WEEK within the same WEEK_OF_YEAR. For
                // example, today Wednesday (4) and an event on Tuesday (3) give a difference of 1,
                // which reads as yesterday.
                if (today == theDay) {
                    date = PeopleApp.getAppContext().getString(R.string.timeline_today);
                } else if ((today - theDay) == -1) {
                    date = PeopleApp.getAppContext().getString(R.string.timeline_tomorrow);
                } else if ((today - theDay) == 1) {
                    date = PeopleApp.getAppContext().getString(R.string.timeline_yesterday);
                } else {
                    // applyLocalizedPattern changes the caller's shared formatter. The caller must
                    // set its own pattern again before its next use.
                    dateFormatter.applyLocalizedPattern("EEEE");
                    date = dateFormatter.format(cal.getTime());
                }
            } else {
                dateFormatter.applyLocalizedPattern("dd MMM");
                // Upper-casing with Locale.US keeps the case mapping independent of the device
                // locale. Only the weekday label is left as formatted.
                date = dateFormatter.format(cal.getTime()).toUpperCase(Locale.US);
            }
        } else {
            dateFormatter.applyLocalizedPattern("dd MMM, yyyy");
            date = dateFormatter.format(cal.getTime()).toUpperCase(Locale.US);
        }
        item.setLabel(date);
        item.setTitle(c.getAddress());
        return item;
    }

    private static NoteListItem createEncounterItem(Contact c, List tags, List images, boolean activeMonth, boolean selected, boolean archived) {
        NoteListItem item = null;
        if (activeMonth) {
            // Type 3 is used for encounters in the active month and type 4 for the others. An
            // archived encounter is shown expanded.
            item = new NoteListItem(3);
        } else {
            item = new NoteListItem(4);
        }
        item.setTitle(c.getDisplayAs());
        String label = PeopleApp.getAppContext().getString(R.string.timeline_met_at) + " " + StringUtils.formatTime(PeopleApp.getAppContext(), c.getCreated()).toUpperCase(Locale.US);
        item.setLabel(label);
        if (tags != null && !tags.isEmpty()) {
            item.setTags(tags);
        }
        item.setNoteId(c.getContactId());
        item.setSelected(selected);
        item.setExpanded(archived);
        // The source URL field carries the encounter's note text, which updateEncounterTitle sets.
        item.setSourceUrl(c.getNote());
        item.setNotes(images);
        return item;
    }

    /**
     * Builds this account's timeline items: month headers, day headers and encounters.
     * @return list of timeline items
     * @throws MediaStateException
     * @throws EntityFailureException
     */
    public static List getTimelineData() throws MediaStateException, EntityFailureException {
        List timelineItems = null;
        EncounterDao serviceClient = getHelloClient(getSession());
        List encounters = serviceClient.queryMosaicData();
        if (encounters != null && !encounters.isEmpty()) {
            timelineItems = new ArrayList();
            long lastMonth = -1;
            long lastTimestamp = -1;
            boolean activeMonth = false;
            Calendar cal = Calendar.getInstance();
            SimpleDateFormat dateFormatter = new SimpleDateFormat();
            Location lastLocation = new Location("");
            HashSet sequences = new HashSet();
            android.util.LongSparseArray sequenceCount = new android.util.LongSparseArray();
            android.util.LongSparseArray vill = new android.util.LongSparseArray();
            int j = encounters.size();
            for (int i = 0; i < j; i++) {
                Contact c1 = (Contact)encounters.get(i);
                long eventTime = c1.getCreated();
                cal.setTimeInMillis(eventTime);

                boolean selected = false;
                if (i > 0) {
                    // a gap of more than two hours or a different location starts a new day block
                    if ((lastTimestamp - eventTime) > (120L*60l*1000L) || snapLocationToEncounter(lastLocation, c1)) {
                        // When the time gap alone starts the block, the short-circuit skips the
                        // call above, so lastLocation is moved here. When the location test
                        // already moved it, this call measures 0 m against the new position and
                        // changes nothing.
                        snapLocationToEncounter(lastLocation, c1);
                        // A day header is built from the last encounter of the block that just
                        // ended and is appended after that block's items. Each block's header
                        // therefore follows its encounters in the list.
                        Contact c2 = (Contact)encounters.get(i - 1);
                        NoteListItem comment = createDayHeader(c2, dateFormatter, activeMonth);
                        timelineItems.add(comment);
                        // Sequence numbers are tracked per block. The same sequence in two
                        // different blocks yields two separate items.
                        sequences.clear();
                        // Marks the first encounter of a new block. It is cleared again if a month
                        // header is inserted before that encounter.
                        selected = true;
                        lastTimestamp = eventTime;
                    }
                } else {
                    // lastLocation starts at latitude 0, longitude 0. This call moves it onto the
                    // first encounter's point whenever that point is more than 3,000 m from 0,0.
                    snapLocationToEncounter(lastLocation, c1);
                    lastTimestamp = eventTime;
                }
                long sequence = c1.getSequenceNumber();
                // An encounter whose sequence number was already seen in this block adds no
                // timeline item. Only sequenceCount is updated before moving to the next
                // encounter. The lookup and the add below both box to Long, so the set compares by
                // value.
                if (sequences.contains(c1.getSequenceNumber())) {
                    sequenceCount.put(sequence, ((Integer)sequenceCount.get(sequence)).intValue() + 1);
                    continue;
                }
                sequences.add(sequence);
                long month = cal.get(Calendar.MONTH);
                // Only Calendar.MONTH is compared, not the year. Each change flips activeMonth, so
                // neighbouring month sections alternate between item types 1/3 and 2/4.
                if (month != lastMonth) {
                    if (!activeMonth) {
                        activeMonth = true;
                    } else {
                        activeMonth = false;
                    }
                    lastMonth = month;
                    // The formatter is shared with createDayHeader, which changes its pattern. The
                    // month pattern must be set again before every month header.
                    dateFormatter.applyLocalizedPattern("MMM yyyy");
                    // The very first header always uses type 0, whatever activeMonth is.
                    NoteListItem monthItem = createDateHeader(eventTime, dateFormatter, activeMonth, (i == 0 ? true : false));
                    timelineItems.add(monthItem);
                    selected = false;
                }
                List tags = null;
                if (c1.isArchived()) {
                    tags = getBusinessCardPicture(c1.getContactId());
                } else if (c1.hasProfilePictures()) {
                    tags = getProfilePictures(c1.getContactId(), true);
                }
                List notes = null;
                if (c1.hasAttachments()) {
                    notes = serviceClient.getPictures(c1.getContactId(), PeopleApp.getAppContext().getString(R.string.mime_image));
                }
                if (sequenceCount.indexOfKey(sequence) < 0) {
                    sequenceCount.put(sequence, 1);
                } else {
                    sequenceCount.put(sequence, ((Integer)sequenceCount.get(sequence)).intValue() + 1);
                }
                // The index stored just below is timelineItems.size() taken before the encounter
                // item is appended, so it is that item's own position. The indices stay valid
                // because the list is only ever appended to.
                if (vill.indexOfKey(sequence) < 0) {
                    vill.put(sequence, new ArrayList());
                }
                ((List)vill.get(sequence)).add(timelineItems.size());
                NoteListItem comment = createEncounterItem(c1, tags, notes, activeMonth, selected, c1.isArchived());
                timelineItems.add(comment);
            }

            // Closes the last block with its own day header, built from the final encounter.
            if (!timelineItems.isEmpty() && !encounters.isEmpty()) {
                Contact c2 = (Contact)encounters.get(encounters.size() - 1);
                NoteListItem comment = createDayHeader(c2, dateFormatter, activeMonth);
                timelineItems.add(comment);
                // This pass runs only after every encounter has been seen, because duplicates met
                // later in the list still change a sequence's count. Every item recorded for a
                // sequence then gets the same view mode.
                int s = sequenceCount.size();
                for (int k = 0; k < s; k++) {
                    int count = ((Integer)sequenceCount.valueAt(k)).intValue();
                    if (count > 0) {
                        List indices = (List)vill.get(sequenceCount.keyAt(k));
                        Iterator it = indices.iterator();
                        while (it.hasNext()) {
                            Integer index = (Integer)it.next();
                            NoteListItem noteListItem = (NoteListItem)timelineItems.get(index);
                            noteListItem.setViewMode(count);
                        }
                    }
                }
            }
        }
        return timelineItems;
    }

    @SneakyThrows
    public static List getMosaicData() {
        try {
            List searchResults = null;
            List encounters = getHelloClient(getSession()).queryMosaicData();
            // A null from the DAO returns null, while an empty list returns an empty result.
            if (encounters != null) {
            long start = SystemClock.uptimeMillis();
            String dataSize = " removeDuplicates  dataSize: " + encounters.size();
            // removeDuplicates edits the list returned by the DAO in place. The loop below sees
            // only the rows that remain.
            removeDuplicates(encounters);
            long end = SystemClock.uptimeMillis() - start;
            dataSize = " removeDuplicates finish time: " + end + " ms. dataSize: " + encounters.size();
            searchResults = new ArrayList();
            Context ctx = PeopleApp.getAppContext();
            String past = ctx.getString(R.string.mosaic_met_at);
            String future = ctx.getString(R.string.mosaic_met_on);
            for (Iterator it = encounters.iterator(); it.hasNext();) {
                Contact c = (Contact)it.next();
                // An encounter dated today gets the mosaic_met_at prefix. Any other date gets
                // mosaic_met_on, followed by the relative time span.
                String source = DateUtils.isToday(c.getCreated()) ? past : future;
                source = source + " " + DateUtils.getRelativeTimeSpanString(ctx, c.getCreated());
                Pair location = getLocationPair(c);
                // The location pair may hold NaN for a missing latitude or longitude. It is passed
                // on unchanged.
                NoteSearchResult sr = new NoteSearchResult(c.getContactId(), c.getSequenceNumber(), c.getDisplayAs(), c.getGivenName(), c.getFamilyName(), source, c.hasNote(), c.hasAttachments(), c.getFromEvent().booleanValue(), c.hasProfilePictures(), ((Double)location.first).doubleValue(), ((Double)location.second).doubleValue());
                sr.setTitle(c.getAddress());
                sr.setTimestamp(c.getCreated());
                if (c.isArchived()) {
                    // Archived encounters get forced type 9 and carry their business card
                    // pictures.
                    sr.setForcedType(9);
                    List pics = getBusinessCardPicture(c.getContactId());
                    sr.setPictures(pics);
                }
                searchResults.add(sr);
            }
        }
        return searchResults;
        } catch (Throwable t) {
            throw new Exception("Exception thrown while getting mosaic data.", t);
        }
    }

    public static List getNotebookList() {
        return getNotebookClient(getSession()).listAll();
    }

    @SneakyThrows
    public static ConnectPayload discoverPeople(String baseUrl, String shareKey, String inputText) {
        Location location = PeopleApp.getLocationSource().getLastLocation();
        // An exact 0,0 position counts as having no location, and no request is made.
        if (location == null || (location.getLatitude() == 0D &&
                location.getLongitude() == 0D)) {
            throw new Exception("helloConnectFindPeople :: location is null");
        }

        LoginInfo loginInfo = getSession();
        EvernoteSession session = SessionManager.getInstance().getSession(loginInfo);


        //get owner's data
        HelloContact profile = getOwnerProfile();
        List phones = null;
        List emails = null;
        List tweets = null;
        List attachments = null;
        String displayAs = null;
        String pictureUrl = null;
        AttributeList attributes = null;
        attributes = getProfileAttributes(profile.getContactId());
        if (attributes != null) {
            if (attributes.hasTypeZero()) {
                phones = attributes.getTypeZeroList();
            }
            if (attributes.hasTypeOne()) {
                emails = attributes.getTypeOneList();
            }
            if (attributes.hasTypeTwo()) {
                tweets = attributes.getTypeTwoList();
            }
            if (attributes.hasTypeSeven()) {
                AttachmentItem item = attributes.getTypeSeven();
                attachments = new ArrayList();
                attachments.add(item);
            }
            if (attributes.hasTypeFour()) {
                displayAs = attributes.getTypeFour().getValue();
            }
            if (attributes.hasTypeFive()) {
                pictureUrl = attributes.getTypeFive().getValue();
            }
        }

        // buildRequestJson takes (org, title), so "title" carries the organization here.
        String title = profile.getContactOrganization();
        String company = profile.getContactTitle();
        String headline = profile.getNickname();
        String profilePictureSize = "1";

        String encodeEndpointGlob = null;

        if (location != null) {
            // The body is form-style key=value pairs. The auth token and code are URL-encoded. The body
            // ends with "message=", and the request JSON is appended to it as is.
            encodeEndpointGlob = "auth="
                    + URLEncoder.encode(session.getAuthToken(), "UTF-8") + "&"
                    + "code=" + URLEncoder.encode(inputText, "UTF-8")
                    + "&" + "longitude=" + location.getLongitude() + "&"
                    + "latitude=" + location.getLatitude() + "&"
                    + "message=";
        }

        String imageUrl = null;
        String base64String = null;

        // handle image urls or image itself
        if (!BootstrapHelper.isEvernoteChina()) {

            List list = profile.getAvatars();
            if (list != null && list.size() > 0) {
                String guid = null;
                String bodyHash = null;
                Iterator it = list.iterator();
                while (it.hasNext()) {
                    Resource cr = (Resource) it.next();
                    if (!ContactParser.isAvatar(cr)) {
                        continue;
                    }
                    guid = cr.getGuid();
                    bodyHash = ByteCodec.toHex(cr.getData().getBodyHash());
                    break;
                }

                String shareKey2 = profile.getShareKey();
                // The path is built from the service host, the user's shard id, the profile's own
                // share key, the shareKey argument, and the guid and body hash of the first
                // resource that ContactParser.isAvatar accepts.
                imageUrl = String.format("%s/shard/%s/sh/%s/%s/res/%s/%s",
                        loginInfo.getServiceHost(),
                        session.getUser().getShardId(), shareKey2, shareKey,
                        guid, bodyHash);
            }

        } else {

            //determine image size
            int byteLimit = 8192;
            String requestJson = HelloConnectJson.buildRequestJson(profile.getGivenName(),
                    profile.getFamilyName(),
                    profile.getPhoneticGivenName(),
                    profile.getPhoneticFamilyName(),
                    phones, emails, tweets, attachments, title, company,
                    headline, null, profilePictureSize, displayAs, pictureUrl);

            byte[] byteString = (encodeEndpointGlob + requestJson).getBytes();
            byteLimit -= byteString.length;

            //download profile picture
            List urls = getHelloClient(loginInfo).getHeadshotPaths(profile.getContactId(), false);
            if (urls != null && !urls.isEmpty()) {

                Bitmap bitMap = BitmapFactory.decodeFile((String)urls.get(0));
                // The first picture is scaled to 150x150. The full-size bitmap is recycled
                // straight away, and the scaled one is recycled once compressed.
                Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitMap, 150, 150, true);
                bitMap.recycle();
                base64String = BitmapUtils.compressToUrlEncoded(scaledBitmap, Bitmap.CompressFormat.JPEG, 100, byteLimit);
                //do not forget to remove bitmaps when they are not needed anymore.
                scaledBitmap.recycle();
            }
        }

        String endpointGlob = encodeEndpointGlob
                + HelloConnectJson.buildRequestJson(profile.getGivenName(),
                profile.getFamilyName(),
                profile.getPhoneticGivenName(),
                profile.getPhoneticFamilyName(),
                phones, emails, tweets, attachments, title, company,
                headline, imageUrl, base64String, displayAs, pictureUrl);

        if (TextUtils.isEmpty(baseUrl)) {
            // The connect server is a setting; by default it is the service host.
            URL baseServerUrl = new URL(System.getProperty("hello.connect.url", loginInfo.getServiceHost()));
            baseUrl = new URL(baseServerUrl, "DiscoverEncountersServlet").toString();
        } else {
            URL baseServerUrl = new URL(baseUrl);
            baseUrl = new URL(baseServerUrl, "DiscoverEncountersServlet").toString();
        }
        String url = baseUrl;
        String data = endpointGlob;

        String.format("url: '%s'; data: '%s'", url, data);

        String connectResultString = null;
        URL connectUrl = new URL(url);
        HttpURLConnection connection = (HttpURLConnection) connectUrl
                .openConnection();
        try {
            connection.setRequestProperty("Accept-Charset", "UTF-8");

            // With setDoOutput(true), HttpURLConnection sends the request as a POST.
            connection.setDoOutput(true);
            OutputStream os = connection.getOutputStream();
            BufferedWriter writer = new BufferedWriter(
                    new OutputStreamWriter(os), 8 * 1024);

            writer.write(data);
            // The writer must be closed before getInputStream, so the whole body is flushed before
            // the response is read.
            writer.close();

            InputStream is = connection.getInputStream();
            BufferedReader reader = new BufferedReader(
                    new InputStreamReader(is), 8 * 1024);
            // Only the first line of the response is read and parsed.
            connectResultString = reader.readLine();
            reader.close();

        } catch (Exception ex) {
            Log.e(logTag,
                    "failed to connect to DiscoverEncounters server: "
                            + ex);
            // Failures are logged and then rethrown. The connection is disconnected either way.
            throw ex;
        } finally {
            connection.disconnect();
        }

        return HelloConnectJson.parseResponse(connectResultString);
    }

    public static String getSharedSetting(String key) {
        LoginInfo loginInfo = getSession();
        SessionManager sessionManager = SessionManager.getInstance();
        EvernoteSession session = sessionManager.getSession(loginInfo);
        NoteStoreClient noteStoreClient = session.getNoteStore();
        String oneViewId = noteStoreClient.getNoteContent(key);
        return oneViewId;
    }

    public static void setSharedSetting(String key) {
        LoginInfo loginInfo = getSession();
        SessionManager sessionManager = SessionManager.getInstance();
        EvernoteSession session = sessionManager.getSession(loginInfo);
        NoteStoreClient noteStoreClient = session.getNoteStore();
        noteStoreClient.deleteNote(key);
    }

    public static User getSyncState() {
        LoginInfo loginInfo = getSession();
        EvernoteSession session = SessionManager.getInstance().getSession(loginInfo);
        return session.getUser();
    }

    public static void syncLocal() {
        syncAccount(getSession(), false);
    }

    public static void forceSync() {
        syncAccount(getSession(), true);
    }

    @SneakyThrows
    public static void emailNote(List toRecipients, List ccRecipients, String message, Note note) {
        LoginInfo loginInfo = getSession();
        NoteStoreClient noteStoreClient = SessionManager.getInstance().getSession(loginInfo).getNoteStore();
        try {
            noteStoreClient.saveNoteContent(toRecipients, ccRecipients, message, note);
        } catch (Exception e) {
            // Send failures are logged and rethrown. The session is refreshed whether or not the send
            // succeeded.
            Log.e(logTag, "emailNote() throws exception:" + e);
            throw e;
        } finally {
            noteStoreClient.refreshSession();
        }
    }

    /**
     * Returns helper class for accessing the java.sql database
     * @param loginInfo specific to an account
     * @return helper class
     */
    private static AttributeStore getHelloSession(LoginInfo loginInfo) {
        // Any failure, or a DAO that is not an EncounterDatabase, yields null. A null here
        // surfaces as a NullPointerException inside the caller's try and is wrapped there.
        AttributeStore table = null;
        try {
            BaseDataSource dao = AccountDaoFactory.createDao(loginInfo);
            if (dao instanceof EncounterDatabase) {
                table =((EncounterDatabase) dao).getAttributeTable();
            }
        } catch (Throwable t) {
            //do nothing
        }
        return table;
    }

    /**
     * Returns helper class for accessing the java.sql database
     * @param loginInfo specific to an account
     * @return helper class
     */
    private static EncounterDao getHelloClient(LoginInfo loginInfo) {
        // Returns null on any failure or when the DAO is not an EncounterDatabase. Callers do not
        // check for null, so it is reported through their wrapped exception.
        EncounterDao service = null;
        try {
            BaseDataSource dao = AccountDaoFactory.createDao(loginInfo);
            if (dao instanceof EncounterDatabase) {
                service = ((EncounterDatabase) dao).getNoteResourceDao();
            }
        } catch (Throwable t) {
            //do nothing
        }
        return service;
    }


    private static NotebookDao getNotebookClient(LoginInfo loginInfo) {
        NotebookDao ndao = null;
        try {
            // A failed lookup or cast returns null instead of throwing.
            ndao = (NotebookDao) AccountDaoFactory.createDao(loginInfo).getNotebookDao();
        } catch (Throwable t) {
            //do nothing
        }
        return ndao;
    }

    private static PlaceStore getPlaceStore(LoginInfo loginInfo) {
        PlaceStore store = null;
        try {
            BaseDataSource dao = AccountDaoFactory.createDao(loginInfo);
            if (dao instanceof EncounterDatabase) {
                // The place store comes from ensureInitialized, so the database is prepared before
                // places are read or written.
                store = ((EncounterDatabase) dao).ensureInitialized();
            }
        } catch (Throwable t) {
            //do nothing
        }
        return store;
    }

    private static EncounterSearch getPeopleClient(LoginInfo loginInfo) {
        EncounterSearch store = null;
        try {
            BaseDataSource dao = AccountDaoFactory.createDao(loginInfo);
            if (dao instanceof EncounterDatabase) {
                store = ((EncounterDatabase) dao).getGroupTable();
            }
        } catch (Throwable t) {
            //do nothing
        }
        return store;
    }


    /**
     * Called after local writes, so changes are pushed to the server. forceSync is true only from
     * forceSync().
     */
    private static void syncAccount(LoginInfo loginInfo, boolean forceSync) {
        if (forceSync) {
            EvernoteSession session = null;
            try {
                session = SessionManager.getInstance().getSession(loginInfo);
            } catch (Exception e) {
                //do nothing
            }
            // On a forced sync with a session still waiting for its second factor, the notifier
            // shows the authentication screen and no sync service is started.
            if (session != null && session.isAuthenticated()) {
                SyncStatusNotifier ssn = (SyncStatusNotifier)SyncService.getSyncState();
                ssn.showAuthentication(loginInfo);
                return;
            }
        }

        Context ctx = PeopleApp.getAppContext();
        // Tablets never start the sync service. Elsewhere the service starts when the sync is
        // forced, when Wi-Fi-only sync is off, or when PeopleApp.isInPhone() is false. Otherwise
        // only notifications are enabled.
        if (!PeopleApp.isInTablet() && (forceSync || !SettingsStore
                .isWifiSyncOnly(ctx) || !PeopleApp.isInPhone())) {
            Intent syncIntent = new Intent(ctx, HelloSyncService.class);
            syncIntent.setAction(Intent.ACTION_SYNC);
            // The username and service host tell the service which account to sync.
            syncIntent.putExtra("com.evernote.extra.sync_primary", true);
            syncIntent.putExtra("com.evernote.extra.username", loginInfo.getUsername());
            syncIntent.putExtra("com.evernote.extra.service_host", loginInfo.getServiceHost());
            ctx.startService(syncIntent);
        } else {
            PeopleApp.setNotificationsEnabled(true);
        }
    }

    /**
     * Remove duplicate event sequences
     */
    private static void removeDuplicates(List rows) {
        Calendar cal = Calendar.getInstance();
        for (int i = 0; i < rows.size(); i++) {
            Contact e = (Contact)rows.get(i);
            // Archived rows are never used as a base for comparison and are never removed.
            if (e.isArchived()) {
                continue;
            }
            long eventTime = e.getCreated();
            cal.setTimeInMillis(eventTime);
            long month = cal.get(Calendar.MONTH);
            Pair latlng = getLocationPair(e);
            Double lat1 = (Double)latlng.first;
            Double lng1 = (Double)latlng.second;
            long sequence = e.getSequenceNumber();
            int j = i + 1;
            while (j < rows.size()) {
                Contact e2 = (Contact)rows.get(j);
                if (e2.isArchived()) {
                    j++;
                } else {
                    long eventTime2 = e2.getCreated();
                    cal.setTimeInMillis(eventTime2);
                    long month2 = cal.get(Calendar.MONTH);
                    Pair latlng2 = getLocationPair(e2);
                    Double lat2 = (Double)latlng2.first;
                    Double lng2 = (Double)latlng2.second;
                    long sequence2 = e2.getSequenceNumber();
                    boolean noLatLng = false;
                    if (lat1.isNaN() || lng1.isNaN() || lat2.isNaN() || lng2.isNaN()) {
                        noLatLng = true;
                    }
                    if (month == month2) {
                        // A later row is dropped only if all of these hold: same non-negative
                        // sequence, same month, at most 7,200,000 ms (two hours) apart, and within
                        // 3,000 m. A NaN in lat1, lng1, lat2 or lng2 skips the distance test. Rows with
                        // a negative sequence are never removed.
                        if (sequence >= 0 && sequence == sequence2 && (eventTime - eventTime2) <= 120*60*1000 &&
                                (noLatLng || AppUtils.distanceMeters(lat1.doubleValue(), lng1.doubleValue(), lat2.doubleValue(), lng2.doubleValue()) <= 3000)) {
                            // j is not advanced after a removal, because the next row shifts into
                            // index j.
                            rows.remove(j);
                        } else {
                            j++;
                        }
                    } else {
                        // The scan stops at the first non-archived row of another month, so the
                        // list is expected to be grouped by month.
                        break;
                    }
                }
            }
        }
    }

    private static Pair getLocationPair(Contact c) {
        // A missing latitude or longitude becomes NaN on its own. removeDuplicates and the mosaic
        // results depend on that marker.
        double latitude = Double.NaN;
        double longitude = Double.NaN;
        if (c.hasAttributes()) {
            if (c.getAttributes().hasLatitude()) {
                latitude = c.getAttributes().getLatitude();
            }
            if (c.getAttributes().hasLongitude()) {
                longitude = c.getAttributes().getLongitude();
            }
        }
       return new Pair(Double.valueOf(latitude), Double.valueOf(longitude));
    }
}
