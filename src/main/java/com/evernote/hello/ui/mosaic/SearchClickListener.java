package com.evernote.hello.ui.mosaic;

import android.view.View;

import com.evernote.hello.R;
import com.evernote.hello.ui.capture.SearchFragment;

final class SearchClickListener implements View.OnClickListener {

    final MosaicPresenter fragment;

    SearchClickListener(MosaicPresenter frag) {
        fragment = frag;
    }

    @Override
    public final void onClick(View v) {

        SearchFragment search = new SearchFragment();

        android.support.v4.app.FragmentTransaction transaction = fragment.fragmentManager.beginTransaction();
        // Added to the fragment container and tagged by class name. The back-stack entry lets Back
        // remove it.
        transaction.add(R.id.fragment_container, search, SearchFragment.class.getSimpleName());
        transaction.addToBackStack((String) null);
        transaction.commit();

    }// onClick(View)

}
