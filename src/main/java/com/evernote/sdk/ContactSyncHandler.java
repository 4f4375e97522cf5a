/*
 * Queues calls to EncounterService on background handlers and returns their outcomes through a
 * single callback Handler. Request methods pack their arguments into a ValueHolder and post it
 * under a command code, either to the shared workerHandler or to a ReplyHandler cached per code in
 * handlerCache. In the ValueHolder, kind is the reply code, first is an opaque object echoed back
 * as Result.error, and second to sixth are the payload. dispatchMessage maps each command code to
 * one handle method; that method unpacks the slots, calls EncounterService, and wraps the return
 * value or the caught exception in a Result with status 0 or 1. postResult sends that Result to
 * callbackHandler under the request's kind and skips kind -1, so requests built with -1 report
 * nothing. After release(), worker requests are dropped and no further results are delivered.
 */
package com.evernote.sdk;

import android.app.AlarmManager;
import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.evernote.api.type.Note;
import com.evernote.client.dao.EntityFailureException;
import com.evernote.hello.PeopleApp;
import com.evernote.hello.R;
import com.evernote.hello.card.EmailTemplateBuilder;
import com.evernote.hello.contact.Contact;
import com.evernote.hello.contact.HelloContact;
import com.evernote.hello.contact.Place;
import com.evernote.hello.location.AddressLookup;
import com.evernote.hello.location.GeocodeException;
import com.evernote.hello.util.NameOrder;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Runs data requests on worker handlers and posts each result to the callback handler.
 * Most requests share one worker; some get their own numbered worker.
 */
public class ContactSyncHandler {

    /**
     * Log tag built from the simple class name; used by the warning and error logs in the handlers
     * below.
     */
    private static final String tag = ContactSyncHandler.class.getSimpleName();
    
    /**
     * Volatile because release() clears it from the caller's thread while postResult reads it on
     * whichever looper runs the handler. It stays null when the constructor receives null, and
     * then no result is ever posted.
     */
    private volatile Handler callbackHandler = null;
    /**
     * Shared queue for every command sent through sendToWorker, built with this instance and
     * LooperPool.getLooper(). release() sets it to null, after which sendToWorker drops every
     * request.
     */
    private Handler workerHandler = new RequestHandler(this, LooperPool.getLooper());
    /**
     * Holds one ReplyHandler per result id, each on LooperPool.getNumberedLooper(id).
     * sendToResultHandler creates each entry lazily and reuses it for later requests with the same
     * id. release() does not touch this map.
     */
    private Map<Integer, Handler> handlerCache = new ConcurrentHashMap<Integer, Handler>();
    
    
    /**
     * A null callbackHandler is accepted but leaves the field null, so postResult discards every
     * result while the requests still run.
     */
    public ContactSyncHandler(Handler callbackHandler) { 
        if (callbackHandler != null ) {
            this.callbackHandler = callbackHandler;
        }
    }

    /**
     * removeCallbacksAndMessages(null) clears every pending worker message, and then both handlers
     * are nulled; the null check makes a second call a no-op. Reply handlers in handlerCache keep
     * working through their queues, but what they finish is not posted because callbackHandler is
     * now null.
     */
    public final void release() {
        if (workerHandler != null) {
            workerHandler.removeCallbacksAndMessages(null);
            workerHandler = null;
            callbackHandler = null;
        }
    }
    
    /**
     * Command 1020 runs on the numbered reply handler for 1020. dispatchMessage routes it to
     * handleUpdateName, which calls EncounterService.getAttachments(encounterId, displayName) and
     * posts the result under kind 201.
     */
    public final void requestSetContactTitle(long encounterId, String displayName) {
        ValueHolder msg = newRequest(201, null);
        msg.second = encounterId;
        msg.third = displayName;
        sendToResultHandler(1020, msg, 1020);
    }
    
    /**
     * Command 1023 reaches handleSetFlagByValue, which calls
     * EncounterService.setAddressBookLinked(encounterId, true). Kind -1 means postResult sends
     * nothing, so neither success nor failure reaches the callback.
     */
    public final void requestFlagContact(long encounterId) {
        ValueHolder msg = newRequest(-1, null);
        msg.second = encounterId;
        msg.third = true;
        sendToWorker(1023, msg);
    }
    
    /**
     * Command 1010 reaches handleEncounterDelta, which calls
     * EncounterService.getEncountersRelatedByTime. remindTimestamp is the first argument and
     * AlarmManager.INTERVAL_DAY, one day in milliseconds, is the second. errorObj comes back as
     * Result.error under the given kind.
     */
    public final void requestEncounterReminder(int kind, long remindTimestamp, Object errorObj) {
        ValueHolder remindMsg = newRequest(kind, errorObj);
        remindMsg.second = remindTimestamp;
        remindMsg.third = AlarmManager.INTERVAL_DAY;
        sendToResultHandler(1010, remindMsg, 1010);
    }
    
    /**
     * Command 1040 reaches handleFinishSync, which runs EncounterService.syncAllToAddressBook. It
     * posts a Result with status 0, or the exception with status 1, under key.
     */
    public final void requestAddressBookSync(int key) {
        sendToWorker(1040, newRequest(key, null));
    }
    
    /**
     * Command 1043 reaches handleSyncWithOptions, which reorders the slots into
     * EncounterService.syncToAddressBook(encounterId, password, force_on, use_cache). The password
     * moves from the fifth slot to the second argument.
     */
    public final void syncToAddressBook(int key, long encounterId, String password, boolean force_on, boolean use_cache) {
        ValueHolder sync_msg = newRequest(key, null);
        sync_msg.second = encounterId;
        sync_msg.third = force_on;
        sync_msg.fourth = use_cache;
        sync_msg.fifth = password;
        sendToWorker(1043, sync_msg);
    }

    /**
     * Command 1024 runs handleSyncStart, which calls EncounterService.syncLocal(). With kind -1,
     * no result is posted for it.
     */
    public final void requestAccountInfo() {
        sendToWorker(1024, newRequest(-1, null));
    }
    
    /**
     * Command 1044 reaches handleGetAccountInfo, which posts EncounterService.getAllEncounterIds()
     * under kind 710. key is only echoed back as Result.error.
     */
    public final void requestCachedProfile(Object key) {
        sendToWorker(1044, newRequest(710, key));
    }
    
