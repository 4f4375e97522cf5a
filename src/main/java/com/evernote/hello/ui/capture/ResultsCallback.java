/*
 * Callback receiving a list of file paths and a boolean encrypt flag.
 */
package com.evernote.hello.ui.capture;

import java.util.List;

public interface ResultsCallback {
    
    void onResults(List<String> paths, boolean encrypt);
}
