/*
 * Holds the avatar, name, position and location views of one related-person row, kept in the row's
 * tag.
 */
package com.evernote.hello.ui.encounter;

import android.widget.ImageView;
import android.widget.TextView;

final class RelatedPersonViewHolder
{

    RelatedPersonViewHolder()
    {
    }
    


    ImageView avatarView;
    TextView nameView;
    TextView positionView;
    TextView locationView;
}
