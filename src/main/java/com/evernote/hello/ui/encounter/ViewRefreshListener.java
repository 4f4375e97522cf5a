/*
 * When a dismissal is reported, refreshes the captured view's related-people layout;
 * relatedPeopleGridAlt is read from the fragment at that moment, not when the listener is built.
 */
package com.evernote.hello.ui.encounter;

import android.view.View;

import com.evernote.hello.ui.widgets.DismissListener;

final class ViewRefreshListener
    implements DismissListener
{

    final EncounterFragment fragment;
    final View view;

    ViewRefreshListener(EncounterFragment encounterfragment, View view1)
    {
        fragment = encounterfragment;
        view = view1;
    }

    @Override
    public final void onDismiss()
    {
        EncounterFragment.updateRelatedLayout(view, fragment.relatedPeopleGridAlt);
    }
}
