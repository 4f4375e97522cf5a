/*
 * Shows a list of avatars in an ImageView as a cross-fading sequence. If the view already has a
 * CrossfadeDrawable it is reused; otherwise a new one is sized to the view. A null or empty list
 * puts the placeholder image back instead.
 */
package com.evernote.hello.ui.encounter;

import android.widget.ImageView;

import com.evernote.hello.R;
import com.evernote.hello.ui.widgets.CrossfadeDrawable;

import java.util.ArrayList;
import java.util.List;

final class LoadPhotoRunnable
  implements Runnable
{
  final EncounterFragment fragment;
  final List list;
  final ImageView imageView;

  LoadPhotoRunnable(EncounterFragment encounterFragment, List avatars, ImageView avatarView)
  {
    fragment = encounterFragment;
    list = avatars;
    imageView = avatarView;
  }
  
  @Override
  public final void run()
  {
    if ((list != null) && (!list.isEmpty()))
    {
      if ((imageView.getDrawable() instanceof CrossfadeDrawable))
      {
        CrossfadeDrawable crossfadeDrawable = (CrossfadeDrawable)imageView.getDrawable();
        // Each drawable gets its own shallow copy, so clearing the fragment's lists later does not
        // change a running sequence. The cast requires the list to be an ArrayList.
        crossfadeDrawable.setImages((List)((ArrayList)list).clone());
        crossfadeDrawable.nextDelay();
        crossfadeDrawable.start();
        return;
      }
      // Width and height are read at this moment, so a view that has not been laid out yet passes
      // zero.
      CrossfadeDrawable newDrawable = new CrossfadeDrawable(fragment.bitmapHelper, imageView.getWidth(), imageView.getHeight(), true);
      imageView.setImageDrawable(newDrawable);
      newDrawable.setImages((List)((ArrayList)list).clone());
      newDrawable.start();
      return;
    }
    // recycleDrawable runs while the view still holds the old drawable, before the drawable is
    // cleared and the placeholder is set.
    EncounterFragment.recycleDrawable(imageView);
    imageView.setImageDrawable(null);
    imageView.setImageResource(R.drawable.contact_placeholder);
  }
}
