/*
 * When run, shows the fragment's overlay (0 is View.VISIBLE) and the action bar's progress
 * indicator, so it can be posted to the UI thread.
 */
package com.evernote.hello.ui.capture.connect;

final class ShowProgressRunnable
    implements Runnable
{

    final HelloConnectMainFragment fragment;

    ShowProgressRunnable(HelloConnectMainFragment helloconnectmainfragment)
    {
        fragment = helloconnectmainfragment;
    }

    @Override
    public final void run()
    {
        fragment.overlay.setVisibility(0);
        fragment.getActionBar().showProgress();
    }
}
