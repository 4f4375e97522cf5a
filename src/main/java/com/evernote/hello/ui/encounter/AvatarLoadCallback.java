/*
 * Receives the result of an encounter fetch for one avatar view. It never touches the view itself:
 * an empty result posts a placeholder task and loaded URLs post an update task, both onto the
 * adapter's handler.
 */
package com.evernote.hello.ui.encounter;

import android.widget.ImageView;

import com.evernote.sdk.encounter.EncounterListener;

import java.util.List;

final class AvatarLoadCallback implements EncounterListener
{

    AvatarLoadCallback(RelatedPeopleAdapter relatedpeopleadapter, ImageView imageview)
    {
        adapter = relatedpeopleadapter;
        imageView = imageview;
    }
    

    @Override
    public final void onEmpty()
    {
        adapter.handler.post(new AvatarPlaceholderTask(this));
    }
    

    @Override
    public final void onLoaded(List urls)
    {
        adapter.handler.post(new AvatarUpdateTask(this, urls));
    }
    


    final ImageView imageView;
    final RelatedPeopleAdapter adapter;
}
