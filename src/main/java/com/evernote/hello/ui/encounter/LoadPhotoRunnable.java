package com.evernote.hello.ui.encounter;

import android.widget.ImageView;

import com.evernote.hello.R;
import com.evernote.hello.ui.widgets.CrossfadeDrawable;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the avatar list as a crossfade. A null or empty list shows the placeholder instead.
 */
final class LoadPhotoRunnable
  implements Runnable
{
  final EncounterFragment fragment;
  /**
   * Must be an ArrayList, because it is cast to one for cloning.
   */
  final List list;
  final ImageView imageView;

  LoadPhotoRunnable(EncounterFragment paramEncounterFragment, List paramList, ImageView paramImageView)
  {
    fragment = paramEncounterFragment;
    list = paramList;
    imageView = paramImageView;
  }
  
  @Override
  public final void run()
  {
    // An existing crossfade drawable is reused and given new images instead of being rebuilt.
    if ((list != null) && (!list.isEmpty()))
    {
      if ((imageView.getDrawable() instanceof CrossfadeDrawable))
      {
        CrossfadeDrawable localCrossfadeDrawable2 = (CrossfadeDrawable)imageView.getDrawable();
        // The drawable gets its own shallow copy, so later changes to the fragment's list do not
        // reach it.
        localCrossfadeDrawable2.setImages((List)((ArrayList)list).clone());
        localCrossfadeDrawable2.nextDelay();
        localCrossfadeDrawable2.start();
        return;
      }
      // A new drawable takes the view's current width and height.
      CrossfadeDrawable localCrossfadeDrawable1 = new CrossfadeDrawable(fragment.bitmapHelper, imageView.getWidth(), imageView.getHeight(), true);
      imageView.setImageDrawable(localCrossfadeDrawable1);
      localCrossfadeDrawable1.setImages((List)((ArrayList)list).clone());
      localCrossfadeDrawable1.start();
      return;
    }
    // The view is detached from the drawable before the placeholder is set, so it keeps no
    // reference to the recycled drawable.
    EncounterFragment.recycleDrawable(imageView);
    imageView.setImageDrawable(null);
    imageView.setImageResource(R.drawable.contact_placeholder);
  }
}
