/*
 * Handles UI messages for MosaicPresenter and returns true for every code. Code 1000 clears the
 * load-in-progress flag and relays the message to owner.dataHandler, 1001 refreshes either the
 * mosaic or the timeline, 1002 hides the footer and empties the timeline, and 1004 polls one
 * visible list child. Other codes are ignored.
 */
package com.evernote.hello.ui.mosaic;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.evernote.sdk.SettingsStore;
import com.evernote.sdk.executor.PollListener;

import java.util.List;

final class MosaicMessageCallback implements Handler.Callback
{
    final MosaicPresenter owner;

    MosaicMessageCallback(MosaicPresenter owner)
    {
        this.owner = owner;
    }

    @Override
    public final boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 1000:
                SettingsStore.setMosaicLoadInProgress(false);
                // obtainMessage copies what, arg1, arg2 and obj, so the data handler receives the
                // same content in a fresh message.
                owner.dataHandler.sendMessage(owner.dataHandler.obtainMessage(msg.what, msg.arg1, msg.arg2, msg.obj));
                break;
            case 1001:
                if (owner.mosaicMode) {
                    if (owner.items.size() > 0) {
                        owner.eventsItem.setVisibility(View.VISIBLE);
                    } else {
                        owner.eventsItem.setVisibility(View.GONE);
                    }
                    owner.updateGetStartedArrow();
                    owner.mosaicAdapter.notifyDataSetChanged();
                    break;
                }
                // Outside mosaic mode, obj is read as the list of new items, and arg1 is passed
                // along with it to addItem.
                owner.timelineAdapter.addItem((List) msg.obj, msg.arg1);
                break;
            case 1002:
                if (owner.footerView != null) {
                    owner.footerView.setVisibility(View.INVISIBLE);
                }
                owner.timelineAdapter.clearItems();
                break;
            case 1004:
                if (owner.listView != null) {
                    // arg1 indexes the list view's currently attached children, not adapter
                    // positions; a child that is not a PollListener is skipped.
                    View childView = owner.listView.getChildAt(msg.arg1);
                    if (childView != null && (childView instanceof PollListener)) {
                        ((PollListener) childView).onPoll();
                    }
                }
                break;
            default:
                break;
        }
        return true;
    }

}
