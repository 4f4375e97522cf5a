/*
 * View holder caching the child views of a related_note_item row.
 */
package com.evernote.hello.ui.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

final class RelatedNoteViewHolder {
    ImageView thumbnail;
    TextView title;
    TextView content;
    View separator;
}
