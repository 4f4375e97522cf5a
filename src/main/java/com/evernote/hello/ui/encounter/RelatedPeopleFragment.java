/*
 * Shows a name-sorted list of related people with images supplied by the ImageLoader. Callers must
 * set the client and the people before the view is created, because createView hands both to a new
 * RelatedPeopleAdapter. Item clicks go to RelatedPeopleItemClickListener, and the host activity is
 * kept as listener when it implements IdCallback.
 */
package com.evernote.hello.ui.encounter;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.evernote.hello.R;
import com.evernote.hello.ui.BaseFragment;
import com.evernote.sdk.cache.ImageLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RelatedPeopleFragment extends BaseFragment
{

    private static final String TAG = RelatedPeopleFragment.class.getSimpleName();
    RelatedPeopleAdapter adapter;
    private ImageLoader client;
    private ListView listView;
    IdCallback listener;
    private List people;
    private ProgressBar progressBar;

    public RelatedPeopleFragment()
    {
    }

    private View createView(LayoutInflater inflater, ViewGroup viewgroup)
    {
        viewgroup = (ViewGroup)inflater.inflate(R.layout.related_people_fragment, viewgroup, false);
        viewgroup.setOnTouchListener(new RelatedPeopleTouchListener(this));
        adapter = new RelatedPeopleAdapter(activity, client);
        // People set after this point are not passed to the adapter; only the list held at view
        // creation is shown.
        adapter.setPeople(people);
        progressBar = (ProgressBar)viewgroup.findViewById(R.id.progress);
        listView = (ListView)viewgroup.findViewById(R.id.related_people_list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new RelatedPeopleItemClickListener(this));
        return viewgroup;
    }

    @Override
    public final void onAttach(Activity activity)
    {
        super.onAttach(activity);
        // listener stays null when the host does not implement IdCallback.
        if(activity instanceof IdCallback)
            listener = (IdCallback)activity;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return createView(inflater, container);
    }

    @Override
    public final void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
    }

    public final void setClient(ImageLoader imageLoader)
    {
        client = imageLoader;
    }

    public final void setPeople(List newPeople)
    {
        // The list is copied before sorting, so the caller's list keeps its order; a null argument
        // leaves people null and unsorted.
        Object peopleCopy = null;
        if(newPeople != null)
            peopleCopy = new ArrayList(newPeople);
        people = ((List) (peopleCopy));
        if(people != null)
            Collections.sort(people, new ContactNameComparator());
    }

}
