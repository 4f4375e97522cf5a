/*
 * Carries connect and sync results back to PeopleActivity. It holds the activity weakly and drops
 * every message while detached: clear() detaches and purges the queue, and attach() reattaches,
 * swapping in a new activity if one is given. Codes 1003 and 1004 store the pending list and
 * session key, and 1005 dismisses the save-progress dialog and starts sync. Codes 1001 and 1002
 * form a loop: each connect result updates participants and the listener, then schedules 1002
 * carrying a ShareState, which starts the next connect.
 */
package com.evernote.hello;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.evernote.hello.ui.capture.connect.ConnectPayload;
import com.evernote.hello.ui.capture.connect.ConnectionDetails;
import com.evernote.sdk.Result;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Handles results posted for a {@link PeopleActivity} while it is attached.
 */
final class PeopleHandler extends Handler {
  /** Weak reference to the activity receiving the results */
  private WeakReference<PeopleActivity> activityRef;

  /** Whether messages are currently handled */
  private boolean attached;

	/**
	 * Starts detached, because attached defaults to false, so nothing is handled until attach() is
	 * called.
	 */
	public PeopleHandler(PeopleActivity activity) {

        activityRef = null;

        activityRef = new WeakReference(activity);
    }

	public final void clear() {

        // Detaching also makes dispatchMessage drop anything posted after this call, not only what
        // is purged here.
        attached = false;
        // A null token removes every queued callback and message, including a scheduled 1002.
        removeCallbacksAndMessages(null);
    }

	public final boolean isAttached() {

        return attached;
    }

	/**
	 * Replaces the reference whenever a different activity attaches, so results reach the current
	 * instance.
	 */
	public final void attach(PeopleActivity activity) {
	    // Comparing by identity keeps the existing reference when the same activity reattaches.
	    if (activityRef.get() != activity) {
	    	activityRef = new WeakReference(activity);
	    }
	    attached = true;
	}

    @Override
    public void dispatchMessage(Message msg) {
        // This override replaces the default dispatch, so Runnables posted to this handler are
        // never run; only the message codes below are acted on.
        if (!attached) return;

        // This is null once the activity has been collected, and each case checks for that before
        // use.
        PeopleActivity activity = activityRef.get();
    	switch (msg.what) {
    	case 1003:
    		if (activity != null) {
    			Result listResult = (Result)msg.obj;
    			// A null or failed result is ignored without logging; only an ok result that has
    			// no data is logged.
    			if (listResult != null && listResult.isOk()) {
    				if (listResult.data != null) {
    					activity.pendingList = (List<ConnectionDetails>)listResult.data;
    				} else {
    					Log.e(PeopleActivity.TAG,"Cannot find recently added people");
    				}
    			}
    		}
    		break;
    	case 1004:
    		if (activity != null) {
    			Result result = (Result)msg.obj;
    			if (result != null && result.isOk()) {
    				if (result.data != null) {
    					activity.sessionKey = (String)result.data;
    				} else {
    					Log.e(PeopleActivity.TAG,"nothing returned as shareKey");
    				}
    			}
    		}
    		break;
       case 1005:
            if (activity != null) {
                // progressDialog is set by SyncDialogPositiveListener, which also sends request
                // 1005.
                if (activity.progressDialog != null) {
                    activity.progressDialog.dismiss();
                }
                activity.startSync();
            }
            break;
       case 1001: {
           // result of a connect exchange; the follow-up is posted as 1002
           if (activity == null || !activity.connecting) { // drop late events
               break;
           }
           Result result = (Result) msg.obj;
           // state stays null unless the result is ok, so a missing or failed result still
           // schedules 1002, with a null ShareState.
           ShareState state = null;
           if (result != null) {
               if (activity.avatarListener != null) {
                   // The loading flag follows the result: true when ok, false when it failed.
                   activity.avatarListener.setLoading(result.isOk());
               }
               if (result.isOk()) {
                   // The ShareState travels in the result's error field, not its data field.
                   state = (ShareState) result.error;
                   if (result.data != null) {
                       ConnectPayload payload = (ConnectPayload) result.data;
                       // A non-empty label replaces the state's uri; a null or empty label keeps
                       // the previous one.
                       if (!TextUtils.isEmpty(payload.label)) {
                           state.uri = payload.label;
                       }
                       if (payload.items != null) {
                           List<ConnectionDetails> pending = activity.pendingList;
                           List<ConnectionDetails> connected = payload.items;
                           // copy the last-seen value of matching pending entries
                           if (pending != null && !pending.isEmpty()) {
                               for (ConnectionDetails details : connected) {
                                   // The match relies on ConnectionDetails.equals between a
                                   // connected entry and a pending one.
                                   int index = pending.indexOf(details);
                                   if (index != -1) {
                                       details.deactivate();
                                       details.setLastSeen(pending.get(index).getLastSeen());
                                   }
                               }
                           }
                           // The counts before and after updateParticipants give the number of
                           // added members. For example, 3 before and 5 after reports 2, while 5
                           // before and 4 after reports 0 because a negative delta is clamped.
                           int oldCount = activity.connectCallbacks.count();
                           boolean connectDelta = activity.connectCallbacks.updateParticipants(payload.items);
                           if (connectDelta) {
                               int newCount = activity.connectCallbacks.count();
                               if (activity.avatarListener != null) {
                                   activity.pinMembers.members = newCount;
                                   int delta = newCount - oldCount;
                                   activity.avatarListener.onCaptureResult(activity.pinMembers, delta <= 0 ? 0 : delta, activity.pendingStart);
                               }
                           } else if (activity.avatarListener != null) {
                               // When nothing changed and no participants are left, the listener
                               // is told the capture is done.
                               if (activity.connectCallbacks.count() == 0) {
                                   activity.avatarListener.onCaptureDone();
                               }
                           }
                       }
                   }
               }
           }
           // 1002 is sent whatever the result was, so the loop goes on until connecting is cleared
           // or the handler is detached.
           Message newMsg = obtainMessage(1002);
           newMsg.obj = state;
           // aim for one second after the last connect, but wait at least 100 ms
           long delay = 1000 - (System.currentTimeMillis() - PeopleActivity.lastConnectTime);
           if (delay < 100) {
               delay = 100;
           }
           sendMessageDelayed(newMsg, delay);
           break;
       }
       case 1002:
           // This is checked again on delivery because connecting can be switched off during the
           // delay.
           if (activity == null || !activity.connecting) { // drop late events
               break;
           }
           ShareState shareState = (ShareState) msg.obj;
           // shareState is null here when the preceding connect result was missing or failed.
           activity.startHelloConnect(shareState);
           break;
    	}
    }
}
