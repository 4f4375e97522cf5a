package com.evernote.hello.ui.widgets;

/**
 * pageNumber is the newly selected page.
 */
public interface PageChangeListener {

    /**
     * the selected page changed, so do something
     * 
     * @param pageNumber
     *            which page is now selected
     */
    public void onPageChanged(final int pageNumber);
}
