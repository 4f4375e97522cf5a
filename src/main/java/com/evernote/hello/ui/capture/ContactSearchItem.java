/*
 * Search result for a stored contact, holding its id and name. getType returns 0, which tells it
 * apart from EmailSearchItem, which returns 1.
 */
package com.evernote.hello.ui.capture;

public final class ContactSearchItem implements SearchResultItem {
    
    private long id;
    private String name;

    public ContactSearchItem(long id, String name) {
        
        this.id = id;
        this.name = name;
    }
    
    public final long getId() {
        
        return this.id;
    }
    
    public final String getName() {
        
        return this.name;
    }
    
    @Override
    public final int getType() {
        
        return 0;
    }
}
