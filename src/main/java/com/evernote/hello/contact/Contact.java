/*
 * Holds contact fields on top of a client note and moves a subset of them to and from JSON stored
 * in the note attributes. Each constructor builds the note part first and then resets the contact
 * fields through initialize, so a contact made from a note carries none of its app-data values
 * until readAppData runs. readAppData parses the "en-hello" entry and hands the result to
 * applyDto; writeAppData builds a dto through toDto and stores its JSON under the same key.
 * Subclasses extend both hooks, and describe builds the text that toString returns.
 */
package com.evernote.hello.contact;

import android.text.TextUtils;

import com.evernote.api.type.Note;
import com.evernote.api.type.NoteAttributes;
import com.evernote.client.dao2.ClientNote;
import com.evernote.client.dao2.DirtyState;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A note that carries contact fields. Absent values are null for strings and lists and -1 for
 * contactId and sequenceNumber. Booleans pair with a "set" flag so that a default false can be
 * told apart from a supplied one. The app-data part of these fields travels as JSON under the
 * "en-hello" key of the note attributes' app data map.
 */
public class Contact extends ClientNote
{
    /**
     * Field initializers run before this body, so groupId is already -1 and enabled already true
     * when initialize clears the other fields.
     */
    public Contact()
    {
        super();
        initialize();
    }

    public Contact(Note note)
    {
        super(note, DirtyState.CLEAN, -1L);
        // Runs after the note part is set up, so contact fields start absent; values in the note's
        // app data are applied only by a later readAppData call.
        initialize();
    }

    /**
     * Returns the contact's own list, kept apart from the note resources that getAvatars reads;
     * null until addResource or setResources gives it a value.
     */
    public final List getResources()
    {
        return resources;
    }

    /**
     * Leaves nickname, ownerGuid, activeOwner, enabled, groupId, hasProfilePictures and
     * hasAttachments at their field defaults, and resets only the set flags of primary and shared,
     * not their values.
     */
    private void initialize()
    {
        clearContactId();
        clearDisplayAs();
        clearGivenName();
        clearFamilyName();
        clearFromEvent();
        clearInheritedPictures();
        clearOwner();
        clearNote();
        clearPlace();
        clearLanguage();
        clearAddress();
        clearEditable();
        clearPrimarySet();
        clearSharedSet();
        clearResources();
        clearGooglePlaceUrl();
        clearSequenceNumber();
        clearPhoneticGivenName();
        clearPhoneticFamilyName();
        clearContactTitle();
        clearContactOrganization();
        clearSortKey();
        clearAttachments();
        clearArchived();
    }

    /**
     * Creates the list on first use; a list handed in through setResources is appended to in
     * place, so the caller's list grows too.
     */
    public final void addResource(AttachmentItem param)
    {
        if (resources == null)
            resources = new ArrayList();
        this.resources.add(param);
    }

    /**
     * Stores the reference as given; passing null makes hasResources false again, the same as
     * clearResources.
     */
    public final void setResources(List resources)
    {
        this.resources = resources;
    }

    /** The pictures that go up with the note itself, as its resources. */
    public final List getAvatars()
    {
        return super.getResources();
    }

    /**
     * Writes the note's own resource list, not the contact list that setResources fills.
     */
    public final void setAvatars(List avatars)
    {
        super.setResources(avatars);
    }

    /**
     * An empty list still counts as present; only null counts as absent.
     */
    public final boolean hasResources()
    {
        return resources != null;
    }

    public final void clearResources()
    {
        resources = null;
    }

    public final boolean isShared()
    {
        return shared;
    }

    /**
     * Protected, so outside code can read shared but only subclasses and this package can change
     * it; the call also marks the value as supplied.
     */
    protected final void setShared(boolean shared)
    {
        sharedSet = true;
        this.shared = shared;
    }

    private void clearSharedSet()
    {
        sharedSet = false;
    }

    public final boolean isPrimary()
    {
        return primary;
    }

    protected final void setPrimary(boolean primary)
    {
        primarySet = true;
        this.primary = primary;
    }

    private void clearPrimarySet()
    {
        primarySet = false;
    }

    public final String getLanguage()
    {
        return language;
    }

    public final void setLanguage(String param)
    {
        language = param;
    }

    private void clearLanguage()
    {
        language = null;
    }

