/*
 * Caches row views for SearchResultAdapter: person rows use name and details, title rows use
 * title.
 */
package com.evernote.hello.ui.adapters;

import android.widget.TextView;

final class SearchViewHolder {
    TextView title;
    TextView name;
    TextView details;
}
