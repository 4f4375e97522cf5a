/*
 * Click listener that closes the search screen without opening a result.
 */
package com.evernote.hello.ui.capture;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

final class SearchClickListener implements View.OnClickListener {
    
    final SearchFragment fragment;
    
    SearchClickListener(SearchFragment fragment) {
        
        this.fragment = fragment;
    }
    
    @Override
    public final void onClick(View v) {
        
        // The keyboard is hidden through the search field's window token first, then getFragmentManager().popBackStack() runs.
        InputMethodManager imm = (InputMethodManager)this.fragment.activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The flags value 0 requests a plain hide, with neither HIDE_IMPLICIT_ONLY nor
        // HIDE_NOT_ALWAYS as a condition.
        imm.hideSoftInputFromWindow(this.fragment.searchField.getWindowToken(), 0);
        
        this.fragment.getFragmentManager().popBackStack();
    }
}