    public final String getDisplayAs()
    {
        return displayAs;
    }

    public final void setDisplayAs(String param)
    {
        displayAs = param;
    }

    public final boolean hasDisplayAs()
    {
        return displayAs != null;
    }

    private void clearDisplayAs()
    {
        displayAs = null;
    }

    public final String getGivenName()
    {
        return givenName;
    }

    public final void setGivenName(String param)
    {
        givenName = param;
    }

    public final boolean hasGivenName()
    {
        return this.givenName != null;
    }

    private void clearGivenName()
    {
        this.givenName = null;
    }

    public final String getFamilyName()
    {
        return familyName;
    }

    public final void setFamilyName(String familyName)
    {
        this.familyName = familyName;
    }

    public final boolean hasFamilyName()
    {
        return familyName != null;
    }

    private void clearFamilyName()
    {
        familyName = null;
    }

    public final String getNote()
    {
        return note;
    }

    public final void setNote(String param)
    {
        this.note = param;
    }

    public final boolean hasNote()
    {
        return note != null;
    }

    private void clearNote()
    {
        note = null;
    }

    /**
     * Boxes the stored boolean, so the result is never null; after clearFromEvent it is false, and
     * isFromEventSet tells that default apart from a supplied false.
     */
    public final Boolean getFromEvent()
    {
        return fromEvent;
    }

    public final void setFromEvent(boolean param)
    {
        fromEventSet = true;
        fromEvent = param;
    }

    public final boolean isFromEventSet()
    {
        return fromEventSet;
    }

    private void clearFromEvent()
    {
        fromEventSet = false;
        fromEvent = false;
    }

    public final String getPlace()
    {
        return place;
    }

    public final void setPlace(String param)
    {
        place = param;
    }

    public final boolean hasPlace()
    {
        return place != null;
    }

    private void clearPlace()
    {
        place = null;
    }

    public final String getAddress()
    {
        return this.address;
    }

    public final void setAddress(String param)
    {
        this.address = param;
    }

    public final boolean hasAddress()
    {
        return this.address != null;
    }

    private void clearAddress()
    {
        address = null;
    }

    /**
     * No getter exists; only describe reads this value back.
     */
    public final void setGooglePlaceUrl(String param)
    {
        this.googlePlaceUrl = param;
    }

    private void clearGooglePlaceUrl()
    {
        this.googlePlaceUrl = null;
    }

    public final String getPhoneticGivenName()
    {
        return phoneticGivenName;
    }

    public final void setPhoneticGivenName(String param)
    {
        this.phoneticGivenName = param;
    }

    public final boolean hasPhoneticGivenName()
    {
        return phoneticGivenName != null;
    }

    private void clearPhoneticGivenName()
    {
        phoneticGivenName = null;
    }

    public final String getPhoneticFamilyName()
    {
        return phoneticFamilyName;
    }

    public final void setPhoneticFamilyName(String param)
    {
        phoneticFamilyName = param;
    }

    public final boolean hasPhoneticFamilyName()
    {
        return phoneticFamilyName != null;
    }

    private void clearPhoneticFamilyName()
    {
        phoneticFamilyName = null;
    }

    public final String getContactTitle()
    {
        return contactTitle;
    }

    public final void setContactTitle(String param)
    {
        contactTitle = param;
    }

    public final boolean hasContactTitle()
    {
        return contactTitle != null;
    }

    /**
     * Public, unlike most clear methods here, and also called by initialize.
     */
    public final void clearContactTitle()
    {
        contactTitle = null;
    }

    public final String getContactOrganization()
    {
        return contactOrganization;
    }

    public final void setContactOrganization(String param)
    {
        contactOrganization = param;
    }

    public final boolean hasContactOrganization()
    {
        return contactOrganization != null;
    }

    public final void clearContactOrganization()
    {
        contactOrganization = null;
    }

    /**
     * Not reset by initialize and not carried in the app data; it starts null from the field
     * default.
     */
    public final String getNickname()
    {
        return nickname;
    }

    public final void setNickname(String param)
    {
        this.nickname = param;
    }

    public final boolean hasNickname()
    {
        return this.nickname != null;
    }

    public final void clearNickname()
    {
        this.nickname = null;
    }

    public final String getSortKey()
    {
        return sortKey;
    }

    public final void setSortKey(String param)
    {
        sortKey = param;
    }

