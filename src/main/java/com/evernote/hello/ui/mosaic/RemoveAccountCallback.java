/*
 * Receives the outcome of removing the system account. A FALSE result is only logged, and the
 * refresh is still scheduled. If getResult throws, the error is logged and owner.scheduleRefresh
 * is not called.
 */
package com.evernote.hello.ui.mosaic;

import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;

final class RemoveAccountCallback implements AccountManagerCallback
{
    final ClearAccountTask task;
    final String accountName;

    RemoveAccountCallback(ClearAccountTask clearAccountTask, String str)
    {
        this.task = clearAccountTask;
        this.accountName = str;
    }

    @Override
    public final void run(AccountManagerFuture future) {
        try {
            // Any exception from getResult or from the Boolean cast lands in the catch below.
            if (!((Boolean) future.getResult()).booleanValue()) {
                android.util.Log.e(ProfileScreenView.TAG, "Cannot delete hello android account from system");
            }
            task.owner.scheduleRefresh();
        } catch (Exception e) {
            android.util.Log.e(ProfileScreenView.TAG, "Cannot delete hello android account from system", e);
            e.printStackTrace();
        }
    }

}
