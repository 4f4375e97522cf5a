package com.evernote.hello.ui.capture;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.evernote.hello.R;
import com.evernote.hello.ui.ActionBarFragment;
import com.evernote.sdk.ContactSyncHandler;

public class BusinessCardFragment extends ActionBarFragment {

    final static String TAG = BusinessCardFragment.class.getSimpleName();

    /**
     * -1 means no encounter is set. onResume asks for the card image paths only for other values.
     */
    private long encounterId = -1L;

    private BusinessCardHandler cardHandler;
    private ContactSyncHandler syncHandler;

    ImageView cardImage;

    @Override
    protected final View createContentView(LayoutInflater inflater, ViewGroup parent, Bundle savedState) {
        
        View root = inflater.inflate(R.layout.business_card_fragment, parent, false);
        
        // A saved id replaces any id given through setEncounterId before the view was created.
        if (savedState != null) {
            restoreState(savedState);
        }

        cardImage = (ImageView) root.findViewById(R.id.business_card);

        cardHandler = new BusinessCardHandler(this);
        syncHandler = new ContactSyncHandler(cardHandler);

        setupActionBar();

        return root;
    }

    /**
     * Sets up the action bar.
     */
    private void setupActionBar() {
        getActionBar().setArrowVisibility(View.VISIBLE);
        getActionBar().setOnIconClickListener(new BusinessCardBackListener(this));
    }

    private void restoreState(Bundle saved) {
        encounterId = saved.getLong("BUNDLE_ENCOUNTER_ID", -1);
    }

    @Override
    public final void onSaveInstanceState(Bundle bundle) {
        // Same key that restoreState reads.
        bundle.putLong("BUNDLE_ENCOUNTER_ID", encounterId);
        super.onSaveInstanceState(bundle);
    }
    
    public final void setEncounterId(long id) {
        encounterId = id;
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Runs on every resume, so the paths are asked for again each time the fragment returns while
        // an id is set.
        if (encounterId != -1) {
            syncHandler.requestBusinessCardPaths(encounterId);
        }
    }
}
