package com.evernote.hello.ui.capture;

public interface SearchListItem {
    
    /**
     * Kind of row. TextSearchItem reports 1.
     */
    int getType();
}
