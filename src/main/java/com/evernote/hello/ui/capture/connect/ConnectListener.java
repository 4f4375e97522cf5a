package com.evernote.hello.ui.capture.connect;

/**
 * Defines an interface to pass pins back to a consumer.
 */
public interface ConnectListener {
    
    /**
     * Called repeatedly with the current progress while processing runs.
     */
    void onProgress(final float progress);
    
    /**
     * Handles a pin as a result of audio processing.
     *  @param pin connect pin
     */
    void onPinFound(ConnectPin pin);
}
