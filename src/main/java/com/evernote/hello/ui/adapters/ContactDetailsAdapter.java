/*
 * Adapter for a checkable list of ContactAvatar rows, each showing a name, a subtitle, an avatar
 * and a check badge. items and checked are parallel lists that setItems keeps the same length, so
 * one position indexes both. toggleChecked and checkAll set flags, and getSelectedItems returns
 * the contacts of checked rows. An avatar comes from the item's own bitmap when it has one;
 * otherwise it comes from an ImageLoadTask run on one background thread shared by every instance.
 */
package com.evernote.hello.ui.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evernote.hello.R;
import com.evernote.hello.contact2.ProfilePhoto;
import com.evernote.sdk.util.StringUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ContactDetailsAdapter extends ArrayAdapter {

    /**
     * @param context The context where the ListView associated with this
     *            ArrayAdapter is running
     * @param handler The handler to use for UI updates
     */
    public ContactDetailsAdapter(Context context, Handler handler) {
        // getView inflates its own row layout, so this layout is not used for rows.
        super(context, R.layout.contact_details_item, R.id.contact_details_item_type);
        // Held weakly so this adapter does not keep the handler reachable.
        this.handlerRef = new WeakReference<Handler>(handler);
        this.items = new ArrayList<ContactAvatar>();
        this.checked = new ArrayList<Boolean>();
        this.inflater = LayoutInflater.from(context);
        decodeOptions = new BitmapFactory.Options();
        decodeOptions.inPurgeable = true;
        // RGB_565 uses 2 bytes per pixel instead of 4, so a 100 by 100 avatar decodes to 20000
        // bytes rather than 40000.
        decodeOptions.inPreferredConfig = Bitmap.Config.RGB_565;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        AttendeeViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.attendee_item, parent, false);
            holder = new AttendeeViewHolder();
            holder.avatar = (ImageView) convertView.findViewById(R.id.attendee_photo);
            holder.nameView = (TextView) convertView.findViewById(R.id.attendee_name);
            holder.titleView = (TextView) convertView.findViewById(R.id.attendee_contact);
            holder.badge = (ImageView) convertView.findViewById(R.id.check);
            convertView.setTag(holder);
        } else {
            holder = (AttendeeViewHolder) convertView.getTag();
        }

        ContactAvatar item = items.get(position);
        String name = item.getKey();
        String title = item.getName();

        // With a blank key the name takes the first line and the subtitle is cleared; otherwise
        // the key is on top and the name below.
        if (!StringUtils.isBlank(name)) {
            holder.nameView.setText(name);
            holder.titleView.setText(title);
        } else {
            holder.nameView.setText(title);
            holder.titleView.setText("");
        }

        // A recycled row may still have a load running for its previous contact; it is cancelled,
        // with interruption, before a new one starts.
        if (holder.pending != null && !holder.pending.isCancelled() && !holder.pending.isDone()) {
            holder.pending.cancel(true);
        }

        holder.pending = null;
        // The old image is cleared so a recycled row does not show the previous contact while
        // loading.
        holder.avatar.setImageBitmap(null);

        Bitmap bitmap = item.getBitmap();
        if (bitmap != null) {
            holder.avatar.setImageBitmap(bitmap);
        } else {
            ProfilePhoto thumbnail = item.getContact().getPhoto();
            // Falls back to the alternate photo when the first is missing or empty; the placeholder
            // is used if both are.
            if (thumbnail == null || thumbnail.isUrlBlank()) {
                thumbnail = item.getContact().getAlternatePhoto();
            }

            if (thumbnail == null || thumbnail.isUrlBlank()) {
                holder.avatar.setImageResource(R.drawable.contact_placeholder);
            } else {
                // The single-thread executor runs loads one at a time in submission order; the
                // Future is kept in the holder so a later bind can cancel it.
                holder.pending = executor.submit(new ImageLoadTask(this, thumbnail, items, position, this,
                        (byte) 0));
            }
        }

        // checked is indexed by the same position as items, which setItems ensures.
        if (checked.get(position)) {
            holder.badge.setVisibility(View.VISIBLE);
        } else {
            holder.badge.setVisibility(View.INVISIBLE);
        }

        return convertView;
    }

    /**
     * Clear current contacts and add new list of contacts
     * 
     * @param contacts - new list of contacts
     */
    public final void setItems(List<ContactAvatar> contacts) {
        // The given list is kept, not copied, and every flag is reset to false; null or an empty
        // list leaves the adapter empty. The view is not refreshed here.
        items = new ArrayList<ContactAvatar>();
        checked.clear();
        if (contacts != null && !contacts.isEmpty()) {
            items = contacts;
            checked.addAll(Collections.nCopies(items.size(), false));
        }
    }

    public final List getSelectedItems() {
        List selected = new ArrayList();
        // Returns the contacts, not the ContactAvatar wrappers, in list order.
        for (int i = 0, size = checked.size(); i < size; i++) {
            if (checked.get(i)) {
                selected.add(items.get(i).getContact());
            }
        }
        return selected;
    }

    public final void toggleChecked(int position) {
        // A position outside the list throws IndexOutOfBoundsException.
        checked.set(position, !checked.get(position));
    }

    public final boolean hasChecked() {
        for (Boolean check : checked) {
            if (check)
                return true;
        }
        return false;
    }

    public final void checkAll() {
        for (int i = 0, ii = checked.size(); i < ii; i++) {
            checked.set(i, true);
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    private final LayoutInflater inflater;

    private List<ContactAvatar> items;

    private List<Boolean> checked;

    WeakReference<Handler> handlerRef;

    BitmapFactory.Options decodeOptions;

    private static final String TAG = ContactDetailsAdapter.class.getSimpleName();

    /**
     * Static, so all instances share one loading thread.
     */
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();

}