    public final boolean hasSortKey()
    {
        return sortKey != null;
    }

    private void clearSortKey()
    {
        sortKey = null;
    }

    /**
     * Private, like its setter, so attachments move only through toDto and applyDto, as the dto's
     * relationNames.
     */
    private List getAttachments()
    {
        return attachments;
    }

    private void setAttachments(List param)
    {
        attachments = param;
    }

    private void clearAttachments()
    {
        attachments = null;
    }

    public final Boolean getInheritedPictures()
    {
        return inheritedPictures;
    }

    /**
     * The argument is unboxed into a boolean field, so passing null throws NullPointerException.
     */
    public final void setInheritedPictures(Boolean param)
    {
        inheritedPicturesSet = true;
        inheritedPictures = param;
    }

    public final boolean isInheritedPicturesSet()
    {
        return inheritedPicturesSet;
    }

    private void clearInheritedPictures()
    {
        inheritedPicturesSet = false;
        inheritedPictures = false;
    }

    public final Boolean getOwner()
    {
        return owner;
    }

    /**
     * The argument is unboxed into a boolean field, so passing null throws NullPointerException.
     */
    public final void setOwner(Boolean owner)
    {
        ownerSet = true;
        this.owner = owner;
    }

    public final boolean isOwnerSet()
    {
        return ownerSet;
    }

    private void clearOwner()
    {
        this.ownerSet = false;
        this.owner = false;
    }

    /**
     * Filled from the dto's linked value by applyDto and sent back the same way by toDto.
     */
    public final boolean isEditable()
    {
        return this.editable;
    }

    public final void setEditable(boolean param)
    {
        editableSet = true;
        this.editable = param;
    }

    private void clearEditable()
    {
        editableSet = false;
        this.editable = false;
    }

    public final boolean isArchived()
    {
        return this.archived;
    }

    /**
     * Private, so archived changes only through applyDto, from the dto's cprEnabled value.
     */
    private void setArchived(boolean param)
    {
        archivedSet = true;
        this.archived = param;
    }

    private void clearArchived()
    {
        this.archivedSet = false;
        this.archived = false;
    }

    public final long getContactId()
    {
        return this.contactId;
    }

    /**
     * Zero is accepted and counts as present, since hasContactId tests >= 0; once set, no public
     * method brings the id back to -1.
     */
    public final void setContactId(long contactId)
    {
        if (contactId < 0)
            throw new IllegalArgumentException("ID must be >= 0 or unset");
        this.contactId = contactId;
    }

    public final boolean hasContactId()
    {
        return this.contactId >= 0;
    }

    private void clearContactId()
    {
        this.contactId = -1;
    }

    /**
     * -1 means absent, but the setter accepts any value, -1 included, and no has method exists, so
     * callers compare with -1 themselves.
     */
    public final long getSequenceNumber()
    {
        return this.sequenceNumber;
    }

    public final void setSequenceNumber(long sequenceNumber)
    {
        this.sequenceNumber = sequenceNumber;
    }

    private void clearSequenceNumber()
    {
        sequenceNumber = -1;
    }

    /**
     * Starts true from its field initializer and is not touched by initialize.
     */
    public final void setEnabled(boolean enabled)
    {
        this.enabled = enabled;
    }

    public final boolean isEnabled()
    {
        return this.enabled;
    }

    public final boolean isActiveOwner()
    {
        return activeOwner;
    }

    /**
     * Marks the value as supplied, so isActiveOwnerSet turns true even when false is passed.
     */
    public final void setActiveOwner(boolean param)
    {
        activeOwner = param;
        activeOwnerSet = true;
    }

    public final boolean isActiveOwnerSet()
    {
        return activeOwnerSet;
    }

    /**
     * Applies the "en-hello" JSON only when the attributes, their app data, the map and the key all
     * exist; otherwise the contact is left unchanged. The stored value is cast to String.
     */
    public final void readAppData()
    {
        NoteAttributes point;

        if (!hasAttributes())
            return;

        point = getAttributes();

        if (!point.hasApplicationData())
            return;

        com.evernote.api.type.ApplicationData data = point.getApplicationData();

        if (data.hasMap())
        {
            Map map = data.getMap();
            // Fields whose dto value is null or empty keep what they had before this call, as
            // applyDto decides.
            if (map.containsKey("en-hello"))
                applyDto(AppDataJson.fromJson((String)map.get("en-hello")));
        }
    }

