package com.evernote.hello.ui.mosaic;

/**
 * Runs on the UI thread once the grid's height is known.
 */
final class ResizeRunnable implements Runnable
{
    final ResultForwarder forwarder;
    final int height;

    ResizeRunnable(ResultForwarder forwarder, int height)
    {
        this.forwarder = forwarder;
        this.height = height;
    }

    @Override
    public final void run()
    {
        forwarder.fragment.fillScreen(height);
    }
}
