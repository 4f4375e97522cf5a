/*
 * Applies results to ProfileScreenView on the thread whose looper was current when the handler was
 * created, keyed by message code. Codes 701 and 702 load the owner contact and its attributes, and
 * report a missing payload through onLoadFailed. Codes 706 and 707 fill the account name, type and
 * email from a User, 708 shows the notebook name, 709 closes the account dialog, and 710 offers an
 * address book sync whose confirmation requests code 709. Results that are null or not ok are
 * ignored, except on 707.
 */
package com.evernote.hello.ui.mosaic;

import android.os.Handler;
import android.os.Message;

import com.evernote.api.type.User;
import com.evernote.client.dao2.ClientNotebook;
import com.evernote.hello.R;
import com.evernote.hello.contact.HelloContact;
import com.evernote.hello.ui.ContactFieldType;
import com.evernote.hello.ui.dialog.SyncDialogBuilder;
import com.evernote.sdk.Result;
import com.evernote.sdk.SettingsStore;
import com.evernote.sdk.attribute.AttributeList;

import java.lang.ref.WeakReference;
import java.util.List;

final class MosaicHandler extends Handler {
    /**
     * Held weakly, so queued messages do not keep the view reachable; once it is collected, get
     * returns null and every message is dropped.
     */
    WeakReference ownerRef = null;

    public MosaicHandler(ProfileScreenView profileScreenView) {
        this.ownerRef = new WeakReference(profileScreenView);
    }

    @Override
    public final void handleMessage(Message msg) {
        final ProfileScreenView owner = (ProfileScreenView) this.ownerRef.get();
        if (owner != null) {
            switch (msg.what) {
                case 701:
                    Result result = (Result) msg.obj;
                    if (result != null && result.isOk()) {
                        if (result.data != null) {
                            owner.owner = (HelloContact) result.data;
                            SettingsStore.setOwnerGuid(owner.owner.getGuid());
                            owner.logTimestamp(owner.owner.getContactId());
                            // Here result.error is read as a Boolean flag: null or TRUE goes on to
                            // loadOwner, while FALSE stops after the guid is saved and the
                            // timestamp is logged.
                            if (result.error == null || ((Boolean) result.error).booleanValue()) {
                                owner.loadOwner();
                                return;
                            }
                            return;
                        }
                        android.util.Log.e(ProfileScreenView.TAG, "couldn't find the owner");
                        owner.onLoadFailed();
                        return;
                    }
                    return;
                // Code 702 passes the attribute list to applySyncResult; an ok result without data
                // counts as a load failure, just as on 701.
                case 702:
                    Result result2 = (Result) msg.obj;
                    if (result2 != null && result2.isOk()) {
                        if (result2.data != null) {
                            owner.applySyncResult((AttributeList) result2.data);
                            return;
                        }
                        android.util.Log.e(ProfileScreenView.TAG, "couldn't find any owner profile's attributes");
                        owner.onLoadFailed();
                        return;
                    }
                    return;
                case 706:
                case 707:
                    Result result3 = (Result) msg.obj;
                    if (result3 != null && result3.isOk()) {
                        if (result3.data != null) {
                            User user = (User) result3.data;
                            // The inner switch tests msg.what again so that 706 and 707 can share
                            // the null and ok checks before they split.
                            switch (msg.what) {
                                case 706:
                                    owner.accountNameView.setText(user.getUsername());
                                    // isPremiumService decides the label from the user's
                                    // privilege: premium_user when it returns true, free_user
                                    // otherwise.
                                    owner.accountTypeView.setText(ProfileScreenView.isPremiumService(user.getPrivilege()) ? owner.activity.getString(R.string.premium_user) : owner.activity.getString(R.string.free_user));
                                    return;
                                case 707:
                                    // Marks the profile modified before setting the email field,
                                    // which is also appended to the emails list and the profile-filled flag is recomputed.
                                    SettingsStore.setOwnerProfileModified(owner.activity, true);
                                    String email = user.getEmail();
                                    owner.contactFields.addField(ContactFieldType.EMAIL, email, false);
                                    owner.emails.add(email);
                                    owner.buildSyncResult();
                                    return;
                                default:
                                    return;
                            }
                        }
                        // An ok result without a User is only logged; neither code calls
                        // onLoadFailed, and on 707 the email field stays as it was.
                        android.util.Log.e(ProfileScreenView.TAG, "couldn't get account info");
                        return;
                    }
                    // A null or failed result on 707 clears the email field and still recomputes the
                    // profile-filled flag. On 706 the views stay unchanged.
                    if (msg.what == 707) {
                        owner.contactFields.addField(ContactFieldType.EMAIL, null, false);
                        owner.buildSyncResult();
                        return;
                    }
                    return;
                case 708:
                    Result result4 = (Result) msg.obj;
                    if (result4 != null && result4.isOk()) {
                        if (result4.data != null) {
                            owner.showNotebook();
                            // showNotebook runs before the name is set; an ok result without a
                            // notebook is only logged.
                            ClientNotebook notebook = (ClientNotebook) result4.data;
                            owner.notebookValue.setText(notebook.getName());
                            return;
                        }
                        android.util.Log.e(ProfileScreenView.TAG, "couldn't get notebook");
                        return;
                    }
                    return;
                case 709:
                    // Code 709 ignores msg.obj and just dismisses accountDialog, the progress
                    // dialog that SyncDialogClickListener created, if it exists.
                    if (owner.accountDialog != null) {
                        owner.accountDialog.dismiss();
                        return;
                    }
                    return;
                case 710:
                    Result result5 = (Result) msg.obj;
                    if (result5 != null && result5.isOk() && result5.data != null) {
                        List list = (List) result5.data;
                        // Here result5.error carries the dialog's message text rather than an
                        // error. The dialog appears only when the list is non-empty and that text
                        // is present, and the cancel button gets no listener.
                        String message = (String) result5.error;
                        if (!list.isEmpty() && message != null) {
                            SyncDialogBuilder.newBuilder(owner.activity).setTitle(R.string.settings_google_accounts_sync_dialog_tytle).setMessage(message).setPositiveButton(R.string.save, new SyncDialogClickListener(this, owner)).setNegativeButton(R.string.cancel, null).create().show();
                            return;
                        }
                        return;
                    }
                    return;
                default:
                    return;
            }
        }
    }
}