    /**
     * Command 1022 reaches handleLoadOwnerOrFetch, which refreshes the owner profile from the
     * server and then reads it locally. The profile is posted under kind 1003, the same kind
     * requestSuggestedContacts uses.
     */
    public final void requestSyncAll() {
        sendToWorker(1022, newRequest(1003, null));
    }
    
    /**
     * Command 1034 reaches handleSetEncounterPair, which calls
     * EncounterService.updateEncounterDate(encounterId1, encounterId2), so the second id arrives
     * as that handler's score value. The outcome is posted under kind 107.
     */
    public final void requestMergeContacts(long encounterId1, long encounterId2) {
        ValueHolder merge_msg = newRequest(107, null);
        merge_msg.second = encounterId1;
        merge_msg.third = encounterId2;
        sendToWorker(1034, merge_msg);
    }
    
    /**
     * Command 1033 runs handleGetAllPhotos, which posts EncounterService.getDefaultNotebook()
     * under kind 708. requestContactByEmail also replies under kind 708, so the callback can tell
     * the two apart only by the data.
     */
    public final void requestContactList() {
        sendToWorker(1033, newRequest(708, null));
    }
    
    /**
     * Command 1032 runs handleGetTitle, which posts EncounterService.getNotebookByGuid(guid) under
     * kind 708.
     */
    public final void requestContactByEmail(String guid) {
        ValueHolder find_msg = newRequest(708, null);
        find_msg.second = guid;
        sendToWorker(1032, find_msg);
    }

    /**
     * Command 1031 runs handleSetTitle, which calls
     * EncounterService.updateEncounterTitle(encounterId, key). Kind -1 keeps the outcome silent.
     */
    public final void requestUpdateContactName(long encounterId, String key) {
        ValueHolder names_msg = newRequest(-1, null);
        names_msg.second = encounterId;
        names_msg.third = key;
        sendToWorker(1031, names_msg);
    }
    
    /**
     * Command 1029 runs handleUpdateLocation. latitude and longitude are boxed to Double here and
     * unboxed there with Double casts, so the slot order (fifth latitude, sixth longitude) must
     * match on both sides. Kind -1 means geocoding or storage failures are never reported.
     */
    public final void requestUpdateContactLocation(long encounterId, String key, String fields, double latitude, double longitude) {
        ValueHolder names_msg = newRequest(-1, null);
        names_msg.second = encounterId;
        names_msg.third = key;
        names_msg.fourth = fields;
        names_msg.fifth = latitude;
        names_msg.sixth = longitude;
        sendToWorker(1029, names_msg);
    }
    
    /**
     * Command 1026 runs handleAddEncounterWithRange, which requests
     * EncounterService.getThumbnails(encounterId, 100, 150), that is offset 100 and count 150. It
     * posts the result under kind 104 with key as Result.error.
     */
    public final void requestSaveContactPhoto(long encounterId, Object key) {
        ValueHolder names_msg = newRequest(104, key);
        names_msg.second = encounterId;
        names_msg.third = 100;
        names_msg.fourth = 150;
        sendToWorker(1026, names_msg);
    }
    
    /**
     * Command 1025 runs on the numbered reply handler for 1025. handleGetStatus posts
     * EncounterService.getSyncState() under resultKey.
     */
    public final void requestDeleteContact(int resultKey) {
        ValueHolder delete_msg = newRequest(resultKey, null);
        sendToResultHandler(1025, delete_msg, 1025);
    }
    
    /**
     * Command 1018 runs handleSetPhoto, which calls EncounterService.deleteEncounter(contact,
     * names) and posts the status under key. names is unboxed by a Boolean cast before that
     * handler's try block, so a null names throws NullPointerException on the worker and no Result
     * is posted.
     */
    public final void requestUpdateContactField(int key, Contact contact, Boolean names) {
        ValueHolder data_msg = newRequest(key, null);
        data_msg.second = contact;
        data_msg.third = names;
        sendToWorker(1018, data_msg);
    }
    
    /**
     * Command 1017 runs handleGetFlag, which posts
     * EncounterService.getProfilePictures(encounterId, true) under kind 3 with key as
     * Result.error.
     */
    public final void requestStoreContactImage(long encounterId, Object key) {
        ValueHolder store_msg = newRequest(3, key);
        store_msg.second = encounterId;
        store_msg.third = true;
        sendToWorker(1017, store_msg);
    }
    
    /**
     * Command 1016 runs handleSetFlag, which calls
     * EncounterService.deleteProfilePictures(encounterId, true). Kind -1 means nothing is posted.
     */
    public final void requestUnflagContact(long encounterId) {
        ValueHolder flag_msg = newRequest(-1, null);
        flag_msg.second = encounterId;
        flag_msg.third = true;
        sendToWorker(1016, flag_msg);
    }
    
    /**
     * Command 1035 runs handleSyncStop, which calls EncounterService.forceSync(). Kind -1 keeps it
     * silent.
     */
    public final void requestSyncStatus() {
        sendToWorker(1035, newRequest(-1, null));
    }
    
    /**
     * Command 1014 returns EncounterService.findEncountersByPhone(firstName) under kind 1.
     */
    public final void requestSearchContacts(String firstName, Object key) {
        // key rides in the first slot and returns as Result.error, so the callback can match the
        // reply to this search.
        ValueHolder search_msg = newRequest(1, key);
        search_msg.second = firstName;
        sendToWorker(1014, search_msg);
    }
    
    /**
     * Command 1015 returns EncounterService.findEncountersByEmail(encounterId) under kind 2.
     */
    public final void requestFindContacts(String encounterId, Object key) {
        ValueHolder find_msg = newRequest(2, key);
        find_msg.second = encounterId;
        sendToWorker(1015, find_msg);
    }
    
    /**
     * Command 1013 runs handleDeleteContact, which calls EncounterService.addPlace(place). Kind -1
     * means nothing is posted.
     */
    public final void requestSaveContact(Place place) {
        ValueHolder save_msg = newRequest(-1, null);
        save_msg.second = place;
        sendToWorker(1013, save_msg);
    }
    
    /**
     * Command 1045 runs handleGetRecentlyAddedPeople, which posts
     * EncounterService.getRecentlyAddedPeople() under kind 1003, the same kind requestSyncAll
     * uses.
     */
    public final void requestSuggestedContacts() {
        sendToWorker(1045, newRequest(1003, null));
    }