    /**
     * Creates the attributes, app data and map where missing, so after this call the note always
     * has attributes. Only the "en-hello" entry is replaced; other keys in the map stay.
     */
    public final void writeAppData()
    {
        NoteAttributes point;

        if (!hasAttributes())
        {
            point = new NoteAttributes();
            setAttributes(point);
        }
        else
            point = getAttributes();

        com.evernote.api.type.ApplicationData data;

        if (!point.hasApplicationData())
        {
            data = new com.evernote.api.type.ApplicationData();
            point.setApplicationData(data);
        }
        else
            data = point.getApplicationData();

        Map map;

        if (!data.hasMap())
        {
            map = new HashMap();
            data.setMap(map);
        }
        else
            map = data.getMap();

        // Serializes the current toDto result, so extra dto fields from a subclass land in the
        // same entry.
        map.put("en-hello", AppDataJson.toJson(toDto()));
    }

    /**
     * Descendants of this class can override this method to declare subclass-specific properties.
     *
     * @return ApplicationData describing this instance
     */
    protected ApplicationData toDto()
    {
        ApplicationData ret = new ApplicationData();
        // Dto fields take contact values under other names: importEnabled from fromEvent, linked
        // from editable, partnerId from sortKey, relationNames from attachments and cprEnabled
        // from archived.
        ret.importEnabled = getFromEvent();
        ret.language = getLanguage();
        ret.linked = isEditable();
        ret.partnerId = getSortKey();
        ret.relationNames = getAttachments();
        ret.cprEnabled = isArchived();
        return ret;
    }

    /**
     * Descendants of this class can override this method to handle subclass-specific properties.
     *
     * @param dto ApplicationData being applied to this instance.
     */
    protected void applyDto(ApplicationData dto)
    {
        // Booleans are always overwritten and marked as supplied; strings replace the current
        // value only when non-empty and the list only when non-null. Example: a dto with language
        // "" and partnerId "x" keeps the old language and sets sortKey to "x".
        setFromEvent(dto.importEnabled);
        if (!TextUtils.isEmpty(dto.language))
            setLanguage(dto.language);
        setEditable(dto.linked);
        if (!TextUtils.isEmpty(dto.partnerId))
            setSortKey(dto.partnerId);
        if (dto.relationNames != null)
            setAttachments(dto.relationNames);
        setArchived(dto.cprEnabled);
    }

    /**
     * The group source shared by linked encounters, kept in the note's own source field.
     */
    public final String getSource()
    {
        return source;
    }

    public final boolean hasSource()
    {
        return source != null;
    }

    public final void setOwnerGuid(String param)
    {
        ownerGuid = param;
    }

    public final void clearOwnerGuid()
    {
        ownerGuid = null;
    }

    /**
     * A plain flag with no set marker, carried neither in the app data nor in describe output.
     */
    public final boolean hasProfilePictures()
    {
        return hasProfilePictures;
    }

    public final void setHasProfilePictures(boolean param)
    {
        hasProfilePictures = param;
    }

    public final boolean hasAttachments()
    {
        return hasAttachments;
    }

    public final void setHasAttachments(boolean param)
    {
        hasAttachments = param;
    }

    /**
     * -1 from the field initializer until setGroupId is called.
     */
    public final long getGroupId()
    {
        return groupId;
    }

    public final void setGroupId(long param)
    {
        groupId = param;
    }

    /** The meeting time, kept as the note's creation time. */
    public final long getTimestamp()
    {
        return getCreated();
    }

    public final void setTime(long time)
    {
        setCreated(time);
    }

    /** The meeting place's coordinates live in the note attributes. */
    public final boolean hasLocation()
    {
        // True whenever attributes exist, for example right after writeAppData, even when they
        // hold no coordinates.
        return hasAttributes();
    }

    public final NoteAttributes getLocation()
    {
        return getAttributes();
    }

    public final void setLocation(NoteAttributes location)
    {
        setAttributes(location);
    }

    @Override
    public String toString()
    {
        return describe("");
    }

