/*
 * Feeds the connect screen's member list. onParticipantsChanged rebuilds the rows with active
 * participants first, then a separator, then inactive ones. It then restores each active row's
 * checked state from checkedItems, which the click listener fills through setSelected. getView
 * inflates one of three layouts by item kind (0 active, 1 inactive, 2 separator) and binds avatar,
 * name and met-at text; only active rows are enabled.
 */
package com.evernote.hello.ui.capture.connect;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evernote.hello.R;
import com.evernote.sdk.name.NameClassifier;
import com.evernote.sdk.ui.helper.ImageDownloader;
import com.evernote.sdk.util.FontCache;
import com.evernote.sdk.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Custom adapter for list of connection items.
 */
public class MembersAdapter extends BaseAdapter implements ParticipantListener {

    private static final String TAG = MembersAdapter.class.getSimpleName();

    private final LayoutInflater inflater;
    
    private final ImageDownloader imageLoader;
    
    private final ListView listView;
    
    /**
     * Null until the first onParticipantsChanged call, and getCount treats that as zero rows.
     */
    private List<ConnectionDetails> items;
    
    /**
     * Checked state per item id. It survives list rebuilds, and an id without an entry counts as
     * checked when the list is restored.
     */
    private android.util.LongSparseArray<Boolean> checkedItems = new android.util.LongSparseArray<Boolean>();
    
    /**
     * Position of the last active row in items, or -1 when there is none.
     */
    private int lastActiveIndex = -1;
    
    /**
     * Creates an instance of members list adapter.
     * 
     * @param context the parent activity
     * @param listView the listview to help mediate changes
     */
    MembersAdapter(Context context, ListView listView) {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.listView = listView;
        imageLoader = new ImageDownloader();
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }
    
    /**
     * Gets the count of active items.  This status will be updated whenever the 
     * participant list arrives in onParticipantsChanged. 
     * 
     * @return count of active items
     */
    public final int getActiveCount() {
        // Active rows occupy positions 0 to lastActiveIndex, so -1 gives 0 and an index of 2 gives
        // 3.
        return (lastActiveIndex+1);
    }
    
    public final void setSelected(long itemId, boolean value) {
        checkedItems.put(itemId, value);
    }

    @Override
    public Object getItem(int position) {
        return items == null || items.isEmpty() ? null : items.get(position); 
    }
    
    @Override 
    public boolean hasStableIds() {
        return true;
    }
    
    @Override 
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public long getItemId(int position) {
        // The id is the item's hashCode, which is also the key in checkedItems. A selection
        // therefore follows an item across updates only while its hashCode stays the same.
        return items.get(position).hashCode();
    }
    
    @Override
    public int getItemViewType(int position) {
        return items.get(position).getKind();
    }
    
    @Override
    public int getViewTypeCount() {
        // active, inactive and separator
        return 3;
    }
    
    @Override
    public boolean isEnabled(int position) {
        // Only active rows can be clicked or checked; inactive rows and the separator are
        // disabled.
        return getItemViewType(position) == 0;
    }
        
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MemberViewHolder holder = null;
        
        // A view is inflated only when there is nothing to recycle. A view type count of 3 means
        // the list hands back only views of the same kind.
        if (convertView == null) {
            int itemType = getItemViewType(position);
            
            switch (itemType) {
            case 0: // active
            case 1: // inactive
                if (itemType == 0) {
                    convertView = inflater.inflate(R.layout.hello_connect_members_list_item, parent, false);
                } else {
                    convertView = inflater.inflate(R.layout.hello_connect_members_list_item_inactive, parent, false);
                }
                holder = new MemberViewHolder();
                holder.avatar = (ImageView) convertView.findViewById(R.id.member_avatar);
                holder.name = (TextView) convertView.findViewById(R.id.member_name);
                holder.metAt = (TextView) convertView.findViewById(R.id.member_met_at);
                convertView.setTag(holder);
                break;
            case 2: // separator
                // The separator gets no holder or tag, so holder stays null, even when a separator
                // is recycled, and the binding below is skipped.
                convertView = inflater.inflate(R.layout.hello_connect_members_list_separator, parent, false);
                TextView label = (TextView) convertView.findViewById(R.id.member_separator_text);
                label.setTypeface(FontCache.getRobotoRegular(inflater.getContext()));
                break;
                
            default:
                break;
            }
        } else {
            holder = (MemberViewHolder) convertView.getTag();
        }
        
