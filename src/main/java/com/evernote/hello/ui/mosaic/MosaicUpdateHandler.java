/*
 * Processes 1000 results on the looper it was given. In mosaic mode the item list goes straight
 * into the mosaic adapter, and 1001 is sent to the UI handler. Otherwise month headers are
 * arranged, 1002 clears the timeline, and a BatchLoadRunnable is queued on the owner's executor,
 * with its output passed through ResultForwarder. Both paths set tapPending when the list has
 * items and turn on the get-started tip when it is empty.
 */
package com.evernote.hello.ui.mosaic;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

import com.evernote.sdk.Result;
import com.evernote.sdk.SettingsStore;

import java.util.ArrayList;
import java.util.List;

final class MosaicUpdateHandler extends Handler
{
    final MosaicPresenter owner;

    MosaicUpdateHandler(MosaicPresenter owner2, Looper looper)
    {
        super(looper);
        this.owner = owner2;
    }

    @Override
    public final void handleMessage(Message msg) {
        switch (msg.what) {
            case 1000:
                Result result = (Result) msg.obj;
                if (result != null && result.isOk()) {
                    if (owner.mosaicMode) {
                        List list = (List) result.data;
                        // A null payload is treated as an empty list, so an ok result with no data
                        // still turns on the get-started tip.
                        if (list == null) {
                            list = new ArrayList();
                        }
                        owner.tapPending = !list.isEmpty();
                        if (list.isEmpty()) {
                            SettingsStore.setShowGetStartedTip(true);
                        }
                        owner.mosaicAdapter.setItems(list);
                        owner.uiHandler.sendEmptyMessage(1001);
                        break;
                    }
                    List list = (List) result.data;
                    if (list == null) {
                        list = new ArrayList();
                    }
                    owner.tapPending = !list.isEmpty();
                    if (list.isEmpty()) {
                        SettingsStore.setShowGetStartedTip(true);
                    }
                    long startTime = SystemClock.uptimeMillis();
                    owner.arrangeMonthHeaders(list);
                    String timing = " addMonthTiles time: " + (SystemClock.uptimeMillis() - startTime);

                    // This is sent before the batch is queued, so the clear message is already in
                    // the UI queue when loading begins.
                    owner.uiHandler.sendEmptyMessage(1002);
                    owner.executor.execute(new BatchLoadRunnable(MosaicPresenter.columnWidth, owner.items.size(), new ResultForwarder(owner), list));
                    break;
                }
                break;
            default:
                break;
        }
    }

}
