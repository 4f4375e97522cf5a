/*
 * Persists social-network profiles and per-account flags in the shared preferences returned by
 * SettingsStore, with each profile key built from a fixed prefix plus networkKey(accountId,
 * source). saveProfile and loadProfile write and read the same fields under matching prefixes,
 * markDeleted removes them while setting a deleted flag, and saveProfile clears that flag again.
 * Account id -2 holds the default profile for each network. syncProfiles fills an account's
 * missing profiles by copying from local contacts, whose contact ids serve as account ids in the
 * same key scheme.
 */
package com.evernote.hello.actionbar;

import android.content.SharedPreferences;
import android.util.Log;

import com.evernote.hello.PeopleApp;
import com.evernote.hello.contact2.Affiliation;
import com.evernote.hello.contact2.ContactSource;
import com.evernote.hello.contact2.LinkedInPosition;
import com.evernote.hello.contact2.PictureType;
import com.evernote.hello.contact2.ProfilePhoto;
import com.evernote.hello.contact2.SocialContact;
import com.evernote.hello.contact2.SocialNetworkCompany;
import com.evernote.hello.contact.Contact;
import com.evernote.sdk.SettingsStore;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class SocialProfileStore {
    
    private static final String TAG = SocialProfileStore.class.getSimpleName();

    /**
     * Stores the flag under "linkedInIsConnected" plus the raw account id, so account 5 uses
     * "linkedInIsConnected5"; commit writes before returning.
     */
    public static void setLinkedInConnected(long accountId, boolean isConnected) {
        PeopleApp.getAppContext();
        SettingsStore.getPreferences().edit().putBoolean("linkedInIsConnected" + accountId, isConnected).commit();
    }

    /**
     * Reads the flag written by setLinkedInConnected, giving false for an account never written.
     */
    public static boolean isLinkedInConnected(long accountId) {
        PeopleApp.getAppContext();
        return SettingsStore.getPreferences().getBoolean("linkedInIsConnected" + accountId, false);
    }
    /**
     * The default profile lives under account id -2, the id getDefaultProfile reads and
     * markNetworkDeleted clears.
     */
    public static void saveDefaultProfile(SocialContact sp) {
        saveProfile(-2L, sp);
    }

    public static void saveProfile(long accountId, SocialContact sp) {
        String curPos = null;
        String curComp = null;
        final String key = profileKey(accountId, sp);
        List<LinkedInPosition> positions = sp.getPositions();
        // Takes the title and company name from the first position marked current; with no
        // positions or none current, both stay null.
        if (positions != null) {
            for (LinkedInPosition position : positions) {
                if (position.isCurrent()) {
                    curPos = position.getTitle();
                    final SocialNetworkCompany company = position.getCompany();
                    if (company != null) {
                        curComp = company.getName();
                    }
                    break;
                }
            }
        }
        PeopleApp.getAppContext();
        // All removals and writes go through one editor and land together on commit. Removing the
        // deleted and update flags means a save undoes markDeleted and markForUpdate. Each
        // getter's prefix here must match the prefix loadProfile reads into the matching setter,
        // and markDeleted's removal list, or data is lost on reload. getPhoto() and
        // getBackgroundPhoto() and their picture types are dereferenced, so they must be non-null;
        // a null getNumConnections() is stored as -1.
        SettingsStore.getPreferences()
                .edit().remove("socialNetworkProfileIsDeleted" + key)
                        .remove("socialNetworkProfileMarkToUpdateFlag" + key)
                        .putString("socialNetworkProfileUrl" + key, sp.getEmail())
                        .putString("socialNetworkCurrentPosition" + key, curPos)
                        .putString("socialNetworkCurrentCompany" + key, curComp)
                        .putString("socialNetworkFirstName" + key, sp.getFirstName())
                        .putString("socialNetworkLastName" + key, sp.getHeadline())
                        .putString("socialNetworkKey" + key, sp.getDisplayName())
                        .putString("socialNetworkId" + key, sp.getLastName())
                        .putString("socialNetworkictureUrl" + key, sp.getPhoto().getUrl())
                        .putString("socialNetworkPictureType" + key, sp.getPhoto().getPictureType().name())
                        .putBoolean("isSocialNetworkPictureWithLogo" + key, sp.getPhoto().isDefault())
                        .putInt("socialNetworkDistance" + key, sp.getNumConnections() != null ? sp.getNumConnections() : -1)
                        .putString("autorizationCodes" + key, sp.getLocation())
                        .putString("socialNetworkDispayName" + key, sp.getId())
                        .putString("socialNetworkPictureSquareUrl" + key, sp.getBackgroundPhoto().getUrl())
                        .putString("socialNetworkPictureSquareType" + key, sp.getBackgroundPhoto().getPictureType().name())
                        .putBoolean("isSocialNetworkPictureSquareWithLogo" + key, sp.getBackgroundPhoto().isDefault())
                        .putString("socialNetworkLocation" + key, sp.getSummary())
                        .putString("socialNetworkEducation" + key, sp.getJobTitle())
                        .putString("socialNetworkAffiliations" + key, Affiliation.toJsonArray(sp.getAffiliations()).toString())
                        .putString("socialNetworkDispayName" + key, sp.getId())
        .commit();
        
        if (sp.getSource() == ContactSource.LINKEDIN) {
            Integer relationshipDegree = sp.getNumConnections();
            // Only a relationship degree of 0 or 1 sets the connected flag; a degree of 2 or null
            // leaves any earlier flag unchanged.
            boolean isLinkedInConnected = relationshipDegree != null && (relationshipDegree == 0 || relationshipDegree == 1);
            if (isLinkedInConnected) {
                setLinkedInConnected(accountId, isLinkedInConnected);
            }
        }
    }

    /**
     * LinkedIn settings are stored under the bare account id, other social networks under
     * "[network]-[accountId]". Default settings use the account id -2.
     */
    private static String profileKey(long accountId, SocialContact sp) {
        return networkKey(accountId, sp.getSource());
    }

    /**
     * The LINKEDIN source keys by the bare account id, other sources by their getKey() value, a
     * dash and the id: if getKey() gave 3, account 5 maps to "3-5" and the default account to
     * "3--2".
     */
    private static String networkKey(long accountId, ContactSource network) {
        return network == ContactSource.LINKEDIN ? String.valueOf(accountId) : String.valueOf(network.getKey()) + "-" + accountId;
    }

    /**
     * markDeleted first removes the default profile's fields in one commit, then clearDeleted
     * removes its deleted flag in a second, so afterward isDeleted(-2, network) reads false and
     * getDefaultProfile returns null.
     */
    public static void markNetworkDeleted(ContactSource network) {
        markDeleted(-2L, network);
        clearDeleted(network, -2L);
    }

    /**
     * Drops the deleted flag for every ContactSource value, one commit per source.
     */
    public static void clearAllDeleted(long accountId) {
        for (ContactSource source : ContactSource.values()) {
            clearDeleted(source, accountId);
        }
    }

    public static void clearDeleted(ContactSource network, long accountId) {
        final String key = networkKey(accountId, network);
        PeopleApp.getAppContext();
        SettingsStore.getPreferences()
                .edit()
                .remove("socialNetworkProfileIsDeleted" + key)
                .commit();
    }

    /**
     * Sets the update flag for every ContactSource value; saveProfile and markDeleted each remove
     * it again.
     */
    public static void markAllForUpdate(long accountId) {
        for (ContactSource source : ContactSource.values()) {
            markForUpdate(source, accountId);
        }
    }

    public static void markForUpdate(ContactSource network, long accountId) {
        final String key = networkKey(accountId, network);
        PeopleApp.getAppContext();
        SettingsStore.getPreferences()
                .edit()
                .putBoolean("socialNetworkProfileMarkToUpdateFlag" + key, true)
                .commit();
    }

    /**
     * Sets the deleted flag and removes the update flag and the listed profile fields, including
     * both keys loadProfile checks, so loadProfile then returns null for this account and network.
     */
    public static void markDeleted(long accountId, ContactSource network) {
        final String key = networkKey(accountId, network);
        PeopleApp.getAppContext();
        SettingsStore.getPreferences()
                .edit()
                .putBoolean("socialNetworkProfileIsDeleted" + key, true)
                .remove("socialNetworkProfileMarkToUpdateFlag" + key)
                .remove("socialNetworkProfileUrl" + key)
                .remove("socialNetworkCurrentPosition" + key)
                .remove("socialNetworkCurrentCompany" + key)
                .remove("socialNetworkFirstName" + key)
                .remove("socialNetworkLastName" + key)
                .remove("socialNetworkKey" + key)
                .remove("socialNetworkId" + key)
                .remove("socialNetworkictureUrl" + key)
                .remove("socialNetworkPictureType" + key)
                .remove("socialNetworkDistance" + key)
                .remove("autorizationCodes" + key)
                .remove("socialNetworkDispayName" + key)
                .remove("socialNetworkPictureSquareUrl" + key)
                .remove("socialNetworkPictureSquareType" + key)
                .remove("socialNetworkLocation" + key)
                .remove("socialNetworkEducation" + key)
                .remove("socialNetworkAffiliations" + key)
                .commit();
    }

    /**
     * True only after markDeleted and before a saveProfile or clearDeleted for the same key.
     */
    public static boolean isDeleted(long accountId, ContactSource network) {
        PeopleApp.getAppContext();
        return SettingsStore.getPreferences()
                .getBoolean("socialNetworkProfileIsDeleted" + networkKey(accountId, network), false);
    }

    public static boolean isMarkedForUpdate(long accountId, ContactSource network) {
        PeopleApp.getAppContext();
        return SettingsStore.getPreferences()
                .getBoolean("socialNetworkProfileMarkToUpdateFlag" + networkKey(accountId, network), false);
    }

    public static SocialContact getDefaultProfile(ContactSource network) {
        return loadProfile(-2L, network);
    }

    /**
     * A profile counts as stored only if the "socialNetworkProfileUrl" or "socialNetworkKey" entry
     * exists; otherwise null is returned and nothing else is read. Each field is read from the
     * prefix saveProfile wrote for it, so both methods must change together.
     */
    public static SocialContact loadProfile(long accountId, ContactSource source) {
        final String key = networkKey(accountId, source);
        PeopleApp.getAppContext();
        final SharedPreferences sp = SettingsStore.getPreferences();
        String email = sp.getString("socialNetworkProfileUrl" + key, null);
        String displayName = sp.getString("socialNetworkKey" + key, null);
        SocialContact result = null;
        if (email != null || displayName != null) {
            result = new SocialContact(source);
            // restore photo url
            String pictureUrl = sp.getString("socialNetworkictureUrl" + key, null);
            PictureType pictureType = parsePictureType(sp.getString("socialNetworkPictureType" + key, null));
            // A missing logo flag defaults to true.
            boolean isWithLogo = sp.getBoolean("isSocialNetworkPictureWithLogo" + key, true);
            result.setPhoto(new ProfilePhoto(pictureUrl, isWithLogo, source, pictureType));
            result.setFirstName(sp.getString("socialNetworkFirstName" + key, null));
            result.setHeadline(sp.getString("socialNetworkLastName" + key, null));
            result.setLastName(sp.getString("socialNetworkId" + key, null));
            result.setDisplayName(displayName);
            result.setEmail(email);
            // fake the position array 
            List<LinkedInPosition> positions = new ArrayList<LinkedInPosition>(1);
            LinkedInPosition position = new LinkedInPosition();
            position.markCurrent();
            position.setTitle(sp.getString("socialNetworkCurrentPosition" + key, null));
            SocialNetworkCompany company = new SocialNetworkCompany();
            company.setName(sp.getString("socialNetworkCurrentCompany" + key, null));
            position.setCompany(company);
            positions.add(position);
            result.setPositions(positions);
            // -1 when no count was stored, the same value saveProfile writes for a null count.
            result.setNumConnections(sp.getInt("socialNetworkDistance" + key, -1));

            result.setLocation(sp.getString("autorizationCodes" + key, null));
            result.setId(sp.getString("socialNetworkDispayName" + key, null));

            pictureUrl = sp.getString("socialNetworkPictureSquareUrl" + key, null);
            pictureType = parsePictureType(sp.getString("socialNetworkPictureSquareType" + key, null));
            isWithLogo = sp.getBoolean("isSocialNetworkPictureSquareWithLogo" + key, true);
            result.setBackgroundPhoto(new ProfilePhoto(pictureUrl, isWithLogo, source, pictureType));

            result.setSummary(sp.getString("socialNetworkLocation" + key, null));
            result.setJobTitle(sp.getString("socialNetworkEducation" + key, null));
            // Affiliations are optional: a missing entry leaves them unset, and malformed JSON is
            // logged while the rest of the profile is still returned.
            try {
                String strResult = sp.getString("socialNetworkAffiliations" + key, null);
                if (strResult != null) { 
                    result.setAffiliations(Affiliation.parseAll(new JSONArray(strResult)));
                }
            } catch (JSONException e) {
                Log.w(TAG, "error during affiliations parsing", e);
            }
        }
        return result;
    }

    private static PictureType parsePictureType(String pictureType) {
        // A null name, meaning nothing was stored, maps to WEB_PICTURE; a name that isn't a
        // PictureType constant makes valueOf throw, which is logged and yields NULL_PICTURE.
        PictureType result = PictureType.NULL_PICTURE;
        try {
            result = (pictureType == null) ? PictureType.WEB_PICTURE : PictureType.valueOf(pictureType);
        } catch (Exception e) {
            Log.w(TAG, e.toString(), e);
        }
        return result;
    }

    /**
     * Copies a stored profile from sourceId to destId by loading and re-saving it, returning false
     * without writing when the source has none.
     */
    private static boolean transferProfile(long sourceId, long destId, ContactSource network) {
        SocialContact sp = loadProfile(sourceId, network);
        if (sp != null) {
            saveProfile(destId, sp);
            if (network == ContactSource.LINKEDIN) {
                // saveProfile may already have set the destination flag to true from the degree;
                // this then overwrites it with the source's flag, which can be false.
                setLinkedInConnected(destId, isLinkedInConnected(sourceId));
            }
            return true;
        }
        return false;
    }

    /**
     * For each source that is neither deleted nor stored for the account, scans the contacts in
     * list order and acts on the first one that decides it. Returns true if any source was
     * written; a null or empty list returns false.
     */
    public static boolean syncProfiles(List<Contact> localContacts, long accountId) {
        boolean modified = false;
        if (localContacts != null && !localContacts.isEmpty()) {
            // Restore the account's profiles from the local contacts
            for (ContactSource sourceAuthor : ContactSource.values()) {
                // A deleted profile is never restored, and an existing one is never overwritten.
                if (isDeleted(accountId, sourceAuthor)) {
                    continue;
                }
                SocialContact sp = loadProfile(accountId, sourceAuthor);
                if (sp != null) {
                    // profile is loaded already
                    continue;
                }
                for (Contact contact : localContacts) {
                    // A deleted flag on an earlier contact wins over a profile on a later one,
                    // since the scan stops at the first hit.
                    if (isDeleted(contact.getContactId(), sourceAuthor)) {
                        // A profile deleted for a contact stays deleted for the account
                        markDeleted(accountId, sourceAuthor);
                        modified = true;
                        break;
                    } else if ((contact.getContactId() != accountId) && transferProfile(contact.getContactId(), accountId, sourceAuthor)) {
                        modified = true;
                        break;
                    }
                }
            }
        }
        return modified;
    }
}
