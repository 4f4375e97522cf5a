/*
 * One contact field value with its numeric type, an optional label and the display data (icon,
 * hint, click listener) that its constructor picks from the type and the fragment's listeners.
 * clone and copyItem both return a field-by-field copy that shares the fragment.
 */
package com.evernote.hello.ui.encounter;

import android.view.View;

import com.evernote.client.dao2.BootstrapHelper;
import com.evernote.hello.R;
import com.evernote.hello.ui.social.profilescreen.SocialProfileItem;

final class ContactEntry implements SocialProfileItem {
    String value;
    String label;
    int type;
    int iconRes;
    int hintRes;

    View.OnClickListener clickListener;

    final EncounterFragment fragment;

    @Override
    public final Object clone() {
        return copy();
    }

    @Override
    public final SocialProfileItem copyItem() {
        return copy();
    }

    /**
     * Only types 0, 1, 2, -3 and -4 get a listener, icon and hint; any other type leaves the
     * resources at 0 and the listener null. For type 2, the icon and hint depend on
     * BootstrapHelper.isEvernoteChina.
     */
    public ContactEntry(EncounterFragment fragment, String value, int type) {
        super();

        this.fragment = fragment;
        this.value = value;
        this.type = type;
        switch (this.type) {
        case 0:
            clickListener = fragment.emailClickListener;
            iconRes = R.drawable.profile_icn_email_idle_white;
            hintRes = R.string.email_hint;
            break;
        case 1:
            clickListener = fragment.phoneClickListener;
            iconRes = R.drawable.profile_icn_phone_idle_white;
            hintRes = R.string.phone_hint;
            break;
        case 2:
            clickListener = fragment.twitterClickListener;
            if (BootstrapHelper.isEvernoteChina()) {
                iconRes = R.drawable.profile_icn_weibo_idle_white;
                hintRes = R.string.weibo_hint;
            } else {
                iconRes = R.drawable.profile_icn_twitter_idle_white;
                hintRes = R.string.twitter_hint;
            }
            break;
        case -3:
            clickListener = fragment.relativeClickListener;
            iconRes = R.drawable.profile_icn_work_title;
            hintRes = R.string.work_title_hint;
            break;
        case -4:
            clickListener = fragment.linkedInClickListener;
            iconRes = R.drawable.profile_icn_company;
            hintRes = R.string.org_hint;
            break;
        default:
            break;
        }
    }

    /**
     * Labelled entries always get type -2 and no icon, hint or listener; ContactBook.dispatch
     * files type -2 under others.
     */
    public ContactEntry(EncounterFragment fragment, String value, String label) {
        super();

        this.fragment = fragment;
        this.value = value;
        this.type = -2;
        this.label = label;
    }

    @SuppressWarnings("unchecked")
    private ContactEntry copy() {
        ContactEntry ret = new ContactEntry(this.fragment, this.value,
                this.type);
        ret.hintRes = this.hintRes;
        ret.iconRes = this.iconRes;
        ret.clickListener = this.clickListener;
        ret.label = this.label;
        return ret;
    }

    @Override
    public final String getValue() {
        return this.value;
    }

    @Override
    public final String getLabel() {
        return this.label;
    }

    @Override
    public final int getType() {
        return this.type;
    }

    @Override
    public final int getIconRes() {
        return this.iconRes;
    }

    @Override
    public final int getHintRes() {
        return this.hintRes;
    }
}