    /**
     * Command 1027 runs on the numbered reply handler for 1027. handleGetPhoto posts
     * EncounterService.getTopEncounter(encounterId) under kind 96.
     */
    public final void requestPhotoForEncounter(long encounterId) {
        ValueHolder data_msg = newRequest(96, null);
        data_msg.second = encounterId;
        sendToResultHandler(1027, data_msg, 1027);
    }
    
    /**
     * Command 1028 runs on the numbered reply handler for 1028. handleGetThumbnail posts
     * EncounterService.getRelatedEncounters(encounterId) under kind 98.
     */
    public final void requestThumbnailForEncounter(long encounterId) {
        ValueHolder data_msg = newRequest(98, null);
        data_msg.second = encounterId;
        sendToResultHandler(1028, data_msg, 1028);
    }

    /**
     * Command 1038 runs on the numbered reply handler for 1038. handleGetContactPaths posts
     * EncounterService.getSharedSetting(uri) under kind 1004, so uri serves as the setting key.
     */
    public final void requestSetContactTag(String uri) {
        ValueHolder data_msg = newRequest(1004, null);
        data_msg.second = uri;
        sendToResultHandler(1038, data_msg, 1038);
    }
    
    /**
     * Command 1037 runs handleSendMessage, which calls EncounterService.discoverPeople(guid,
     * firstName, lastName), taking guid from the fourth slot and the names from the second and
     * third. The result is posted under kind 1001 with fields as Result.error.
     */
    public final void requestSendEmail(String guid, String firstName, String lastName, Object fields) {
        ValueHolder save_msg = newRequest(1001, fields);
        save_msg.second = firstName;
        save_msg.third = lastName;
        save_msg.fourth = guid;
        sendToWorker(1037, save_msg);
    }
    
    /**
     * Command 1004 runs handleLoadOwnerProfile. The kind is chosen by the caller, and handler only
     * fills the first slot and comes back as Result.error; the reply is still delivered through
     * callbackHandler.
     */
    public final void requestCustomCommand(int kind, Object handler) {
        ValueHolder entity_msg = newRequest(kind, handler);
        sendToWorker(1004, entity_msg);
    }
    
    /**
     * Command 1036 runs handleNearbyContacts with a fixed range of 500 passed to
     * EncounterService.getNearbyPlaces. The places are posted under kind 901, which
     * requestAllPlaces also uses.
     */
    public final void requestContactsNearLocation(Location location) {
        ValueHolder gmsg = newRequest(901, null);
        gmsg.second = location;
        gmsg.third = 500;
        sendToWorker(1036, gmsg);
    }

    /**
     * Command 1002 runs on the numbered reply handler for 1002. handleSyncContacts chooses
     * timeline or mosaic data from SettingsStore and posts it under kind 1000.
     */
    public final void requestFetchContacts() {
        sendToResultHandler(1002, newRequest(1000, null), 1002);
    }
    
    /**
     * Command 1012 runs handleGetBusinessCards, which posts EncounterService.getAllPlaces() under
     * kind 901.
     */
    public final void requestAllPlaces() {
        sendToWorker(1012, newRequest(901, null));
    }
    
    /**
     * The profile load and template rendering run on the calling thread, before anything is
     * queued. If loadOwnerProfileWithAvatar throws or returns null, nothing is sent, and because
     * the kind is -1 the caller gets no signal in either case.
     */
    public final void requestThankYouEmail(List dest) {
        ValueHolder msg = newRequest(-1, null);
        Context content = PeopleApp.getAppContext();
        // The subject comes from the thank_you_email_subject resource and is placed in the fourth
        // slot.
        String template = content.getString(R.string.thank_you_email_subject);

        HelloContact ownerProfile = null;
        // Any exception here is swallowed and leaves ownerProfile null, which skips the send
        // below.
        try {
            ownerProfile = EncounterService.loadOwnerProfileWithAvatar();
        } catch (Exception e) {}

        if (ownerProfile != null) {
            String displayName = describeContact(ownerProfile, content);
            // If rendering throws, the profile keeps its previous content and the email is still
            // queued.
            try {
                ownerProfile.setContent(EmailTemplateBuilder.render(ownerProfile, displayName));
            } catch (Exception e) {}
    
            msg.second = dest;
            // The third slot is the image list for EncounterService.emailNote; handleSendEmail
            // passes this null through as is.
            msg.third = null;
            msg.fourth = template;
            // handleSendEmail casts this slot to Note before its try block, so the object placed
            // here must be a Note at runtime or the worker throws ClassCastException.
            msg.fifth = ownerProfile;
                
            sendToWorker(1030, msg);
        }
    }
    
    /**
     * Uses the display name when it is non-empty. Otherwise it joins the given and
     * family names. There is no separator when NameOrder puts the family name first: given "Ana"
     * and family "Li" give "LiAna" or "Ana Li". Falls back to the hello_profile string when the
     * result is empty.
     */
    private static String describeContact(Contact recipient, Context context) {
        String dst = recipient.getDisplayAs();
        if (TextUtils.isEmpty(dst)) {
            // The contact's language is handed to NameOrder.isFamilyNameFirst to choose the order
            // of the name parts.
            String order = recipient.getLanguage();
            String givenName = recipient.getGivenName();
            // Null or empty parts become "", so the concatenation below never contains the text
            // null.
            if (TextUtils.isEmpty(givenName)) {
                givenName = "";
            }
            
            String familyName = recipient.getFamilyName();
            if (TextUtils.isEmpty(familyName)) {
                familyName = "";
            }
    
            boolean nameFirst = NameOrder.isFamilyNameFirst(order);
            // trim removes a stray space when one part is empty. For example, given "" and family
            // "Li" in given-first order give " Li", then "Li"; with both parts empty the result is
            // "" and the fallback below applies.
            dst = (nameFirst ? (familyName + givenName) : (givenName + " " + familyName)).trim();
        }
    
        if (TextUtils.isEmpty(dst)) {
            dst = context.getString(R.string.hello_profile);
        }
    
        return dst;
    }
    
    /**
     * Command 1021 runs handleRemoveContact, which calls
     * EncounterService.deleteAttachment(encounterId). Kind -1 keeps it silent.
     */
    public final void requestDeleteEncounter(long encounterId) {
        ValueHolder delete_msg = newRequest(-1, null);
        delete_msg.second = encounterId;
        sendToWorker(1021, delete_msg);
    }
    
