/*
 * List adapter for related people. getView fills each row with name, position and location and,
 * for people with an avatar, asks EncounterFetcher for that person's encounters through an
 * AvatarLoadCallback. The callback's tasks post to this adapter's handler and submit a load to the
 * image loader; onBitmapLoaded then posts a BitmapSetTask that sets the bitmap. The handler is
 * created in the constructor, so it runs on the thread that builds the adapter.
 */
package com.evernote.hello.ui.encounter;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evernote.hello.R;
import com.evernote.hello.ui.adapters.Person;
import com.evernote.sdk.cache.BitmapCallback;
import com.evernote.sdk.cache.ImageLoader;
import com.evernote.sdk.cache.LoadRequest;
import com.evernote.sdk.encounter.EncounterFetcher;
import com.evernote.sdk.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class RelatedPeopleAdapter extends ArrayAdapter
    implements BitmapCallback
{

    public RelatedPeopleAdapter(Context context, ImageLoader imageloader)
    {
        super(context, R.layout.linked_in_item, R.id.name);
        people = new ArrayList();
        inflater = LayoutInflater.from(context);
        peopleSource = imageloader;
        handler = new Handler();
    }

    /**
     * Drops the current list, then adopts the given list by reference. A null argument leaves
     * the adapter empty.
     */
    public final void setPeople(List people)
    {
        this.people = new ArrayList();
        if (people != null)
          this.people = people;
    }

    /**
     * Unlike setPeople(null), this empties the held list object itself, which may be a list the
     * caller still holds.
     */
    public void clear()
    {
        people.clear();
    }

    public int getCount()
    {
        return people.size();
    }

    public final Person getPerson(int position)
    {
        return (Person)people.get(position);
    }

    public Object getItem(int position)
    {
        return getPerson(position);
    }

    public View getView(int position, View convertView, ViewGroup parent)
    {
        RelatedPersonViewHolder vh;
        // Rows are inflated once and reuse their holder from the view tag.
        if (convertView == null)
        {
            convertView = inflater.inflate(R.layout.linked_in_item, parent, false);
            vh = new RelatedPersonViewHolder();
            vh.avatarView = (ImageView)convertView.findViewById(R.id.avatar);
            vh.nameView = (TextView)convertView.findViewById(R.id.name);
            vh.positionView = (TextView)convertView.findViewById(R.id.position);
            vh.locationView = (TextView)convertView.findViewById(R.id.location);
            convertView.setTag(vh);
        } else
        {
            vh = (RelatedPersonViewHolder)convertView.getTag();
        }
        Person person = (Person)people.get(position);
        String s = (new StringBuilder()).append("(RelatedEncounter) pos: ").append(position).toString();
        String name;
        // The display name is used unless blank; otherwise first and last names are joined, and a
        // null first name yields "" even when a last name exists.
        if (!StringUtils.isBlank(person.getDisplayName()))
        {
            name = person.getDisplayName();
        } else
        {
            name = joinNames(person.getFirstName(), person.getLastName(), " ");
        }
        if (name != null)
        {
            vh.nameView.setText(name);
            String s1 = (new StringBuilder()).append("(RelatedEncounter) name: ").append(name).toString();
        } else
        {
            vh.nameView.setText("");
        }
        String title = person.getJobTitle();
        // With no job title only the company shows, with no company only the title. Otherwise it
        // reads "title, company", e.g. "Engineer, Ops".
        String company = person.getCompany();
        // A null or empty title with a null company leaves positionText null.
        String positionText = TextUtils.isEmpty(title) ? company : TextUtils.isEmpty(company) ? title : (new StringBuilder()).append(title).append(", ").append(company).toString();
        vh.positionView.setText(positionText);
        vh.locationView.setText(person.getLocation());
        // Each bind of an avatar row starts a new fetch, and a recycled row gets a new callback
        // aimed at the same image view.
        if (person.hasAvatar())
        {
            ImageView avatarView = vh.avatarView;
            AvatarLoadCallback callback = new AvatarLoadCallback(this, avatarView);
            long id = person.getId();
            EncounterFetcher.fetchEncounters(id, true, callback);
        } else
        {
            // Rows without an avatar reset to the placeholder, so a recycled view drops the
            // previous person's image.
            vh.avatarView.setImageResource(R.drawable.contact_placeholder);
        }
        return convertView;
    }

    /**
     * Pads the separator with a space on each side: ("Ann", "Lee", ",") gives "Ann , Lee", a null
     * separator gives "Ann Lee", and a null last name gives "Ann".
     */
    private static String joinNames(String first, String last, String separator)
    {
        StringBuilder result = new StringBuilder();
        if (first != null)
        {
            result.append(first);
            if (last != null)
            {
                if (separator != null)
                  result.append(' ').append(separator).append(' ');
                else
                  result.append(' ');
                result.append(last);
            }
        }
        return result.toString();
    }

    public final void onBitmapLoaded(LoadRequest bitmapResult)
    {
        // Posting moves the ImageView update onto the handler's thread, whatever thread the loader
        // calls back on.
        handler.post(new BitmapSetTask(this, bitmapResult));
    }

    private static final String TAG = RelatedPeopleAdapter.class.getSimpleName();
    private Context context;
    private final LayoutInflater inflater;
    private List people;
    /**
     * Image loader that AvatarUpdateTask uses to build and submit avatar requests.
     */
    ImageLoader peopleSource;
    /**
     * Used by the avatar tasks and onBitmapLoaded to run view updates on the thread that created
     * the adapter.
     */
    Handler handler;
}
