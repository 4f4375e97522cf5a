/*
 * Forwards a click on a mosaic button to the optional ButtonClickListener, passing the tile type
 * the handler was built with; with a null listener the click does nothing.
 */
package com.evernote.hello.ui.widgets.mosaic;

import android.view.View;

final class ButtonClickHandler implements View.OnClickListener {

    final MosaicLayout layout;
    final ButtonClickListener listener;
    final int type;
    
    ButtonClickHandler(MosaicLayout layout, ButtonClickListener listener, int type) {
        this.layout = layout;
        this.listener = listener;
        this.type = type;
    }
    
    @Override
    public final void onClick(View v) {
        if (null != this.listener) {
            listener.onClick(type, v);
        }
    }
    
}
