package com.evernote.hello.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

/**
 * EditText custom view with specific onKeyEvent callbacks handling.
 */
public class HelloEditText extends EditText {

    private ActionListener keyboardListener = null;

    public HelloEditText(Context context) {
        super(context);
    }

    public HelloEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HelloEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setKeyboardListener(ActionListener listener) {
        keyboardListener = listener;
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // Fires once, on the up event of Back, before the IME handles it. The event is still
        // passed on, so this also runs when Back only closes the keyboard.
        if (keyboardListener != null && keyCode == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_UP) {
            keyboardListener.onActionPerformed();
        }

        return super.onKeyPreIme(keyCode, event);
    }
}
