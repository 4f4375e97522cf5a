/*
 * Runs a search for each change to the search field's text, and clears the results when the text
 * becomes blank.
 */
package com.evernote.hello.ui.capture;

import android.text.Editable;
import android.text.TextWatcher;

import com.evernote.sdk.util.StringUtils;

final class SearchTextWatcher implements TextWatcher {
    
    final SearchFragment fragment;
    
    SearchTextWatcher(SearchFragment fragment) {
        
        this.fragment = fragment;
    }

    @Override
    public final void afterTextChanged(Editable s) {
        // no-op
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // no-op
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
        
        // Each change calls runSearch with the full text; e.g. typing "ann" runs searches for "a",
        // "an" and "ann" in turn.
        if(!StringUtils.isBlank(s.toString())) {
            
            this.fragment.runSearch(s.toString());
            
        } else {
            
            // A blank field empties the list directly instead of running a search.
            this.fragment.adapter.clear();
            this.fragment.adapter.notifyDataSetChanged();
        }
    }
}
