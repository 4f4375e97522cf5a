/*
 * Runnable run on the adapter's handler that either starts an image load for the first avatar URL
 * or falls back to the placeholder.
 */
package com.evernote.hello.ui.encounter;

import com.evernote.hello.R;
import com.evernote.sdk.cache.LoadRequest;

import java.util.List;

final class AvatarUpdateTask
    implements Runnable
{

    AvatarUpdateTask(AvatarLoadCallback avatarloadcallback, List list)
    {
        callback = avatarloadcallback;
        urls = list;
    }
    

    @Override
    public final void run()
    {
        // Only the first URL is used; a null or empty list takes the placeholder branch.
        if (urls != null && urls.size() > 0)
        {
            String url = (String)urls.get(0);
            // The request is sized to the view's current width and height, which are 0 before
            // layout, and is handed the adapter, which implements BitmapCallback.
            LoadRequest request = callback.adapter.peopleSource.createRequest(url, callback.imageView.getWidth(), callback.imageView.getHeight(), callback.imageView, callback.adapter);
            callback.adapter.peopleSource.submit(request);
            return;
        } else
        {
            callback.imageView.setImageResource(R.drawable.contact_placeholder);
            return;
        }
    }
    


    final AvatarLoadCallback callback;
    final List urls;
}
