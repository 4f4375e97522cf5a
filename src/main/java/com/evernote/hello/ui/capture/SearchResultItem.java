package com.evernote.hello.ui.capture;

public interface SearchResultItem {
    
    /**
     * Row kind: 0 for ContactSearchItem and 1 for EmailSearchItem.
     */
    int getType();
}
