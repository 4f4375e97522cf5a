/*
 * Handler that receives result messages for a BusinessCardFragment and, for what code 1001,
 * decodes the first returned file path into the fragment's card image. The fragment is held
 * through a WeakReference, so a message that arrives after the fragment is gone is dropped and
 * does not keep the fragment alive.
 */
package com.evernote.hello.ui.capture;

import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.evernote.sdk.Result;

import java.lang.ref.WeakReference;
import java.util.List;

final class BusinessCardHandler extends Handler {
    
    /**
     * Weak because queued messages can outlive the fragment, and a strong reference would keep it
     * reachable.
     */
    private WeakReference fragmentRef = null;
    
    @SuppressWarnings("unchecked")
    public BusinessCardHandler(BusinessCardFragment fragment) {
        
        fragmentRef = new WeakReference(fragment);
    }
    
    @Override
    @SuppressWarnings("unchecked")
    public final void dispatchMessage(Message msg) {
        
        BusinessCardFragment fragment = null;
        Result result = null;
        
        // Only 1001 is handled; any other what value is ignored.
        switch(msg.what) {
        
        case 1001:
            
            fragment = (BusinessCardFragment)this.fragmentRef.get();
            
            if(fragment != null) {
                
                result = (Result)msg.obj;
                
                // A failed or null result is dropped without a log entry, unlike the two
                // missing-data cases below, which are logged.
                if(result != null && result.isOk()) {
                
                    if(result.data != null) {

                        List<String> paths = (List<String>)result.data;
                        
                        if(paths != null && !paths.isEmpty()) {
                            
                            // Only the first path is shown; e.g. a list of three paths decodes
                            // just paths.get(0).
                            fragment.cardImage.setImageBitmap(BitmapFactory.decodeFile(paths.get(0)));
                            
                        } else {
                            
                            Log.e(BusinessCardFragment.TAG, "empty paths list returned");
                        }
                        
                    } else {
                        
                        Log.e(BusinessCardFragment.TAG, "couldn't find business card");
                    }
                }
            }
            
            break;
        }
    }
}
