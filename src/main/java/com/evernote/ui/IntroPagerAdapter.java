/*
 * Supplies five fixed intro pages, each built from the sign_in_intro layout with one image and one
 * text. A recycled view keeps its IntroViewHolder in the view tag, so findViewById runs only when
 * a view is first inflated. getView then picks the image and string by position. Position 0
 * carries the same content as position 1 but is made invisible.
 */
package com.evernote.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evernote.hello.R;

final class IntroPagerAdapter extends BaseAdapter {
  final LayoutInflater inflater;
  final LandingPageFragment fragment;

  IntroPagerAdapter(final LandingPageFragment landingPageFragment,
                    final LayoutInflater layoutInflater) {
    fragment = landingPageFragment;
    inflater = layoutInflater;
  }

  @Override
  public final int getCount() {
    // Fixed page count that matches positions 0 to 4 handled in getView.
    return 5;
  }

  @Override
  public final Object getItem(final int position) {
    return null;
  }

  @Override
  public final long getItemId(final int position) {
    return 0L;
  }

  @Override
  public final View getView(final int position,
                            View convertView,
                            final ViewGroup parent) {
    IntroViewHolder introViewHolder;

    if (convertView == null) {
      introViewHolder = new IntroViewHolder(IntroPagerAdapter.this);
      // Inflated with attachToRoot false because the adapter's caller adds the returned view to
      // the parent itself.
      convertView = inflater.inflate(R.layout.sign_in_intro, parent, false);

      introViewHolder.image =
        (ImageView) convertView.findViewById(R.id.info_image);
      introViewHolder.image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
      introViewHolder.text = (TextView) convertView.findViewById(R.id.intro_text);

      convertView.setTag(introViewHolder);
    } else {
      introViewHolder = (IntroViewHolder) convertView.getTag();
    }

    // Reset on every call because a recycled view may come from position 0, which set it
    // invisible; without this, later pages could stay hidden.
    convertView.setVisibility(View.VISIBLE);

    switch (position) {
    case 0:
      introViewHolder.image.setImageResource(R.drawable.hello_tutorial_1);
      introViewHolder.text.setText(R.string.intro_text_1);
      convertView.setVisibility(View.INVISIBLE);
      break;

    case 1:
      introViewHolder.image.setImageResource(R.drawable.hello_tutorial_1);
      introViewHolder.text.setText(R.string.intro_text_1);
      break;

    case 2:
      introViewHolder.image.setImageResource(R.drawable.hello_tutorial_2);
      introViewHolder.text.setText(R.string.intro_text_2);
      break;

    case 3:
      introViewHolder.image.setImageResource(R.drawable.hello_tutorial_3);
      introViewHolder.text.setText(R.string.intro_text_3);
      break;

    case 4:
      introViewHolder.image.setImageResource(R.drawable.hello_tutorial_4);
      introViewHolder.text.setText(R.string.intro_text_4);
      break;
    }
    return convertView;
  }
}
