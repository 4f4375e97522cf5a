/*
 * Adapter that shows SocialContact profiles as rows with avatar, name, position line and location
 * line. It keeps its own item list instead of ArrayAdapter's storage, so getItem, getCount and
 * clear all go to that list. Once setCallback has set a handler, each row's check icon is shown
 * and wired to ProfileClickListener, which also needs the fragment manager from setFragment and
 * reports the picked contact with the stored encounter id. Row text falls back through several
 * contact fields.
 */
package com.evernote.hello.ui.encounter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evernote.hello.R;
import com.evernote.hello.contact2.Affiliation;
import com.evernote.hello.contact2.LinkedInPosition;
import com.evernote.hello.contact2.SocialContact;
import com.evernote.hello.contact2.SocialNetworkCompany;
import com.evernote.sdk.ui.helper.ImageDownloader;
import com.evernote.sdk.util.StringUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ProfileAdapter extends ArrayAdapter {
    private static final String TAG = ProfileAdapter.class.getSimpleName();

    /**
     * Weak, so this adapter does not keep the fragment manager alive; a cleared reference makes
     * ProfileClickListener ignore taps.
     */
    WeakReference fragmentRef;
    /**
     * Raw list of SocialContact objects, cast on every read; setItems and clear replace it rather
     * than change it.
     */
    List items;
    long encounterId;
    ContactCallback connectHandler;
    private final LayoutInflater inflater;
    private final ImageDownloader imageDownloader;

    @Override
    public Object getItem(int position) {
        return getProfile(position);
    }

    public ProfileAdapter(Context context) {
        super(context, R.layout.linked_in_item, R.id.name);
        items = new ArrayList();
        inflater = LayoutInflater.from(context);
        imageDownloader = new ImageDownloader();
    }

    /**
     * Call before rows are bound: rows bound while the handler is null get no check listener.
     */
    public final void setCallback(ContactCallback cc, long id) {
        connectHandler = cc;
        encounterId = id;
    }

    public final void setFragment(android.support.v4.app.FragmentManager fm) {
        fragmentRef = new WeakReference(fm);
    }

    /**
     * The current list is replaced, never emptied in place, so the caller's earlier list keeps its
     * items. A null argument leaves the adapter empty. Otherwise the given list itself is adopted.
     */
    public final void setItems(List res) {
        items = new ArrayList();
        if (res != null) {
            items = res;
        }
    }

    @Override
    public void clear() {
        // Unlike ArrayAdapter.clear, this does not notify observers; the caller must call
        // notifyDataSetChanged, as SearchResultsUpdater does.
        items = new ArrayList();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    public final SocialContact getProfile(int pos) {
        return (SocialContact)items.get(pos);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ProfileViewHolder holder;
        // A new row has its child views looked up once and kept in a ProfileViewHolder tag; a
        // recycled row reuses that holder.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.linked_in_item, parent, false);
            holder = new ProfileViewHolder();
            holder.avatar = (ImageView)convertView.findViewById(R.id.avatar);
            holder.name = (TextView)convertView.findViewById(R.id.name);
            holder.position = (TextView)convertView.findViewById(R.id.position);
            holder.location = (TextView)convertView.findViewById(R.id.location);
            holder.check = (ImageView)convertView.findViewById(R.id.check);
            convertView.setTag(holder);

        } else {
            holder = (ProfileViewHolder)convertView.getTag();
        }
        if (connectHandler != null && holder.check != null) {
            holder.check.setVisibility(View.VISIBLE);
            // A new listener on each bind, because a recycled row may have shown another position.
            holder.check.setOnClickListener(new ProfileClickListener(this, position));
        }

        SocialContact contact = (SocialContact)items.get(position);
        String photoUrl;
        // The id wins when not blank; otherwise first name and display name are joined, which
        // gives an empty string when the first name is null.
        String name = !StringUtils.isBlank(contact.getId()) ?
                contact.getId()
                : joinNonEmpty(contact.getFirstName(), contact.getDisplayName(), " ");
        if (name != null) {
            holder.name.setText(name);
        } else {
            holder.name.setText("");
        }
        // Cleared because a recycled row may still hold the last contact's text, and the blank
        // checks below read these views.
        holder.position.setText("");
        holder.location.setText("");

        List positions = contact.getPositions();
        if (positions != null) {
            // Every current position rewrites the text, so the last current one in the list
            // decides it.
            for (Object item : positions) {
                LinkedInPosition linkedInPosition = (LinkedInPosition)item;
                if (linkedInPosition.isCurrent()) {
                    SocialNetworkCompany company = linkedInPosition.getCompany();
                    String title = joinNonEmpty(linkedInPosition.getTitle()
                            , company != null ? company.getName() : null, " at ");
                    if (title != null) {
                        holder.position.setText(title);
                    }
                }
            }
        }
        // Fallback order: current position, then job title, then joined affiliation names, each
        // used only while the text is still blank.
        if (StringUtils.isBlank(holder.position.getText().toString()) && !StringUtils.isBlank(contact.getJobTitle())) {
            holder.position.setText(contact.getJobTitle());
        }
        String affiliationsStr = Affiliation.joinNames(contact.getAffiliations());
        if (StringUtils.isBlank(holder.position.getText().toString()) && !StringUtils.isBlank(affiliationsStr)) {
            holder.position.setText(affiliationsStr);
        }
        if (!StringUtils.isBlank(holder.position.getText().toString())) {
            holder.position.setVisibility(View.VISIBLE);
        } else {
            holder.position.setVisibility(View.GONE);
        }

        if (!StringUtils.isBlank(contact.getSummary())) {
            holder.location.setText(getContext().getString(R.string.profile_location, contact.getSummary()));
            holder.location.setVisibility(View.VISIBLE);
        } else {
            holder.location.setVisibility(View.GONE);
        }

        // Background photo wins over the regular photo; with neither URL set, the placeholder
        // drawable is shown. Both photo objects are dereferenced, so they must not be null.
        if (!contact.getBackgroundPhoto().isUrlBlank()) {
            photoUrl = contact.getBackgroundPhoto().getUrl();
        } else if (!contact.getPhoto().isUrlBlank()) {
            photoUrl = contact.getPhoto().getUrl();
        } else {
            photoUrl = null;
        }
        if (photoUrl != null) {
            imageDownloader.display(photoUrl, holder.avatar);
        } else {
            holder.avatar.setImageResource(R.drawable.contact_placeholder);
        }
        return convertView;
    }

    /**
     * Returns an empty string when firstStr is null, even if lastStr is set; the separator and
     * lastStr are added only when both parts are non-null, and the separator gets a space on each
     * side.
     */
    private static String joinNonEmpty(String firstStr, String lastStr, String spl) {
        StringBuilder res = new StringBuilder();
        if (firstStr != null) {
            res.append(firstStr);
            if (lastStr != null) {
                if (spl != null) {
                    res.append(' ').append(spl).append(' ');
                } else {
                    res.append(' ');
                }
                res.append(lastStr);
            }
        }
        return res.toString();
    }
}
