/*
 * Cached views of one notebook row, kept as the row's tag so a recycled row skips findViewById.
 */
package com.evernote.hello.ui.adapters;

import android.view.View;
import android.widget.TextView;

final class NotebookViewHolder {
   View checkView;
   TextView nameView;
   View titleView;
   View dividerView;
   final NotebookAdapter adapter;

   NotebookViewHolder(NotebookAdapter adapter) {
      this.adapter = adapter;
   }
}
