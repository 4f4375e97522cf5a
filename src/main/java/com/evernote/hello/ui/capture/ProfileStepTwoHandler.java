/*
 * Handler that fills CreateProfileStepTwo's inputs from two chained results. Message 1003 carries
 * a HelloContact: it is stored on the activity, its given and family names fill the name fields,
 * and requestAddEncounter is called with 1004, the code handled by the second case. Message 1004
 * carries an AttributeList, and the first entry of each of its three types fills the email, phone
 * and twitter fields. The activity is held weakly, so messages for a closed activity are dropped.
 */
package com.evernote.hello.ui.capture;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.evernote.hello.contact.AttachmentItem;
import com.evernote.hello.contact.HelloContact;
import com.evernote.sdk.Result;
import com.evernote.sdk.attribute.AttributeList;

import java.lang.ref.WeakReference;

final class ProfileStepTwoHandler extends Handler {
    
    /**
     * Weak so pending messages do not keep a finished activity reachable.
     */
    private WeakReference ownerRef;
    
    public ProfileStepTwoHandler(CreateProfileStepTwo activity) {
        
        this.ownerRef = new WeakReference(activity);
    }
    
    @Override
    @SuppressWarnings("unchecked")
    public final void dispatchMessage(Message msg) {
        
        CreateProfileStepTwo activity = null;
        Result result = null;
        
        // Any what value other than 1003 and 1004 is ignored.
        switch(msg.what) {
        
        case 1003:
            
            activity = (CreateProfileStepTwo)this.ownerRef.get();
            
            if(activity != null) {
                
                result = (Result)msg.obj;
                
                // A failed result ends handling without a log entry; only missing data is logged.
                if(result != null && result.isOk()) {
                
                    if(result.data != null) {

                        // The contact is kept in activity.user, replacing any earlier one.
                        activity.user = (HelloContact)result.data;
                    
                        if(activity.user != null) {
                            
                            // load the owner's attributes next
                            activity.taskRunner.requestAddEncounter(1004, 
                                    activity.user.getContactId(),
                                    null);
                            
                            // Name fields are filled only for the parts the contact has, so a
                            // contact without a family name leaves lastNameInput as it was.
                            if(activity.user.hasGivenName()) {
                            
                                activity.firstNameInput.setText(activity.user.getGivenName());
                            }
                            
                            if(activity.user.hasFamilyName()) {
                            
                                activity.lastNameInput.setText(activity.user.getFamilyName());
                            }
                        }
                        
                    } else {
                        
                        Log.e(CreateProfileStepTwo.logTag, "couldn't find the owner");
                    }
                }
            }
            
            break;
            
        case 1004:
            
            activity = (CreateProfileStepTwo)this.ownerRef.get();

            if(activity != null) {
                
                result = (Result)msg.obj;
                
                if(result != null && result.isOk()) {
                
                    if(result.data != null) {
                        
                        AttributeList attributes = (AttributeList)result.data;
                        
                        // Only get(0) of each type is used; e.g. an owner with two type-zero
                        // entries shows only the first in the email field.
                        if(attributes.hasTypeZero()) {
                            
                            activity.emailInput.setText(((AttachmentItem)attributes.getTypeZeroList().get(0)).getValue());
                        }
                        
                        if(attributes.hasTypeOne()) {
                            
                            activity.phoneInput.setText(((AttachmentItem)attributes.getTypeOneList().get(0)).getValue());
                        }
                        
                        // If a type is missing, the matching input keeps whatever text it already
                        // had.
                        if(attributes.hasTypeTwo()) {
                            
                            activity.twitterInput.setText(((AttachmentItem)attributes.getTypeTwoList().get(0)).getValue());
                        }
                        
                    } else {
                        
                        Log.e(CreateProfileStepTwo.logTag, "couldn't find the owner's attributes");
                    }
                }
            }
            
            break;
        }
    }
}
