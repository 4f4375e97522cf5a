package com.evernote.hello.ui.capture.connect;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Caches one member row's views so recycled rows skip findViewById lookups.
 */
final class MemberViewHolder {
    ImageView avatar;
    TextView name;
    TextView metAt;
}
