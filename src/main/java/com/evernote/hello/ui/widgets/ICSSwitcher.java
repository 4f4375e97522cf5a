/*
 * Toggle control built from an inflated layout whose label shows the on or off text. After
 * construction, each state change through setSwitch or a tap goes through updateState, which swaps
 * the background drawable and rewrites and realigns the label, then notifies the
 * StateChangeListener if one is set. XML attributes are read before init, so the first updateState
 * already shows the state and texts set in the layout.
 */
package com.evernote.hello.ui.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evernote.hello.R;
import com.evernote.hello.StyleableAttrs;

/**
 * An on/off switcher with a text label.
 */
public class ICSSwitcher extends LinearLayout {

    /**
     * Current on/off state; may be set from XML before the layout is inflated.
     */
    private boolean switched;

    private TextView switchLabel;

    private String onText;
    private String offText;

    /**
     * Optional; while null, state changes are not reported.
     */
    private StateChangeListener switchListener;

    public ICSSwitcher(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Must run before init, because init's updateState paints the background and label from
        // the values read here.
        readAttributes(attrs);
        init();
    }

    public ICSSwitcher(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(attrs);
        init();
    }

    public ICSSwitcher(Context context) {
        super(context);
        // Without attributes the switch starts off with null texts, so the label stays empty until
        // setOnText or setOffText is called.
        init();
    }

    private void readAttributes(AttributeSet attrs) {
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, StyleableAttrs.groupOne);
        // getIndexCount counts only attributes actually present. getIndex maps each one to its
        // position in the styleable array, so absent attributes keep their field defaults.
        int index = typedArray.getIndexCount();

        for (int i = 0; i < index; i++) {
            int attr = typedArray.getIndex(i);
            // indexes into StyleableAttrs.groupOne: on text, off text, switched
            switch (attr) {
                case 0:
                    onText = typedArray.getString(attr);
                    break;
                case 1:
                    offText = typedArray.getString(attr);
                    break;
                case 2:
                    switched = typedArray.getBoolean(attr, false);
                    break;
            }
        }
        // The TypedArray must not be read after recycle.
        typedArray.recycle();
    }

    /**
     * initialize views and internal parameters
     */
    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.ics_switcher, this);
        // Must follow inflate. If the layout lacks this id the label is null, and updateStatusText
        // then does nothing.
        switchLabel = (TextView) findViewById(R.id.switch_lable);
        updateState();
    }

    public void setOnText(String text) {
        this.onText = text;
        // Only the label is refreshed; the background does not depend on the texts.
        updateStatusText();
    }

    public void setOffText(String text) {
        this.offText = text;
        updateStatusText();
    }

    /**
     * The listener is notified even when the new value equals the old one.
     */
    public void setSwitch(boolean switchOn) {
        this.switched = switchOn;
        updateState();
        if (switchListener != null)
            switchListener.onStateChanged(switched);
    }

    public boolean isSwitched() {
        return this.switched;
    }

    private void updateState() {
        updateBackground();
        updateStatusText();
    }

    private void updateStatusText() {
        if (switchLabel != null) {
            // The on state shows onText right-aligned; the off state shows offText left-aligned.
            String text = switched ? onText : offText;
            int gravity = switched ? Gravity.RIGHT : Gravity.LEFT;
            switchLabel.setGravity(gravity);

            if (text != null) {
                switchLabel.setText(text);
            } else {
                // A null text clears the label rather than leaving the other state's text showing.
                switchLabel.setText("");
            }

        }
    }

    private void updateBackground() {
        if (switched) {
            setBackgroundResource(R.drawable.switcher_on);
        } else {
            setBackgroundResource(R.drawable.switcher_off);
        }
    }

    public void setOnSwitchListener(final StateChangeListener listener) {
        this.switchListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only ACTION_UP toggles, so each press-and-lift flips the state once. Returning true for
        // every event consumes ACTION_DOWN, which is needed for the matching UP to be delivered
        // here.
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                switched = !switched;
                updateState();
                if (switchListener != null)
                    switchListener.onStateChanged(switched);
                break;
        }
        return true;
    }

}
