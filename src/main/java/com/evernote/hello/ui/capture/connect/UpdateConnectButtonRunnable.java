/*
 * Defers a call to the fragment's updateConnectButton until the runnable is run, for example after
 * being posted to a handler.
 */
package com.evernote.hello.ui.capture.connect;

final class UpdateConnectButtonRunnable
    implements Runnable
{

    final HelloConnectMainFragment fragment;

    UpdateConnectButtonRunnable(HelloConnectMainFragment helloconnectmainfragment)
    {
        fragment = helloconnectmainfragment;
    }

    @Override
    public final void run()
    {
        fragment.updateConnectButton();
    }
}
