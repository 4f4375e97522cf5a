/*
 * Adapter for a grid of related people. It keeps a list of Person entries and reports the new size
 * to an optional PositionListener after each change. Rows come in two view types: a photo cell,
 * which shows a placeholder and then starts an encounter fetch through the holder's callback, and
 * a text cell that shows a name split into two lines. Finished bitmaps come back through
 * onBitmapLoaded, which posts to a Handler created on the constructing thread.
 */
package com.evernote.hello.ui.adapters;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evernote.hello.R;
import com.evernote.sdk.cache.BitmapCallback;
import com.evernote.sdk.cache.ImageLoader;
import com.evernote.sdk.cache.LoadRequest;
import com.evernote.sdk.encounter.EncounterFetcher;
import com.evernote.sdk.name.NameClassifier;
import com.evernote.sdk.util.StringUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class PeopleAdapter extends BaseAdapter implements BitmapCallback {
    /**
     * The related_people_view_size dimension in pixels, truncated to an int.
     */
    int itemSize;
    ImageLoader loader;
    Handler handler;
    private List people;
    private LayoutInflater inflater;
    private Context context;
    private PositionListener listener;

    public PeopleAdapter(Context context, ImageLoader loader) {
        this.people = new ArrayList();
        this.loader = loader;
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        // A no-argument Handler binds to the looper of the constructing thread, so the adapter
        // must be built on a thread that has one.
        this.handler = new Handler();
        this.itemSize = (int)context.getResources().getDimension(R.dimen.related_people_view_size);
    }

    public final void setListener(PositionListener listener) {
        this.listener = listener;
    }

    /**
     * The list is kept by reference, so later add, clear and remove calls change the caller's list
     * too.
     */
    public final void setItems(List items) {
        this.people = items;
        if(this.listener != null) {
            this.listener.onItemSelected(this.people.size());
        }

    }

    public final void addPeople(List items) {
        this.people.addAll(items);
        if(this.listener != null) {
            this.listener.onItemSelected(this.people.size());
        }

    }

    public final List getPeople() {
        return this.people;
    }

    public final void clearPeople() {
        this.people.clear();
        if(this.listener != null) {
            this.listener.onItemSelected(this.people.size());
        }

    }

    /**
     * Only the first entry with the same id is removed. The listener is still told the size even
     * if nothing matched, and a null person causes no change and no notification.
     */
    public final void removePerson(Person person) {
        if(person != null) {
            long id = person.getId();
            Iterator iterator = this.people.iterator();

            while(iterator.hasNext()) {
                Person other;
                if((other = (Person)iterator.next()).getId() == id) {
                    this.people.remove(other);
                    // Stopping right after remove keeps the iterator from being advanced over a
                    // modified list, which would throw ConcurrentModificationException.
                    break;
                }
            }

            if(this.listener != null) {
                this.listener.onItemSelected(this.people.size());
            }
        }

    }

    /**
     * 1 for people with a photo and 0 for name-only people. This must stay within
     * getViewTypeCount.
     */
    public final int getItemViewType(int position) {
        return ((Person)this.people.get(position)).hasPhoto()?1:0;
    }

    /**
     * Two types, so a recycled view is only reused for a row of the same type and the tag casts in
     * getView hold.
     */
    public final int getViewTypeCount() {
        return 2;
    }

    public final int getCount() {
        return this.people.size();
    }

    public final Object getItem(int position) {
        return this.people.get(position);
    }

    public final long getItemId(int position) {
        return ((Person)this.people.get(position)).getId();
    }

    public final View getView(int position, View convertView, ViewGroup parent) {
        switch(this.getItemViewType(position)) {
        case 0: {
            NameDetailsHolder nameDetailsViewHolder;
            if(convertView == null) {
                convertView = this.inflater.inflate(R.layout.people_name_item, parent, false);
                nameDetailsViewHolder = new NameDetailsHolder(this);
                nameDetailsViewHolder.name = (TextView)convertView.findViewById(R.id.given_name);
                nameDetailsViewHolder.details = (TextView)convertView.findViewById(R.id.family_name);
                convertView.setTag(nameDetailsViewHolder);
            } else {
                nameDetailsViewHolder = (NameDetailsHolder)convertView.getTag();
            }

            Person person = (Person)this.people.get(position);
            String givenName = person.getGivenName();
            String familyName = person.getFamilyName();
            // If any of given, family or full name is an email, its split parts replace both
            // lines. If splitting returns null the names stay as they are and no swap happens.
            String email = StringUtils.firstValidEmail(givenName, familyName, person.getName());
            if(email != null) {
                String[] parts = StringUtils.splitEmailAddress(email);
                if(parts != null) {
                    givenName = parts[0];
                    familyName = parts[1];
                }
            } else if(!TextUtils.isEmpty(givenName)) {
                String name = person.getName();
                // swap the name order unless the classifier accepts the name
                if(name != null && !NameClassifier.isNeutral(name)) {
                    String swap = givenName;
                    givenName = familyName;
                    familyName = swap;
                }
            }

            // When both parts are empty the full name goes on the first line and the second is
            // cleared. A recycled view would otherwise keep the old text there.
            if(TextUtils.isEmpty(givenName) && TextUtils.isEmpty(familyName)) {
                nameDetailsViewHolder.name.setText(person.getName());
                nameDetailsViewHolder.details.setText(null);
                break;
            }
            nameDetailsViewHolder.name.setText(givenName);
            nameDetailsViewHolder.details.setText(familyName);
            break;
        }
        case 1: {
            PhotoHolder photoViewHolder;
            if(convertView == null) {
                convertView = this.inflater.inflate(R.layout.people_item, parent, false);
                photoViewHolder = new PhotoHolder(this);
                photoViewHolder.image = (ImageView)convertView.findViewById(R.id.people);
                photoViewHolder.callback = new ContactImageCallback(this, photoViewHolder);
                convertView.setTag(photoViewHolder);
            } else {
                photoViewHolder = (PhotoHolder)convertView.getTag();
            }

            long id = ((Person)people.get(position)).getId();
            // Resetting to the placeholder before the fetch stops a recycled cell from showing the
            // previous person's photo.
            photoViewHolder.image.setImageResource(R.drawable.contact_placeholder);
            // The holder's callback is created once with the holder and reused on every bind.
            EncounterFetcher.fetchEncounters(id, true, photoViewHolder.callback);
            break;
        }
        default:
            break;
        }

        return convertView;
    }

    /**
     * Called from the image loader, which may run off the UI thread. The update is posted to the
     * handler's thread.
     */
    public final void onBitmapLoaded(LoadRequest request) {
        this.handler.post(new AvatarBitmapRunnable(this, request));
    }
}