    /**
     * Command 1006 runs on the numbered reply handler for 1006. handleGetEncounter posts
     * EncounterService.getProfileAttributes(order) under the given kind, with errorObj as
     * Result.error.
     */
    public final void requestAddEncounter(int kind, long order, Object errorObj) {
        ValueHolder delta_msg = newRequest(kind, errorObj);
        delta_msg.second = order;
        sendToResultHandler(1006, delta_msg, 1006);
    }

    /**
     * Command 1003 runs handleFetchProfile, which posts EncounterService.getNotebookList() under
     * kind 1001. requestBusinessCardPaths and requestSendEmail also reply under kind 1001.
     */
    public final void requestFetchProfile() {
        sendToWorker(1003, newRequest(1001, null));
    }  
    
    /**
     * Command 1019 runs handleUpdateDetails, which posts
     * EncounterService.addAttachment(encounterId, guid, lat) under kind 200.
     */
    public final void requestAddAttachment(long encounterId, String guid, String lat) {
        ValueHolder attach_msg = newRequest(200, null);
        attach_msg.second = encounterId;
        attach_msg.third = guid;
        attach_msg.fourth = lat;
        sendToWorker(1019, attach_msg);
    }
    
    /**
     * Command 1042 runs handleGetBusinessCardsPaths, which posts
     * EncounterService.getBusinessCardPicture(encounterId) under kind 1001 and also logs any
     * failure together with the id.
     */
    public final void requestBusinessCardPaths(long encounterId) {
        ValueHolder path_msg = newRequest(1001, null);
        path_msg.second = encounterId;
        sendToWorker(1042, path_msg);
    }
    
    /**
     * The handlers below share one shape. Each casts msg.obj back to ValueHolder, seeds a Result
     * with newResult, calls EncounterService inside a try block, and on any Exception stores the
     * exception as data with status 1 before postResult. The slot casts sit outside the try, so a
     * slot of the wrong type throws on the handler's looper instead of being posted.
     */
    private void handleSyncContacts(Message msg) {
        ValueHolder resultAnswer = (ValueHolder)msg.obj;
        Result result = newResult(resultAnswer);
        try {
            // The setting is read on every request, so changing it takes effect on the next fetch.
            if (SettingsStore.isUseTimeline()) {
                result.data = EncounterService.getTimelineData();
            } else {
                result.data = EncounterService.getMosaicData();
            }
        } catch (Exception ex) {
            result.data = ex;
            result.status = 1;
        }
        // postResult uses the kind stored in the request, not msg.what, so the callback sees the
        // reply code chosen by the request method.
        postResult(resultAnswer.kind, result);
    }
    
    private void handleFetchProfile(Message msg) {
        ValueHolder resultAnswer = (ValueHolder)msg.obj;
        Result result = newResult(resultAnswer);
        try {
            result.data = EncounterService.getNotebookList();
        } catch (Exception ex) {
            result.data = ex;
            result.status = 1;
        }
        postResult(resultAnswer.kind, result);
    } 
    
    private void handleLoadCredentials(Message msg) {
        ValueHolder loadAnswer = (ValueHolder)msg.obj;
        // Expects the email in the second slot and the password in the third, both as String.
        String email = (String)loadAnswer.second;
        String password = (String)loadAnswer.third;
        Result result = newResult(loadAnswer);
        try {
            result.data = EncounterService.findLoginSession(email, password);
        } catch (Exception ex) {
            result.data = ex;
            result.status = 1;
        }
        postResult(loadAnswer.kind, result);
    } 

    /**
     * Get owner profile (if any)
     */
    private void handleLoadOwnerProfile(Message msg) {
        ValueHolder resultAnswer = (ValueHolder)msg.obj;
        Result result = newResult(resultAnswer);
        try {
            result.data = EncounterService.getOwnerProfile();
        } catch (Exception ex) {
            result.data = ex;
            result.status = 1;
        }
        postResult(resultAnswer.kind, result);
    }

    private void handleSaveContact(Message msg) {
        ValueHolder profileValue = (ValueHolder)msg.obj;
        Result result = newResult(profileValue);
        // The second slot must hold a HelloContact; the return value of createOwnerProfile becomes
        // the result data.
        HelloContact profile = (HelloContact)profileValue.second;
        try {
            result.data = EncounterService.createOwnerProfile(profile);
        } catch (Exception ex) {
            result.data = ex;
            result.status = 1;
        }
        postResult(profileValue.kind, result);
    }
    
    private void handleGetEncounter(Message msg) {
        ValueHolder profilesData = (ValueHolder)msg.obj;
        Result result = newResult(profilesData);
        // The Long cast needs a non-null boxed long in the second slot; requestAddEncounter stores
        // its order argument there.
        long id = (Long)profilesData.second;
        try {
            result.data = EncounterService.getProfileAttributes(id);
        } catch (Exception ex) {
            result.data = ex;
            result.status = 1;
        }
        postResult(profilesData.kind, result);
    }
  
    /**
     * Load encounter data (if any)
     */
    private void handleGetEncounterByLong(Message msg) {
        ValueHolder resultAnswer = (ValueHolder)msg.obj;
        Result result = newResult(resultAnswer);
        long id = (Long)resultAnswer.second;
        try {
            result.data = EncounterService.getEncounter(id);
        } catch (Exception ex) {
            result.data = ex;
            result.status = 1;
        }
        postResult(resultAnswer.kind, result);
    }
    
    private void handleAddEncounter(Message msg) {
        ValueHolder delSyncMsg = (ValueHolder)msg.obj;
        Result result = newResult(delSyncMsg);
        long encounterId = (Long)delSyncMsg.second;
        String resultKey = (String)delSyncMsg.third;
        // The fourth slot is an untyped List handed unchanged to getTopRelatedEncounter.
        List relatedId = (List)delSyncMsg.fourth;
        try {
            result.data = EncounterService.getTopRelatedEncounter(encounterId, resultKey, relatedId);
        } catch (Exception ex) {
            result.data = ex;
            result.status = 1;
        }
        postResult(delSyncMsg.kind, result);
    }
        
