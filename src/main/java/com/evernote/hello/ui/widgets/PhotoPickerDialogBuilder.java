package com.evernote.hello.ui.widgets;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.SparseArray;

import com.evernote.hello.PeopleApp;
import com.evernote.hello.R;
import com.evernote.hello.actionbar.SocialProfileStore;
import com.evernote.hello.contact2.ContactSource;
import com.evernote.hello.contact2.SocialContact;
import com.evernote.hello.ui.social.profilescreen.SocialProfileData;
import com.evernote.sdk.util.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class PhotoPickerDialogBuilder extends AlertDialog.Builder implements DialogInterface.OnClickListener {

    private int removeIndex;
    private DialogInterface.OnCancelListener cancelListener = null;
    private PhotoPickerListener listener = null;
    /**
     * Maps list positions of service items to their ContactSource. When null, no service items are
     * offered.
     */
    private SparseArray itemMap = null;
    private boolean includeRemove;
    /**
     * -1 means no contact is set, and contact-based service items are skipped.
     */
    private long contactId = -1;
    private boolean peopleOnly;
    private boolean requireExisting;
    private SocialProfileData profileFilter;
    
    /**
     * 
     * @param context context
     * @param resultListener listener 
     * @param cancelListener listener
     */
    public PhotoPickerDialogBuilder(Context context, PhotoPickerListener resultListener,
            DialogInterface.OnCancelListener cancelListener) {
        super(context);
        this.listener = resultListener;
        this.cancelListener = cancelListener;
    }
    
    /**
     * set whether to enable the item map, which adds service photo sources to the basic menu items
     * @param enable whether to enable the item map
     * @return this
     */
    public final PhotoPickerDialogBuilder setItemMapEnabled(boolean enable) {
        if (enable) {
            itemMap = new SparseArray();
        } else {
            itemMap = null;
        }
        return this;
    }
    
    /**
     * set whether services are listed by the user's own profiles rather than by the contact
     * @param peopleOnly list services by the user's own profiles
     * @return this
     */
    public final PhotoPickerDialogBuilder setPeopleOnly(boolean peopleOnly) {
        this.peopleOnly = peopleOnly;
        return this;
    }
    
    /**
     * set whether to require that a default profile for services exist
     * @return this
     */
    public final PhotoPickerDialogBuilder setRequireExisting() {
        requireExisting = true;
        return this;
    }
    
    /**
     * set the include remove flag which shows the option to remove the photo from contact
     * @return this
     */
    public final PhotoPickerDialogBuilder setIncludeRemove() {
        includeRemove = true;
        return this;
    }
    
    /**
     * set the contact id for looking up social providers based on the contact id
     * @param contactId contact Id
     * @return this
     */
    public final PhotoPickerDialogBuilder setContactId(long contactId) {
        this.contactId = contactId;
        return this;
    }

    /**
     * set the profile data to filter the list of items on
     * 
     * @param filter
     * @return this
     */
    public final PhotoPickerDialogBuilder setProfileFilter(final SocialProfileData filter) {
        this.profileFilter = filter;
        return this;
    }

    /**
     * create and show the dialog for the photo picker
     * @return the dialog
     */
    @Override
    public final AlertDialog show() {
        setIcon(0);
        setTitle(R.string.take_photo_title);
        setNegativeButton(R.string.cancel, null);
        if (cancelListener != null) {
            setOnCancelListener(cancelListener);
        }
        
        List<CharSequence> itemList = new ArrayList<CharSequence>();
        // onClick passes positions 0 and 1 through unchanged as the basic options, so these must
        // be the first two entries. Any further entry would be handled as a service item.
        itemList.addAll(Arrays.asList(PeopleApp.getAppContext().getResources().getTextArray(R.array.take_photo_menu_text)));
        if (itemMap != null) {
            for (ContactSource source : ContactSource.values()) {
                if (source.isEnabled() && !StringUtils.isBlank(source.getProfileSection().getName())) {
                    if (peopleOnly) {
                        // requireExisting applies only in peopleOnly mode.
                        if (requireExisting) {
                            SocialContact defaultProfile = SocialProfileStore.getDefaultProfile(source);
                            if (defaultProfile != null && !defaultProfile.getPhoto().isUrlBlank()) {
                                // The key is the position the label is about to take, which keeps
                                // the map aligned with the list.
                                itemMap.put(itemList.size(), source);
                                itemList.add(source.getProfileSection().getName());
                            }
                        } else {
                            itemMap.put(itemList.size(), source);
                            itemList.add(source.getProfileSection().getName());
                        }
                    } else {
                        if (contactId != -1) {
                            SocialContact contactData = source.getContact(contactId);
                            // A source is listed if the contact has a photo there. It is also
                            // listed if there is no contact data but the profile filter contains
                            // the source.
                            if ((contactData != null && !contactData.getPhoto().isUrlBlank())
                                    || (contactData == null && profileFilter != null && profileFilter.getAccounts()
                                            .containsKey(source))) {
                                itemMap.put(itemList.size(), source);
                                itemList.add(source.getActionSection().getName());
                            }
                        }
                    }
                }
            }
        }
        if (includeRemove) {
            // The remove option is always last, after every service item.
            removeIndex = itemList.size();
            itemList.add(PeopleApp.getAppContext().getString(R.string.take_photo_remove));
        }
        // Item clicks are delivered to this builder's onClick.
        setItems(itemList.toArray(new CharSequence[0]), this);
        final AlertDialog dialog = create();
        dialog.show();
        return dialog;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        if (listener != null) {
            ContactSource subItem = null;
            // With no listener, clicks are ignored.
            PhotoPickerListener effectiveListener = listener;
            int listIndex = which;
            // which is the position in itemList, returned as the selection for FROM_ALBUM and
            // FROM_CAMERA.
            if (which == 0 || which == 1) {
                // basic photo options
            } else if (includeRemove && which == removeIndex) {
                // special case handling for the option to remove the avatar from their profile
                listIndex = effectiveListener.REMOVE_AVATAR;
            } else {
                // otherwise we return the source item for the selected service
                listIndex = effectiveListener.SERVICE_PHOTO;
                if (itemMap != null) {
                    // subItem stays null when the item map is disabled.
                    subItem = (ContactSource) itemMap.get(which);
                }
            }


            effectiveListener.onPhotoOptionSelected(listIndex, subItem);
        }
    }
}
