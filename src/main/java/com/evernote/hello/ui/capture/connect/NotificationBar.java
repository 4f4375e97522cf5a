/*
 * Builds a notification strip just before the action bar and drives it: inflate adds it to the
 * view tree, update sets the join text for a pin and slides it in, and the stop button slides it
 * out. update uses joinButton and textView without checks, so it must follow an inflate that found
 * R.id.action_bar. Stop taps go to clickListener after the slide-out starts, and join taps go
 * through JoinClickListener to joinListener; both listeners are set through chainable setters.
 */
package com.evernote.hello.ui.capture.connect;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TextView;

import com.evernote.hello.R;
import com.evernote.sdk.util.FontCache;

public class NotificationBar
{

    private static final String TAG = NotificationBar.class.getSimpleName();
    
    /**
     * Pin from the last update, read by JoinClickListener and ShareConfirmListener when joining.
     */
    ConnectPin participant;
    /**
     * Null until inflate finds the action bar; the listener classes reach it through this
     * package-visible field.
     */
    View bar = null;
    private Button stopButton = null;
    private Button joinButton = null;
    private View textView = null;
    private Animation hideAnimation = null;
    private Animation showAnimation = null;
    /**
     * Both texts are loaded once in inflate from string resources.
     */
    private String joinText;
    private String rejoinText;
    
    /**
     * Package-visible so NotificationBarClickListener, JoinClickListener and ShareConfirmListener
     * can read them.
     */
    View.OnClickListener clickListener = null;
    JoinRequestListener joinListener = null;

    public final NotificationBar setClickListener(View.OnClickListener clickListener)
    {
        this.clickListener = clickListener;
        return this;
    }

    public final NotificationBar setJoinListener(JoinRequestListener joinListener)
    {
        this.joinListener = joinListener;
        return this;
    }

    /**
     * Returns this whether or not the bar was added, so the result does not show if inflation
     * happened.
     */
    public final NotificationBar inflate(LayoutInflater inflater, ViewGroup container)
    {
        View actionBar = container.findViewById(R.id.action_bar);
        if (actionBar == null)
        {
            Log.w(TAG, "Cannot find action bar. Notification bar won't be inflated");
            return this;
        }

        ViewGroup parent = (ViewGroup)actionBar.getParent();
        Context context = inflater.getContext();
        joinText = context.getString(R.string.hello_connect_notification_join);
        rejoinText = context.getString(R.string.hello_connect_notification_rejoin);

        // attachToRoot is false so the bar can be added below at a chosen index instead of at the
        // end of the parent.
        bar = inflater.inflate(R.layout.hello_connect_notification_bar, parent, false);
        bar.setOnTouchListener(new NotificationBarTouchListener(this));

        textView = bar.findViewById(R.id.hello_connect_notification_text);
        ((TextView)textView).setTypeface(FontCache.getRobotoRegular(context));
        
        stopButton = (Button)bar.findViewById(R.id.hello_connect_notification_stop);
        stopButton.setTypeface(FontCache.getRobotoRegular(context));
        
        joinButton = (Button)bar.findViewById(R.id.hello_connect_notification_join);
        joinButton.setTypeface(FontCache.getRobotoRegular(context));

        hideAnimation = AnimationUtils.loadAnimation(context, R.anim.slide_up_out);
        showAnimation = AnimationUtils.loadAnimation(context, R.anim.slide_down_in);

        stopButton.setOnClickListener(new NotificationBarClickListener(this));

        joinButton.setOnClickListener(new JoinClickListener(this));

        // Inserting at the action bar's index puts the bar just before it and shifts the action
        // bar one place later.
        parent.addView(bar, parent.indexOfChild(actionBar));
        return this;
    }
    
    /**
     * With rejoin, the button shows memberCount then the rejoin text and the message is hidden;
     * otherwise it shows the join text with pin.members + 1, e.g. members 2 gives " (3)" after the
     * text.
     */
    public final void update(ConnectPin pin, int memberCount, boolean rejoin) {
        this.participant = pin;
        
        if (rejoin) {
            joinButton.setText(memberCount + " " + rejoinText);
            textView.setVisibility(View.GONE);
        } else {
            joinButton.setText(joinText + " (" + (pin.members+1) + ")");
            textView.setVisibility(View.VISIBLE);
        }
        
        // Animates only when the bar is not already visible, so repeated updates just change the
        // text.
        if (bar != null && bar.getVisibility() != View.VISIBLE)
            animateIn();
    }
    
    private void animateIn() {
        showAnimation.reset();
        // A new listener on each show; it makes the bar visible at animation start.
        showAnimation.setAnimationListener(new NotificationAnimationListener(this));
        bar.startAnimation(showAnimation);
        ((View)bar.getParent()).invalidate();
    }
    
    /**
     * Package-visible for NotificationBarClickListener; the end of the slide-out is handled by
     * NotificationHideListener.
     */
    final void animateOut() {
        hideAnimation.reset();
        hideAnimation.setAnimationListener(new NotificationHideListener(this));
        bar.startAnimation(hideAnimation);
    }
}