    private void handleSearchContacts(Message msg) {
        ValueHolder encountersMsg = (ValueHolder)msg.obj;
        Result result = newResult(encountersMsg);
        String itemTag = (String)encountersMsg.second;
        List excludeded = (List)encountersMsg.third;
        try {
            result.data = EncounterService.getEncountersMatchedBy(itemTag, excludeded);
        } catch (Exception ex) {
            result.data = ex;
            result.status = 1;
        }
        postResult(encountersMsg.kind, result);
    }
    
    private void handleEncounterDelta(Message msg) {
        ValueHolder encountersMsg = (ValueHolder)msg.obj;
        Result result = newResult(encountersMsg);
        // Both bounds are unboxed from Long; requestEncounterReminder fills the third slot with
        // AlarmManager.INTERVAL_DAY, a long, so the cast holds.
        long start_date = (Long)encountersMsg.second;
        long end_date = (Long)encountersMsg.third;
        try {
            result.data = EncounterService.getEncountersRelatedByTime(start_date, end_date);
        } catch (Exception ex) {
            result.data = ex;
            result.status = 1;
        }
        postResult(encountersMsg.kind, result);
    }
    
    private void handleGetBusinessCards(Message msg) {
        ValueHolder placesMsg = (ValueHolder)msg.obj;
        Result result = newResult(placesMsg);
        try {
            result.data = EncounterService.getAllPlaces();
        } catch (Exception ex) {
            result.data = ex;
            result.status = 1;
        }
        postResult(placesMsg.kind, result);
    }
    
    private void handleNearbyContacts(Message msg) {
        ValueHolder placesMsg = (ValueHolder)msg.obj;
        Result result = newResult(placesMsg);
        Location location = (Location)placesMsg.second;
        // range arrives boxed as an Integer, which is 500 when sent from
        // requestContactsNearLocation.
        int range = (Integer)placesMsg.third;
        try {
            result.data = EncounterService.getNearbyPlaces(location, range);
        } catch (Exception ex) {
            result.data = ex;
            result.status = 1;
        }
        postResult(placesMsg.kind, result);
    }
    
    private void handleDeleteContact(Message msg) {
        ValueHolder placesMsg = (ValueHolder)msg.obj;
        Result result = newResult(placesMsg);
        Place place = (Place)placesMsg.second;
        try {
            // The return value of addPlace is not kept, so a success posts status 0 without
            // setting data.
            EncounterService.addPlace(place);
        } catch (Exception ex) {
            result.data = ex;
            result.status = 1;
        }
        postResult(placesMsg.kind, result);
    }
    
    private void handleGetByName(Message msg) {
        ValueHolder placesMsg = (ValueHolder)msg.obj;
        Result result = newResult(placesMsg);
        String guid = (String)placesMsg.second;
        try {
            result.data = EncounterService.findEncountersByPhone(guid);
        } catch (Exception ex) {
            result.data = ex;
            result.status = 1;
        }
        postResult(placesMsg.kind, result);
    }
    
    private void handleGetByEmail(Message msg) {
        ValueHolder placesMsg = (ValueHolder)msg.obj;
        Result result = newResult(placesMsg);
        String emails = (String)placesMsg.second;
        try {
            result.data = EncounterService.findEncountersByEmail(emails);
        } catch (Exception ex) {
            result.data = ex;
            result.status = 1;
        }
        postResult(placesMsg.kind, result);
    }
    
    
    private void handleSetFlag(Message msg) {
        ValueHolder placesMsg = (ValueHolder)msg.obj;
        Result result = newResult(placesMsg);
        long encounterId = (Long)placesMsg.second;
        // The boolean argument is the true set by requestUnflagContact.
        boolean contactInfo = (Boolean)placesMsg.third;
        try {
            EncounterService.deleteProfilePictures(encounterId, contactInfo);
        } catch (Exception ex) {
            result.data = ex;
            result.status = 1;
        }
        postResult(placesMsg.kind, result);
    }
    
    private void handleGetFlag(Message msg) {
        ValueHolder placesMsg = (ValueHolder)msg.obj;
        Result result = newResult(placesMsg);
        long encounterId = (Long)placesMsg.second;
        boolean sync_id = (Boolean)placesMsg.third;
        try {
            result.data = EncounterService.getProfilePictures(encounterId, sync_id);
        } catch (Exception ex) {
            result.data = ex;
            result.status = 1;
        }
        postResult(placesMsg.kind, result);
    }
    
    
    private void handleSetPhoto(Message msg) {
        ValueHolder placesMsg = (ValueHolder)msg.obj;
        Result result = newResult(placesMsg);
        Contact contact = (Contact)placesMsg.second;
        boolean action = (Boolean)placesMsg.third;
        try {
            EncounterService.deleteEncounter(contact, action);
        } catch (Exception ex) {
            result.data = ex;
            result.status = 1;
        }
        postResult(placesMsg.kind, result);
    }

    private void handleUpdateDetails(Message msg) {
        ValueHolder resetMsg = (ValueHolder)msg.obj;
        Result result = newResult(resetMsg);
        long encounterId = (Long)resetMsg.second;
        String guid = (String)resetMsg.third;
        String lat = (String)resetMsg.fourth;
        try {
            result.data = EncounterService.addAttachment(encounterId, guid, lat);
        } catch (Exception ex) {
            result.data = ex;
            result.status = 1;
        }
        postResult(resetMsg.kind, result);
    }
    
    private void handleUpdateName(Message msg) {
        ValueHolder setMsg = (ValueHolder)msg.obj;
        Result result = newResult(setMsg);
        long encounterId = (Long)setMsg.second;
        String lat = (String)setMsg.third;
        try {
            // The third slot, the displayName from requestSetContactTitle, becomes the second
            // argument to getAttachments.
            result.data = EncounterService.getAttachments(encounterId, lat);
        } catch (Exception ex) {
            result.data = ex;
            result.status = 1;
        }
        postResult(setMsg.kind, result);
    }
    
    private void handleRemoveContact(Message msg) {
        ValueHolder setMsg = (ValueHolder)msg.obj;
        Result result = newResult(setMsg);
        long encounterId = (Long)setMsg.second;
        try {
            EncounterService.deleteAttachment(encounterId);
        } catch (Exception ex) {
            result.data = ex;
            result.status = 1;
        }
        postResult(setMsg.kind, result);
    }
    
