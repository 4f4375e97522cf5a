package com.evernote.hello.ui.encounter;

import android.view.View;
import android.widget.AdapterView;

import com.evernote.hello.ui.adapters.Person;

final class RelatedPeopleItemClickListener implements android.widget.AdapterView.OnItemClickListener
{

    RelatedPeopleItemClickListener(RelatedPeopleFragment relatedpeoplefragment)
    {
        fragment = relatedpeoplefragment;
    }
    

    @Override
    public final void onItemClick(AdapterView parent, View view, int position, long id)
    {
        // Clicks are ignored while getFragmentManager() is null or when the position is at or past the adapter's
        // count.
        if (fragment.getFragmentManager() == null || position >= fragment.adapter.getCount())
        {
            return;
        } else
        {
            Person person = fragment.adapter.getPerson(position);
            // The back stack is popped first. The listener is optional and receives only the person's id.
            fragment.getFragmentManager().popBackStack();
            if (fragment.listener != null)
              fragment.listener.onIdSelected(person.getId());
            return;
        }
    }
    


    final RelatedPeopleFragment fragment;
}
