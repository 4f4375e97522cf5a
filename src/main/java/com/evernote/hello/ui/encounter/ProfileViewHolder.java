/*
 * Caches a profile row's child views so recycled rows skip repeated lookups.
 */
package com.evernote.hello.ui.encounter;

import android.widget.ImageView;
import android.widget.TextView;

final class ProfileViewHolder {
    ImageView avatar;
    ImageView check;
    TextView location;
    TextView name;
    TextView position;
}