    /**
     * Refreshes the owner profile from the server, then loads it; refresh failures are not reported.
     */
    private void handleLoadOwnerOrFetch(Message msg) {
        ValueHolder mostViewAns = (ValueHolder)msg.obj;
        Result result = newResult(mostViewAns);
        try {
            // The inner try keeps refresh failures from marking the result failed. A missing
            // server profile (EntityFailureException) is only logged, other exceptions are dropped
            // silently, and the local read below runs either way.
            try {
                EncounterService.updateOwnerProfileFromServer();
            } catch (EntityFailureException e) {
                Log.w(tag, "Owner Profile wasn't found on server");
            } catch (Exception e) {
            }

            // Only a failure of this local read sets status 1.
            result.data = EncounterService.getOwnerProfile();
        } catch (Exception ex) {
            result.data = ex;
            result.status = 1;
        }
        postResult(mostViewAns.kind, result);
    }
    
    private void handleSetFlagByValue(Message msg) {
        ValueHolder setMsg = (ValueHolder)msg.obj;
        Result result = newResult(setMsg);
        long encounterId = (Long)setMsg.second;
        boolean sync_flag = (Boolean)setMsg.third;
        try {
            EncounterService.setAddressBookLinked(encounterId, sync_flag);
        } catch (Exception ex) {
            result.data = ex;
            result.status = 1;
        }
        postResult(setMsg.kind, result);
    }
    
    private void handleSyncStart(Message msg) {
        ValueHolder resetAns = (ValueHolder)msg.obj;
        Result result = newResult(resetAns);
        try {
            EncounterService.syncLocal();
        } catch (Exception ex) {
            result.data = ex;
            result.status = 1;
        }
        postResult(resetAns.kind, result);
    }
    
    private void handleSyncStop(Message msg) {
        ValueHolder resetAns = (ValueHolder)msg.obj;
        Result result = newResult(resetAns);
        try {
            EncounterService.forceSync();
        } catch (Exception ex) {
            result.data = ex;
            result.status = 1;
        }
        postResult(resetAns.kind, result);
    }
    
    private void handleGetStatus(Message msg) {
        ValueHolder reloadMsg = (ValueHolder)msg.obj;
        Result reloadAns = newResult(reloadMsg);
        try {
            reloadAns.data = EncounterService.getSyncState();
        } catch (Exception ex) {
            reloadAns.data = ex;
            reloadAns.status = 1;
        }
        postResult(reloadMsg.kind, reloadAns);
    }

    private void handleAddEncounterWithRange(Message msg) {
        ValueHolder contactMsg = (ValueHolder)msg.obj;
        Result result = newResult(contactMsg);
        long encounterId = (Long)contactMsg.second;
        // offset and count are the Integers boxed by requestSaveContactPhoto, 100 and 150.
        int offset = (Integer)contactMsg.third;
        int count = (Integer)contactMsg.fourth;
        try { 
            result.data = EncounterService.getThumbnails(encounterId, offset, count);
        } catch (Exception ex) {
            result.data = ex;
            result.status = 1;
        }
        postResult(contactMsg.kind, result);
    }
    
    private void handleGetPhoto(Message msg) {
        ValueHolder photoMsg = (ValueHolder)msg.obj;
        Result result = newResult(photoMsg);
        long encounterId = (Long)photoMsg.second;
        try {
            result.data = EncounterService.getTopEncounter(encounterId);
        } catch (Exception ex) {
            result.data = ex;
            result.status = 1;
        }
        postResult(photoMsg.kind, result);
    }

    private void handleGetThumbnail(Message msg) {
        ValueHolder thumbMsg = (ValueHolder)msg.obj;
        Result result = newResult(thumbMsg);
        
        long encounterId = (Long)thumbMsg.second;
                
        try {
            result.data = EncounterService.getRelatedEncounters(encounterId);
        } catch (Exception ex) {
            result.data = ex;
            result.status = 1;
        }
        postResult(thumbMsg.kind, result);
    }

    /**
     * Reverse geocodes the coordinates, applies the given place name and address, and stores the location.
     */
    private void handleUpdateLocation(Message msg) {
        ValueHolder thumbMsg = (ValueHolder)msg.obj;
        Result result = newResult(thumbMsg);
        
        long encounterId = (Long)thumbMsg.second;    
        String placeName = (String)thumbMsg.third;
        String formattedAddress = (String)thumbMsg.fourth;
        double latitude = (Double)thumbMsg.fifth;
        double longitude = (Double)thumbMsg.sixth;
                
        try {
            // The fully qualified name is needed because com.evernote.hello.contact.Place is
            // imported under the same simple name.
            com.evernote.hello.location.Place locationPlace = null;
            try {
                // Only GeocodeException is caught here. Any other exception from
                // AddressLookup.create or reverseGeocode goes to the outer catch, which reports
                // status 1, and the location is not stored.
                AddressLookup addressLookup = AddressLookup.create(PeopleApp.getAppContext());
                locationPlace = addressLookup.reverseGeocode(latitude, longitude);
            } catch (GeocodeException e) {
                Log.e(tag, "Cannot perform reverse geocoding", e);
            }
            // A non-null argument from the caller overrides the geocoded field, while a null
            // argument keeps it. For example, a geocoded place with placeName "Cafe" and
            // formattedAddress null keeps the geocoded address and takes the place name "Cafe".
            if (locationPlace != null) {
               if (placeName != null) {
                   locationPlace.setPlace(placeName);
               }
               
               if (formattedAddress != null) {
                   locationPlace.setFormattedAddress(formattedAddress);
               }
            } else if (placeName != null || formattedAddress != null) {
                locationPlace = new com.evernote.hello.location.Place();
                locationPlace.setPlace(placeName);
                locationPlace.setFormattedAddress(formattedAddress);
            }
            
            EncounterService.updateEncounterLocation(encounterId, locationPlace, latitude, longitude);
        } catch (Exception ex) {
            result.data = ex;
            result.status = 1;
        }
        postResult(thumbMsg.kind, result);
    }
    
