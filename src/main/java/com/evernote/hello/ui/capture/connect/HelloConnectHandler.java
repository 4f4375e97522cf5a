/*
 * Runs a message loop for a fragment that it holds only weakly, so the handler does not keep a
 * destroyed fragment alive. Message 4002 schedules 4001 after a random delay; 4001 starts a pin
 * lookup, passing this handler, and refreshes debug info; 4004 reads a Result from msg.obj and
 * shows the HelloContact it carries. While detached, every message is dropped.
 */
package com.evernote.hello.ui.capture.connect;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.evernote.hello.contact.HelloContact;
import com.evernote.sdk.Result;

import java.lang.ref.WeakReference;

final class HelloConnectHandler extends Handler {

    /**
     * Weak, so get() may return null once the fragment is collected; each case checks for that
     * before use.
     */
    private WeakReference fragmentRef;
    private boolean attached;
    
    public HelloConnectHandler(HelloConnectMainFragment fragment) {
        this.fragmentRef = new WeakReference(fragment);
        this.attached = true;
    }
    
    public final void detach() {
        this.attached = false;
        // A null token removes every pending callback and message, so a delayed 4001 queued before
        // detach never arrives.
        removeCallbacksAndMessages(null);
    }
    
    public final boolean isAttached() {
        return this.attached;
    }
    
    public final void attach(HelloConnectMainFragment fragment) {
        // The reference always moves to the fragment passed in, the one now shown.
        fragmentRef = new WeakReference(fragment);
        this.attached = true;
    }
    
    /**
     * Overrides dispatchMessage instead of handleMessage and never calls super, so Runnables
     * posted to this handler are not run; only msg.what is acted on.
     */
    @Override
    public final void dispatchMessage(Message msg) {
        if (attached) {
            HelloConnectMainFragment fragment = (HelloConnectMainFragment)fragmentRef.get();
            switch (msg.what)
            {
                // Broadcast signal
                case 4001:
                    // A lookup starts only when the fragment is alive and has a current pin;
                    // otherwise the message is dropped and nothing here schedules another.
                    ConnectPin pin = fragment != null ? fragment.currentPin() : null;
                    if (fragment != null && pin != null) {
                        ConnectPinSearch.startPinLookup(pin, this);
                        fragment.updateDebugInfo();
                    }
                    break;

                case 4002:
                    // nextInt(2000) gives a delay from 0 to 1999 ms.
                    if (fragment != null)
                        sendEmptyMessageDelayed(4001,
                                0 + fragment.random.nextInt(2000));
                    break;

                // Owner lookup result
                case 4004:
                    if (fragment != null) {
                        Result asyncResult = (Result)msg.obj;
                        // A failed or null Result is ignored silently; only an ok Result with null
                        // data logs an error.
                        if (asyncResult != null && asyncResult.isOk()) {
                            if (asyncResult.data != null)
                                fragment.showPersonInfo((HelloContact)asyncResult.data);
                            else
                                Log.e(HelloConnectMainFragment.TAG, "Cannot find the owner");
                        }
                    }
                    break;
            }
        }
    }
}
