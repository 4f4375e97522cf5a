/*
 * Caches row views for ContactAdapter: contact rows use name and avatar, header rows use title.
 */
package com.evernote.hello.ui.adapters;

import android.widget.ImageView;
import android.widget.TextView;

final class ContactViewHolder {
    TextView title;
    TextView name;
    ImageView avatar;
}
