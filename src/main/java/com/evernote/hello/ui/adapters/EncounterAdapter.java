/*
 * Feeds a list of encounter rows, each a ListItem wrapping a Contact, and binds each row's date,
 * time, location map, attachments, related notes, related people and note text. The rows live in
 * the items list rather than in ArrayAdapter's own storage, so getCount, getItem and clear are
 * overridden to read it. The update methods find an item by contact id, change its Contact in
 * place and call notifyDataSetChanged so getView binds the row again. Attachment, people and
 * related-note adapters for each contact come from three caches owned by the caller and keyed by
 * contact id. Bitmap and map results arrive through callbacks and are posted onto handler before
 * they touch any view.
 */
package com.evernote.hello.ui.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evernote.api.type.NoteAttributes;
import com.evernote.hello.R;
import com.evernote.hello.contact.Contact;
import com.evernote.hello.ui.widgets.AttachmentGroup;
import com.evernote.hello.ui.widgets.PeopleGridView;
import com.evernote.hello.ui.widgets.location.LocationInfoWidget;
import com.evernote.sdk.cache.BitmapCallback;
import com.evernote.sdk.cache.ImageLoader;
import com.evernote.sdk.cache.LoadRequest;
import com.evernote.sdk.encounter.EncounterFetcher;
import com.evernote.sdk.util.FontCache;
import com.evernote.sdk.util.SparseLongArray;
import com.evernote.sdk.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class EncounterAdapter extends ArrayAdapter<Object> implements BitmapCallback {
    static final String TAG = EncounterAdapter.class.getSimpleName();

    private final LayoutInflater inflater;
    /**
     * The only source of rows; positions given to getView and getEncounterAt index straight into
     * this list.
     */
    List <ListItem> items = new ArrayList<ListItem>();
    ImageLoader bitmapHelper;
    /**
     * Created in the constructor, so it posts to the looper of the thread that built the adapter;
     * loader callbacks use it to get back onto that thread.
     */
    Handler handler;

    /**
     * Each cache maps a contact id to an adapter object, and getView casts the values to
     * AttachmentAdapter, PeopleAdapter and RelatedNotesAdapter, so each cache must hold only its
     * matching type.
     */
    private SparseLongArray notesCache, peopleCache, attachmentCache;

    ActionListener callbacks;

    private Typeface typefaceRegular, typefaceLight;
    
    public EncounterAdapter(Context context, ImageLoader bitmapHelper,
            SparseLongArray attachmentCache, SparseLongArray peopleCache, SparseLongArray notesCache, ActionListener callbacks) {
        super(context, R.layout.contact_details_item, R.id.contact_details_item_type);

        inflater = LayoutInflater.from(context);
        handler = new Handler();

        this.attachmentCache = attachmentCache;
        this.peopleCache = peopleCache;
        this.notesCache = notesCache;
        this.bitmapHelper = bitmapHelper;
        this.callbacks = callbacks;

        typefaceRegular = FontCache.getRobotoItalic(context);
        typefaceLight = FontCache.getRobotoRegular(context);
    }

    /**
     * Only appends and does not call notifyDataSetChanged, so the caller must notify once its
     * items are added; duplicate contact ids are not checked, and lookups by id then find the
     * first one.
     */
    public final void addItem(ListItem item) {
        items.add(item);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return getEncounterAt(position);
    }

    /**
     * Removes the first item with a matching contact id and stops at once; the break right after
     * items.remove keeps the for-each loop from advancing its iterator over the changed list.
     * Returns false when no id matches, and does not notify.
     */
    public final boolean removeEncounter(Contact contact) {
        boolean foundContact = false;
        for (ListItem item : items) {
            Contact c = item.getNote();
            if (c.getContactId() == contact.getContactId()) {
                items.remove(item);
                foundContact = true;
                break;
            }
        }
        return foundContact;
    }

    @Override
    public void clear() {
        items.clear();
    }

    /**
     * updates the data for a specific contact
     */
    public final void updateEncounterLocation(long contactId, String location, String address, double latitude,
            double longitude) {
        // Unknown ids leave everything unchanged and send no notification.
        ListItem item = findItem(contactId);
        if (item != null) {
            item.note.setPlace(location);
            item.note.setAddress(address);

            // Coordinates of exactly 0,0 mean no coordinates: only the place name and address
            // change, and any stored location stays. Latitude 0 with longitude 12.5 still stores
            // both values. getView treats 0,0 the same way and shows the empty label.
            if(latitude != 0 || longitude != 0) {
                // A NoteAttributes is created the first time so the two setters below have an
                // object to write into.
                if(!item.note.hasLocation()) {
                    item.note.setLocation(new NoteAttributes());
                }
                item.note.getLocation().setLatitude(latitude);
                item.note.getLocation().setLongitude(longitude);
            }
            notifyDataSetChanged();
        }
    }

    public final void updateTime(long contactId, long timestamp) {
        ListItem item = findItem(contactId);
        if (item != null) {
            item.note.setTime(timestamp);
            notifyDataSetChanged();
        }
    }

    public final void updateNote(long contactId, String content) {
        ListItem item = findItem(contactId);
        if (item != null) {
            item.note.setNote(content);
            notifyDataSetChanged();
        }
    }

    /**
     * updates the data for a specific contact
     */
    public final void setItemChecked(long contactId, boolean select) {
        ListItem item = findItem(contactId);
        if (item != null) {
            item.setSelected(select);
            notifyDataSetChanged();
        }
    }
    
    public final Contact getEncounterAt(int position) {
        return items.get(position).note;
    }

    /**
     * Linear scan that returns the first matching index, or -1 when no item has the id.
     */
    public final int positionOf(long contactId) {
        if (items != null) {
            int size = items.size();
            for (int i = 0; i < size; i++) {
                if (items.get(i).note.getContactId() == contactId) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Same scan as positionOf but returns the item or null; every update method relies on that
     * null to do nothing for an unknown id.
     */
    private ListItem findItem(long contactId) {
        ListItem foundItem = null;
        for (ListItem item : items) {
            if (item.note.getContactId() == contactId) {
                foundItem = item;
                break;
            }
        }
        return foundItem;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Child views are looked up once per inflated row and kept in an ItemViews stored as the
        // row's tag; a recycled row reads the tag back instead of searching its views again.
        ItemViews views;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.encounter_item, parent, false);
            
            views = new ItemViews();
            views.titleText = (TextView) convertView.findViewById(R.id.encounter_date);
            views.subtitleText = (TextView) convertView.findViewById(R.id.encounter_time);
            views.contentLayout = convertView.findViewById(R.id.encounter_date_box);
            views.divider = convertView.findViewById(R.id.encounter_time_box);

            views.locationInfo = (LocationInfoWidget) convertView.findViewById(R.id.location_and_photo_field);
            views.mapImage = (ImageView) views.locationInfo.findViewById(R.id.map_image);
            views.actionRow = views.locationInfo.findViewById(R.id.geo_info_holder);
            
            views.attachButton = (ImageButton) convertView.findViewById(R.id.take_photo_button);
            views.attachments = (AttachmentGroup) convertView.findViewById(R.id.attachement_list);
            views.secondaryAttachments = (AttachmentGroup) convertView.findViewById(R.id.related_notes_list);
            views.doneText = (TextView)convertView.findViewById(R.id.related_notes_title);
            views.doneText.setTypeface(typefaceLight);
            views.loadingText = (TextView) convertView.findViewById(R.id.related_notes_text);
            views.loadingText.setTypeface(typefaceLight);
            views.progress = (ProgressBar) convertView.findViewById(R.id.related_notes_progress);
            views.statusText = (TextView) convertView.findViewById(R.id.no_related_notes_text);
            views.statusText.setTypeface(typefaceRegular);

            views.relatedContainer = convertView.findViewById(R.id.relative_contact_field);
            views.countText = (TextView) convertView.findViewById(R.id.relative_contact_field_title);
            views.countText.setTypeface(typefaceLight);
            views.peopleGrid = (PeopleGridView) convertView.findViewById(R.id.related_people_grid);

            views.replyInput = (TextView) convertView.findViewById(R.id.note);
            views.replyInput.setTypeface(typefaceLight);

            views.thumbnail = (ImageView) convertView.findViewById(R.id.encounter_item_time_spinter_triangle);
            views.avatarImage = (ImageView) convertView.findViewById(R.id.related_encounter_photo);
            views.footer = convertView.findViewById(R.id.photo_field);
            TextView tv = (TextView)convertView.findViewById(R.id.photo_field_text);
            tv.setTypeface(typefaceLight);
            views.peopleSection = (TextView)convertView.findViewById(R.id.related_people_view_all);
            
            // Init the map widget
            views.locationInfo.setBitmapHelper(bitmapHelper);
            
            // Made once per row and tied to this holder; getView hands it to a cached people
            // adapter that is still empty.
            views.countListener = new CountVisibilityListener(this, views);
            
            convertView.setTag(views);
        } else {
            views = (ItemViews) convertView.getTag();
        }
        // Set on every bind, outside the inflate branch, so a recycled row reports map results for
        // its current position.
        views.locationInfo.setOnMapImageChangedListener(new EncounterMapListener(this, views, position));

        final ListItem listItem = items.get(position);
        
        Contact contact = listItem.note;
        final long contactId = contact.getContactId();
        
        // avatar
        views.avatarImage.setOnClickListener(new DetailAddressClickListener(this, listItem));
        // Both branches put the placeholder in first so a recycled row never shows the previous
        // contact's picture; only contacts without inherited pictures start a fetch, whose
        // callback gets this row's holder and item.
        if (contact.getInheritedPictures()) {
            views.avatarImage.setImageResource(R.drawable.contact_placeholder);
        } else {
            views.avatarImage.setImageResource(R.drawable.contact_placeholder);
            EncounterFetcher.fetchEncounters(contactId, false, new ContactLoadCallback(this, views, listItem));
        }

        // One listener serves both the attach button and the footer, so both act on the same
        // contact id.
        ItemIdClickListener clickListener = new ItemIdClickListener(this, contactId);
        // attach photo
        views.attachButton.setOnClickListener(clickListener);
        views.footer.setOnClickListener(clickListener);
        
        // set attachments
        AttachmentAdapter attachmentAdapter = (AttachmentAdapter) attachmentCache.get(contactId);
        if (attachmentAdapter != null) {
            views.attachments.setAdapter(attachmentAdapter);
        }
        
        // Related notes
        
        // Show the appropriate layout based on the status of the reply
        if (listItem.isValueSet()) {
            views.progress.setVisibility(View.GONE);
            if (listItem.isSelected()) {
                views.statusText.setVisibility(View.GONE);
                views.doneText.setVisibility(View.GONE);
                views.loadingText.setVisibility(View.VISIBLE);
                views.secondaryAttachments.setVisibility(View.VISIBLE);
            } else {
                views.secondaryAttachments.setVisibility(View.GONE);
                views.doneText.setVisibility(View.GONE);
                views.loadingText.setVisibility(View.GONE);
                views.statusText.setVisibility(View.VISIBLE);
            }
        } else {
            views.progress.setVisibility(View.GONE);
            views.secondaryAttachments.setVisibility(View.GONE);
            views.statusText.setVisibility(View.GONE);
            views.loadingText.setVisibility(View.GONE);
            views.doneText.setVisibility(View.VISIBLE);
        }

        // check for new notes in the relatedNotes cache
        RelatedNotesAdapter relatedNotesAdapter = (RelatedNotesAdapter) notesCache.get(contactId);
        if (relatedNotesAdapter != null) {
            views.secondaryAttachments.setAdapter(relatedNotesAdapter);
        }
        views.doneText.setOnClickListener(new ItemExpandClickListener(this, contactId, views));

        // The people section is set up only when a people adapter is cached for this contact: with
        // entries it is shown with the grid capped at two rows; when empty it is hidden and
        // countListener is registered so the row can react once people arrive.
        PeopleAdapter subAdapter = (PeopleAdapter) peopleCache.get(contactId);
        if (subAdapter != null) {
            views.peopleGrid.setAdapter(subAdapter);
            views.peopleGrid.setMaxRow(2L);
            views.peopleGrid.setOnLayoutFinishedListener(new RefreshListener(this, views));
            views.peopleSection.setOnClickListener(new ShowPersonClickListener(this, subAdapter));
            if (subAdapter.getCount() > 0) {
                views.relatedContainer.setVisibility(View.VISIBLE);
            } else {
                views.relatedContainer.setVisibility(View.GONE);
                // check for change for later when relatedpeople data becomes available
                subAdapter.setListener(views.countListener);
            }
        }

        // Set on every bind; subAdapter is null here when the cache holds no people adapter for
        // this contact.
        views.peopleGrid.setOnItemClickListener(new PersonItemClickListener(this, subAdapter));

        // info data
        long encounterTime = contact.getTimestamp();
        
        views.titleText.setText(StringUtils.formatDate(getContext(), encounterTime));
        views.subtitleText.setText(StringUtils.formatTime(getContext(), encounterTime));
        views.titleText.setTypeface(typefaceLight);
        views.subtitleText.setTypeface(typefaceLight);

        // Both tap targets carry the contact id and the encounter timestamp from this bind.
        views.contentLayout.setOnClickListener(new PositiveActionClickListener(this, contactId, encounterTime));
        views.divider.setOnClickListener(new NegativeActionClickListener(this, contactId, encounterTime));

        // location
        double latitude = contact.hasLocation() ? contact.getLocation().getLatitude() : 0.0;
        double longitude = contact.hasLocation()? contact.getLocation().getLongitude() : 0.0;

        // Set the location label from the data
        if (!StringUtils.isBlank(contact.getPlace())) {
            views.locationInfo.setPlaceName(contact.getPlace());
        } else {
            // An empty name rather than nothing, so a recycled row does not keep the previous
            // contact's place name.
            views.locationInfo.setPlaceName("");
        }
        views.locationInfo.setAddress(contact.getAddress());

        PlaceClickListener plistener = new PlaceClickListener(this, contactId, latitude, longitude, contact);
        views.actionRow.setOnClickListener(plistener);
        
        // Tapping on the map image
        views.mapImage.setOnClickListener(new PlaceTapListener(this, contactId, latitude, longitude, contact));

        // A contact with no location arrives here as 0.0, 0.0 and gets the empty label; any
        // non-zero coordinate draws the map at those coordinates.
        if (latitude == 0.0 && longitude == 0.0) {
            views.locationInfo.setEmptyLabel();
        } else {
            views.locationInfo.setLocation(latitude, longitude, false);
        }
        // reply
        if (!StringUtils.isBlank(contact.getNote())) {
            views.replyInput.setText(contact.getNote());
        } else {
            // Setting null clears any note text left over from the row's previous contact.
            views.replyInput.setText(null);
        }
        // These listeners capture the position of this bind, and the next bind of the row replaces
        // them.
        views.replyInput.setOnClickListener(new ItemTextClickListener(this, position, views));

        // Timeline item touch listener
        views.thumbnail.setOnClickListener(new ItemViewClickListener(this, position, views));
        
        return convertView;
    }

    @Override
    public final void onBitmapLoaded(LoadRequest req) {
        
        // The loader may call from another thread; posting moves ContactImageRunnable onto the
        // thread that owns handler.
        handler.post(new ContactImageRunnable(this, req));
    }
}