        if (holder != null) {
            ConnectionDetails item = items.get(position);
            String metAtFormatString = null;

            // The avatar comes from the address value loaded through ImageDownloader when
            // non-empty, else from the decoded avatar bytes, else from the placeholder.
            String addr = item.getAddress();
            if (!TextUtils.isEmpty(addr)) {
                imageLoader.display(addr, holder.avatar);
            } else if (item.getAvatar() != null) {
                byte[] bytes = item.getAvatar();
                holder.avatar.setImageBitmap(BitmapFactory.decodeByteArray(bytes, 0, bytes.length));
            } else {
                holder.avatar.setImageResource(R.drawable.contact_placeholder);
            }
            String firstname = item.getFirstName();
            String lastname = item.getLastName();
            // The name checked is the first name, or the last name when the first is empty. If the
            // classifier does not report it as neutral, first and last names are swapped for
            // display.
            if (!NameClassifier.isNeutral(TextUtils.isEmpty(firstname) ? lastname : firstname)) {
                firstname = item.getLastName();
                lastname = item.getFirstName();
            }
            
            // Missing parts become empty strings and trim removes the leftover space, so a last
            // name alone shows without a leading blank.
            String concatName = String.format("%s %s", TextUtils.isEmpty(firstname) ? "" : firstname, TextUtils.isEmpty(lastname) ? "" : lastname);
            holder.name.setText(concatName.trim());
            if (holder.metAt != null) {
                // A last-seen value of -1 leaves the string null, which clears any text left over
                // in a recycled row.
                if (item.getLastSeen() != -1) {
                    metAtFormatString = String.format("%s %s", inflater.getContext().getString(R.string.hello_connect_met_at), StringUtils.formatTime(inflater.getContext(), item.getLastSeen()));
                }
                holder.metAt.setText(metAtFormatString);
            }
        }
        return convertView;
    }

    @Override
    public final void onParticipantsChanged(final List participants) {
        //need to set the last index of active items in the received list so we can overlay the separator
        int lastActive = -1;
        List<ConnectionDetails> data = new ArrayList<>();
        
        if (participants != null) {
            for (ConnectionDetails item : (List<ConnectionDetails>) participants) {
                // Active items are inserted at lastActive, which keeps them ahead of all inactive
                // ones in arrival order. Example: A active, B inactive, C active gives A, then A,
                // B, then C inserted at 1 for A, C, B, with lastActive 1.
                if (item.isActive()) {
                    item.setKind(0);
                    lastActive++;
                    data.add(lastActive, item);
                } else {
                    item.setKind(1);
                    data.add(item);
                }
            }
        }
        
        // Saved before the separator shifts lastActive, so getActiveCount counts only active
        // people.
        lastActiveIndex = lastActive;
        
        // if the last active index is less than the last index of the list
        // then there are inactive participants, so insert a dummy separator item
        // before the first inactive participant; the separator counts as a shown item
        if (lastActive < (data.size() - 1)) {
            lastActive++;
            // Continuing the example, lastActive becomes 2 and the rows are A, C, separator, B.
            data.add(lastActive, new ConnectionDetails(2));
        }
        
        items = data;
        
        // lastActive is at least 0 whenever data holds anything, since the separator is added even
        // when every participant is inactive. The else branch therefore runs only for an empty
        // list.
        if (lastActive >= 0) {
            notifyDataSetChanged();
            
            // Cleared first so positions checked under the previous row layout do not carry over.
            listView.clearChoices();
            
            int index = 0;
            for (int loop = 0, len = getCount(); loop < len; loop++) {
                if (isEnabled(loop)) {
                    index = listView.getHeaderViewsCount() + loop;
                    // List positions include header views, hence the offset.
                    listView.setItemChecked(index, checkedItems.get(getItemId(loop), true));
                }
            }
        } else if (items != null) {
            items.clear();
            notifyDataSetChanged();
        }
    }
}
