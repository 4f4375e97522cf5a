/*
 * Runnable posted by the avatar callback when the fetch is empty; it resets that callback's image
 * view to the contact placeholder drawable.
 */
package com.evernote.hello.ui.encounter;

import com.evernote.hello.R;

final class AvatarPlaceholderTask
    implements Runnable
{

    AvatarPlaceholderTask(AvatarLoadCallback avatarloadcallback)
    {
        callback = avatarloadcallback;
    }
    

    @Override
    public final void run()
    {
        callback.imageView.setImageResource(R.drawable.contact_placeholder);
    }
    


    final AvatarLoadCallback callback;
}
