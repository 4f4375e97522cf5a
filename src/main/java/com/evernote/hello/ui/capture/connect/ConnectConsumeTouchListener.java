package com.evernote.hello.ui.capture.connect;

import android.view.MotionEvent;
import android.view.View;

// Swallows every touch so that nothing beneath the view receives it.
final class ConnectConsumeTouchListener
    implements android.view.View.OnTouchListener
{

    final HelloConnectMainFragment fragment;

    ConnectConsumeTouchListener(HelloConnectMainFragment helloconnectmainfragment)
    {
        fragment = helloconnectmainfragment;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionevent)
    {
        // Returning true claims every event, including the initial down, so the rest of each
        // gesture also comes here.
        return true;
    }
}
