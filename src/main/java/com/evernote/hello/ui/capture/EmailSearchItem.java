/*
 * Search result holding only a text value, typed 1 so lists can tell it from ContactSearchItem,
 * which is typed 0.
 */
package com.evernote.hello.ui.capture;

public final class EmailSearchItem implements SearchResultItem {
    
    private String text;

    public EmailSearchItem(String text) {
        
        this.text = text;
    }
    
    public final String getText() {
        
        return this.text;
    }
    
    @Override
    public final int getType() {
        
        return 1;
    }
}