    /**
     * Share public profile via email
     */
    private void handleSendEmail(Message msg) {
        ValueHolder shareMsg = (ValueHolder)msg.obj;
        Result result = newResult(shareMsg);
        List dest = (List)shareMsg.second;
        // image_list may be null; requestThankYouEmail always sends null in this slot.
        List image_list = (List)shareMsg.third;
        String subject = (String)shareMsg.fourth;
        Note share_msg = (Note)shareMsg.fifth;
        try {
            EncounterService.emailNote(dest, image_list, subject, share_msg);
        } catch (Exception ex) {
            result.data = ex;
            result.status = 1;
        }
        postResult(shareMsg.kind, result);
    }
    
    private void handleSendMessage(Message msg) {
        ValueHolder shareMsg = (ValueHolder)msg.obj;
        Result result = newResult(shareMsg);
        String first_name = (String)shareMsg.second;
        String last_name = (String)shareMsg.third;
        String guid = (String)shareMsg.fourth;
        try {
            // The argument order differs from the slot order: guid, from the fourth slot, goes
            // first.
            result.data = EncounterService.discoverPeople(guid, first_name, last_name);
        } catch (Exception ex) {
            result.data = ex;
            result.status = 1;
        }
        postResult(shareMsg.kind, result);
    }
    
    /**
     * Overwrites the request's second slot with the owner profile's DTO, then reuses
     * handleGetContactPaths, which reads that slot as its String key and posts its own Result
     * under the same kind. This catch only handles failures outside that handler's try block, such
     * as getOwnerProfile throwing, a null profile, or the String cast there.
     */
    private void handleGetCurrentUserAndLoad(Message msg) {
        ValueHolder contactMsg = (ValueHolder)msg.obj;
        Result result;
        try {
            contactMsg.second = EncounterService.getOwnerProfile().toDto();
            handleGetContactPaths(msg);
        } catch (Exception ex) {
            result = newResult(contactMsg);
            result.data = ex;
            result.status = 1;
            postResult(contactMsg.kind, result);
        } 
    }
    
    private void handleGetBusinessCardsPaths(Message msg) {
        ValueHolder pathMsg = (ValueHolder)msg.obj;
        Result result = newResult(pathMsg);
        long encounterId = (Long)pathMsg.second;
        try {
            result.data = EncounterService.getBusinessCardPicture(encounterId);
        } catch (Exception ex) {
            // The id is logged before the failure is returned, so these errors appear in the log
            // as well as in the callback.
            Log.e(tag, "FAILED. handleGetBusinessCardsPaths. encounterId: " + encounterId, ex);
            result.data = ex;
            result.status = 1;
        }
        postResult(pathMsg.kind, result);
    }
    
    private void handleGetContactPaths(Message msg) {
        ValueHolder contactMsg = (ValueHolder)msg.obj;
        Result result = newResult(contactMsg);
        String name_key = (String)contactMsg.second;
        try {
            result.data = EncounterService.getSharedSetting(name_key);
        } catch (Exception ex) {
            result.data = ex;
            result.status = 1;
        }
        postResult(contactMsg.kind, result);
    }
    
    private void handleDeleteByTag(Message msg) {
        ValueHolder notifMsg = (ValueHolder)msg.obj;
        Result result = newResult(notifMsg);
        String name_key = (String)notifMsg.second;
        try {
            EncounterService.setSharedSetting(name_key);
            // Success is set explicitly here: data null and status 0.
            result.data = null;
            result.status = 0;
        } catch (Exception ex) {
            result.data = ex;
            result.status = 1;
        }
        postResult(notifMsg.kind, result);
    }

    private void handleSetTitle(Message msg) {
        ValueHolder titleMsg = (ValueHolder)msg.obj;
        Result ar = newResult(titleMsg);
        long encounterId = (Long)titleMsg.second;
        String uri = (String)titleMsg.third;
        try {
            EncounterService.updateEncounterTitle(encounterId, uri);
        } catch (Exception ex) {
            ar.data = ex;
            ar.status = 1;
        }
        postResult(titleMsg.kind, ar);
    }
    
    private void handleGetTitle(Message msg) {
        ValueHolder titleMsg = (ValueHolder)msg.obj;
        Result result = newResult(titleMsg);
        String fields = (String)titleMsg.second;
        try {
            result.data = EncounterService.getNotebookByGuid(fields);
        } catch (Exception ex) {
            result.data = ex;
            result.status = 1;
        }
        postResult(titleMsg.kind, result);
    }
    
    private void handleGetAllPhotos(Message msg) {
        ValueHolder resetMsg = (ValueHolder)msg.obj;
        Result result = newResult(resetMsg);
        try {
            result.data = EncounterService.getDefaultNotebook();
        } catch (Exception ex) {
            result.data = ex;
            result.status = 1;
        }
        postResult(resetMsg.kind, result);
    }
    
    private void handleSetEncounterPair(Message msg) {
        ValueHolder pairMsg = (ValueHolder)msg.obj;
        Result result = newResult(pairMsg);
        long encounterId = (Long)pairMsg.second;
        // score is the second encounter id sent by requestMergeContacts, unboxed from Long.
        long score = (Long)pairMsg.third;
        try {
            EncounterService.updateEncounterDate(encounterId, score);
        } catch (Exception ex) {
            result.data = ex;
            result.status = 1;
        }
        postResult(pairMsg.kind, result);
    }
    
    private void handleSyncWithOptions(Message msg) {
        ValueHolder syncMsg = (ValueHolder)msg.obj;
        long id = (Long)syncMsg.second;
        boolean forceSync = (Boolean)syncMsg.third;
        boolean updateAll = (Boolean)syncMsg.fourth;
        // fetch_ui holds the password string placed in the fifth slot by syncToAddressBook.
        String fetch_ui = (String)syncMsg.fifth;
        Result ans = newResult(syncMsg);
        try {
            EncounterService.syncToAddressBook(id, fetch_ui, forceSync, updateAll);
        } catch (Exception ex) {
            ans.data = ex;
            ans.status = 1;
        }
        postResult(syncMsg.kind, ans);
    }
    
    private void handleFinishSync(Message msg) {
        ValueHolder lookupMsg = (ValueHolder)msg.obj;
        Result ans = newResult(lookupMsg);
        try {
            EncounterService.syncAllToAddressBook();
        } catch (Exception ex) {
            ans.data = ex;

            ans.status = 1;
        }
        postResult(lookupMsg.kind, ans);
    }
    
