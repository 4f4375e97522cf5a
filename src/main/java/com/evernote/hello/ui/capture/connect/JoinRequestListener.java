/*
 * Callback that receives the ConnectPin for which a join is requested.
 */
package com.evernote.hello.ui.capture.connect;

public interface JoinRequestListener {
    public void onClick(ConnectPin pin);
}
