/*
 * Opens the screen for a tapped search result after hiding the keyboard. Results of type 2 open a
 * CaptureNewFragment for that contact, but only once the user's profile is filled; otherwise a
 * dialog asks the user to fill it. Any other type opens an EncounterFragment for the result's id.
 * Both screens replace the fragment container and are added to the back stack, so Back returns to
 * the search list.
 */
package com.evernote.hello.ui.capture;

import com.evernote.hello.R;
import android.content.Context;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;

import com.evernote.hello.ui.encounter.EncounterFragment;
import com.evernote.hello.ui.widgets.FillProfileDialogBuilder;
import com.evernote.sdk.SettingsStore;

final class SearchItemClickListener implements AdapterView.OnItemClickListener {
    
    final SearchFragment fragment;
    
    SearchItemClickListener(SearchFragment fragment) {
        
        this.fragment = fragment;
    }

    @Override
    public final void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
        
        InputMethodManager imm = (InputMethodManager)this.fragment.activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(this.fragment.searchField.getWindowToken(), 0);
        
        // The item is cast to SearchPersonItem, so every item the adapter returns here must be of
        // that type.
        SearchPersonItem listItem = (SearchPersonItem)this.fragment.adapter.getItemAt(position);
        
        if(listItem.getResultType() == 2) {
            
            // With an unfilled profile, only the dialog is shown and nothing opens; its positive
            // button saves the show-owner setting and leaves the search screen.
            if(!SettingsStore.isProfileFilled(this.fragment.activity)) {
                
                FillProfileDialogBuilder builder = new FillProfileDialogBuilder(this.fragment.activity, new SearchAccessPositiveListener(this), new SearchAccessCancelListener(this));
                builder.show();
                
            } else {
                
                // State, contact id and the address-book flag are set before the fragment goes into the
                // transaction.
                CaptureNewFragment captureNewFrag = new CaptureNewFragment();
                captureNewFrag.setState(2);
                captureNewFrag.setContactId(listItem.getId());
                captureNewFrag.setFromAddressBook();
                FragmentTransaction transaction = this.fragment.getFragmentManager().beginTransaction();
                // Tagging with the class's simple name lets the fragment be found later by that
                // name.
                transaction.replace(R.id.fragment_container, captureNewFrag, CaptureNewFragment.class.getSimpleName());
                // A null name adds an unnamed back stack entry, so popping it returns to the
                // search list.
                transaction.addToBackStack(null);
                transaction.commit();
            }
            
        } else {
            
            EncounterFragment encounterFrag = new EncounterFragment();
            encounterFrag.setEncounterId(listItem.getId());
            FragmentTransaction transaction = this.fragment.getFragmentManager().beginTransaction();
            transaction.replace(R.id.fragment_container, encounterFrag, EncounterFragment.class.getSimpleName());
            transaction.addToBackStack(null);
            transaction.commit();
        }
    }
}