    /**
     * Writes one line per field, each prefixed by indent with the value in double quotes; absent
     * strings print as null and an unset contactId as -1.
     */
    protected String describe(String indent)
    {
        double latitude;
        double longitude;

        StringBuilder sb = new StringBuilder();
        sb.append(String.format("%sId                    : \"%d\"\n", indent, contactId));
        sb.append(String.format("%sDisplay As            : \"%s\"\n", indent, displayAs));
        sb.append(String.format("%sGiven Name            : \"%s\"\n", indent, givenName));
        sb.append(String.format("%sFamily Name           : \"%s\"\n", indent, familyName));
        sb.append(String.format("%sNote                  : \"%s\"\n", indent, note));
        sb.append(String.format("%sPlace                 : \"%s\"\n", indent, place));
        sb.append(String.format("%sAddress               : \"%s\"\n", indent, address));
        sb.append(String.format("%sLanguage              : \"%s\"\n", indent, language));
        sb.append(String.format("%sGooglePlaceUrl        : \"%s\"\n", indent, googlePlaceUrl));
        sb.append(String.format("%sIs From Event         : \"%b\"\n", indent, fromEvent));
        sb.append(String.format("%sIs Inherited Pictures : \"%b\"\n", indent, inheritedPictures));
        sb.append(String.format("%sIs Owner              : \"%b\"\n", indent, owner));
        sb.append(String.format("%sIs Active Owner       : \"%b\"\n", indent, activeOwner));
        sb.append(String.format("%sPhonetic Given Name   : \"%s\"\n", indent, phoneticGivenName));
        sb.append(String.format("%sPhonetic Family Name  : \"%s\"\n", indent, phoneticFamilyName));
        sb.append(String.format("%sContact Title         : \"%s\"\n", indent, contactTitle));
        sb.append(String.format("%sContact Organization  : \"%s\"\n", indent, contactOrganization));

        // Shows the raw stored JSON only when the attributes, their app data and the map all exist
        // and the map holds the key, the same test readAppData uses.
        if (hasAttributes())
        {
            NoteAttributes gp = getAttributes();
            if (gp.hasApplicationData())
            {
                com.evernote.api.type.ApplicationData nad = gp.getApplicationData();
                if (nad.hasMap() && nad.getMap().containsKey("en-hello"))
                    sb.append(String.format("%sappData(en-hello)     : \"%s\"\n", indent, nad.getMap().get("en-hello")));
            }
        }

        // -1 marks a missing coordinate
        if (hasAttributes())
        {
            latitude = getAttributes().hasLatitude() ? getAttributes().getLatitude() : -1;
            longitude = getAttributes().hasLongitude() ? getAttributes().getLongitude() : -1;
        }
        else
        {
            latitude = -1;
            longitude = -1;
        }

        sb.append(String.format("%sLatitude              : \"%f\"\n", indent, latitude));
        sb.append(String.format("%sLongitude             : \"%f\"\n", indent, longitude));
        // localId and getNotebookId come from the note base class.
        sb.append(String.format("%sNote Id               : \"%d\"\n", indent, localId));
        sb.append(String.format("%sNotebook Id           : \"%d\"\n", indent, getNotebookId()));
        return sb.toString();
    }

    private String address;
    private String ownerGuid;
    private boolean hasProfilePictures;
    private boolean hasAttachments;
    private long groupId = -1;
    private boolean activeOwner;
    private boolean activeOwnerSet;
    private boolean archived;
    private boolean archivedSet;
    private List attachments;
    /**
     * -1 after initialize means no contact id; see hasContactId.
     */
    private long contactId;
    private String googlePlaceUrl;
    private String displayAs;
    private String givenName;
    private String familyName;
    private boolean editable;
    private boolean editableSet;
    private boolean enabled = true;
    private List resources;
    private String note;
    private String phoneticGivenName;
    private String phoneticFamilyName;
    private String contactTitle;
    private String contactOrganization;
    private String nickname;
    /**
     * Each boolean paired with a Set flag uses that flag to tell a supplied false apart from the
     * cleared default.
     */
    private boolean fromEvent;
    private boolean fromEventSet;
    private String place;
    private boolean inheritedPictures;
    private boolean inheritedPicturesSet;
    private String language;
    private boolean owner;
    private boolean ownerSet;
    private boolean primary;
    private boolean primarySet;
    private String sortKey;
    private long sequenceNumber;
    private boolean shared;
    private boolean sharedSet;
}
