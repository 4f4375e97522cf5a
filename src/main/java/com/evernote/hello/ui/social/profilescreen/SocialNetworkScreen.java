/*
 * Base for the owner's per-network rows: subclasses bind rowView, statusView and progressView in
 * setupViews, and setLoading switches between the status text and the spinner.
 */
package com.evernote.hello.ui.social.profilescreen;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TableRow;
import android.widget.TextView;

public abstract class SocialNetworkScreen extends ProfileSection {

    protected TableRow rowView;
    protected TextView statusView;
    protected ProgressBar progressView;
    
    /**
     * The views must already be bound. After each call, exactly one of the status text and the
     * spinner is visible.
     */
    protected final void setLoading(final boolean loading) {
        if (loading) {
            statusView.setVisibility(View.GONE);
            progressView.setVisibility(View.VISIBLE);
        } else {
            progressView.setVisibility(View.GONE);
            statusView.setVisibility(View.VISIBLE);
        }
    }
    
    public final void requestOwnerInfo(final ProfilePhotoCallback host) {
        // The spinner is shown only while signed out. -1 is passed as the timestamp, the same
        // value FacebookDetailsScreen treats as no timestamp.
        if (!getSource().getConnector().isLoaded()) {
            setLoading(true);
        }
        super.requestOwnerInfo(host, -1);
    }

    public abstract String getUnlinkMessage();

}
