/*
 * Search list entry holding only a text value, reporting type 1.
 */
package com.evernote.hello.ui.capture;

public final class TextSearchItem implements SearchListItem {
    
    private String text;

    public TextSearchItem(String text) {
        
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