    private void handleGetAccountInfo(Message msg) {
        ValueHolder accountsMsg = (ValueHolder)msg.obj;
        Result ans = newResult(accountsMsg);
        try {
            ans.data = EncounterService.getAllEncounterIds();
        } catch (Exception ex) {
            ans.data = ex;

            ans.status = 1;
        }
        postResult(accountsMsg.kind, ans);
    }
    
    private void handleGetRecentlyAddedPeople(Message msg) {
        ValueHolder contactMsg = (ValueHolder)msg.obj;
        Result result = newResult(contactMsg);
        try {
            result.data = EncounterService.getRecentlyAddedPeople();
        } catch (Exception ex) {
            result.data = ex;
            result.status = 1;
        }
        postResult(contactMsg.kind, result);
    }

    /**
     * Reads the volatile field once into a local, so a release() between the null check and the
     * send cannot cause a NullPointerException. Kind -1 marks fire-and-forget requests, whose
     * success and failure are both dropped. obtainMessage(kind, result) puts the kind in what and
     * the Result in obj.
     */
    private void postResult(int kind, Result result) {
        Handler handler = callbackHandler;
        if (handler != null && kind != -1) {
            handler.obtainMessage(kind, result).sendToTarget();
        }
    }
    
    /**
     * Carries the caller's first-slot object back as Result.error and starts at status 0; the
     * handlers switch to status 1 on failure.
     */
    private static Result newResult(ValueHolder holder) {
        Result result = new Result();
        result.error = holder.first;
        result.status = 0;
        return result;
    }
    
    /**
     * kind becomes the what code of the eventual reply, or -1 for none, and errorObj fills the
     * first slot; the calling request method fills the remaining slots.
     */
    private static ValueHolder newRequest(int kind, Object errorObj) {
        ValueHolder request = new ValueHolder((byte) 0);
        request.kind = kind;
        request.first = errorObj;
        return request;
    }
    
    /**
     * Drops the request without any reply once release() has nulled workerHandler.
     */
    private void sendToWorker(int command, ValueHolder request) {
            
            if (workerHandler != null ) {
                // obtainMessage(command) sets what to the code that dispatchMessage switches on;
                // the ValueHolder travels in obj.
                Message msg = workerHandler.obtainMessage(command);
                msg.obj = request;
                msg.sendToTarget();
            }
            
    }
    
    /**
     * Every caller passes the same number as actionKey and resultId, so each such command gets its
     * own looper from LooperPool.getNumberedLooper, and messages with one id run in order there.
     * This path does not check release(), so these requests still run afterwards.
     */
    private void sendToResultHandler(int actionKey, ValueHolder data, int resultId) {
        Handler resultHandler = handlerCache.get(resultId);
        if (resultHandler == null) {
            // The ReplyHandler is built with this instance, like the RequestHandler behind
            // workerHandler.
            resultHandler = new ReplyHandler(this, LooperPool.getNumberedLooper(resultId));
            handlerCache.put(resultId, resultHandler);
        }
        Message msg = resultHandler.obtainMessage(actionKey);
        msg.obj = data;
        msg.sendToTarget();
    }
    
    /**
     * Maps each command code to its handle method. A code with no case, such as 1011, ends in the
     * exception below on the looper that delivered the message.
     */
    final void dispatchMessage(Message msg) {
        Long start = System.currentTimeMillis();
        switch(msg.what) {
        
        case 1001:
            handleLoadCredentials(msg);
        break;
        case 1002:
            handleSyncContacts(msg);
        break;
        case 1003:
            handleFetchProfile(msg);
        break;
        case 1004:
            handleLoadOwnerProfile(msg);
        break;
        case 1005:
            handleSaveContact(msg);
        break;
        case 1006:
            handleGetEncounter(msg);
        break;
        case 1007:
            handleGetEncounterByLong(msg);
        break;
        case 1008:
            handleAddEncounter(msg);
        break;
        case 1009:
            handleSearchContacts(msg);
        break;
        case 1010:
            handleEncounterDelta(msg);
        break;
        case 1012:
            handleGetBusinessCards(msg);
        break;
        case 1013:
            handleDeleteContact(msg);
        break;
        case 1014:
            handleGetByName(msg);
        break;
        case 1015:
            handleGetByEmail(msg);
        break;
        case 1016:
            handleSetFlag(msg);
        break;
        case 1017:
            handleGetFlag(msg);
        break;
        case 1018:
            handleSetPhoto(msg);
        break;
        case 1019:
            handleUpdateDetails(msg);
        break;
        case 1020:
            handleUpdateName(msg);
        break;
        case 1021:
            handleRemoveContact(msg);
        break;
        case 1022:
            handleLoadOwnerOrFetch(msg);
        break;
        case 1023:
            handleSetFlagByValue(msg);
        break;
        case 1024:
            handleSyncStart(msg);
        break;
        case 1025:
            handleGetStatus(msg);
        break;
        case 1026:
            handleAddEncounterWithRange(msg);
        break;
        case 1027:
            handleGetPhoto(msg);
        break;
        case 1028:
            handleGetThumbnail(msg);
        break;
        case 1029:
            handleUpdateLocation(msg);
        break;
        case 1030:
            handleSendEmail(msg);
        break;
        case 1031:
            handleSetTitle(msg);
        break;
        case 1032:
            handleGetTitle(msg);
        break;
        case 1033:
            handleGetAllPhotos(msg);
        break;
        case 1034:
            handleSetEncounterPair(msg);
        break;
        case 1035:
            handleSyncStop(msg);
        break;
        case 1036:
            handleNearbyContacts(msg);
        break;    
        case 1037:
            handleSendMessage(msg);
        break;    
        case 1038:
            handleGetContactPaths(msg);
        break;    
        case 1039:
            handleDeleteByTag(msg);
        break;    
        case 1040:
            handleFinishSync(msg);
        break;    
        case 1041:
            handleGetCurrentUserAndLoad(msg);
        break;    
        case 1042:
            handleGetBusinessCardsPaths(msg);
        break;
        case 1043:
            handleSyncWithOptions(msg);
        break;
        case 1044:
            handleGetAccountInfo(msg);
        break;
        case 1045:
            handleGetRecentlyAddedPeople(msg);
        break;
      default:
        // The exception escapes dispatchMessage, so that message's ValueHolder never produces a
        // Result.
        throw new UnsupportedOperationException("Cannot procces this command as it unsupported. Command: " + msg.what);
        }
        Long end = System.currentTimeMillis();
    }
}
