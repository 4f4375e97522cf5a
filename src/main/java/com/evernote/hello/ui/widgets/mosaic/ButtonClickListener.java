/*
 * Callback that receives a mosaic button's tile type and its clicked view.
 */
package com.evernote.hello.ui.widgets.mosaic;

import android.view.View;

public interface ButtonClickListener {
   void onClick(int type, View view);
}
