/*
 * Wires the add-field area of a contact editor. It shows the root view and lets the add-field
 * label and its triangle toggle the chooser panel through one shared AddFieldToggleListener.
 * Clicks on the email, phone and twitter buttons become owner.focusField calls with the matching
 * ContactFieldType. hideChooser closes the panel from outside.
 */
package com.evernote.hello.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evernote.client.dao2.BootstrapHelper;
import com.evernote.hello.R;
import com.evernote.sdk.util.FontCache;

final class AddFieldChooser implements View.OnClickListener {
  final ContactContainer owner;
  /**
   * Package-visible so AddFieldToggleListener can read and flip its visibility.
   */
  View chooserView;
  private View rootView;

  public AddFieldChooser(ContactContainer owner, View rootView) {
    this.owner = owner;
    this.rootView = rootView;
    // Runs in the constructor, so rootView must already hold every id looked up here.
    setupViews();
  }

  private void setupViews() {
    this.rootView.setVisibility(View.VISIBLE);

    // Prepare the "add field" chooser
    this.chooserView = this.rootView.findViewById(R.id.add_new_contact_choser);
    TextView addNewField = (TextView) this.rootView.findViewById(R.id.add_new_field);
    addNewField.setTypeface(FontCache.getRobotoRegular(this.owner.activity));
    AddFieldToggleListener addFieldToggle = new AddFieldToggleListener(this);
    addNewField.setOnClickListener(addFieldToggle);
    this.rootView.findViewById(R.id.add_new_field_triangle).setOnClickListener(addFieldToggle);
    this.rootView.findViewById(R.id.add_email).setOnClickListener(this);
    this.rootView.findViewById(R.id.add_phone).setOnClickListener(this);
    this.rootView.findViewById(R.id.add_twitter).setOnClickListener(this);

    // Swaps only the icon; the button keeps its id, so clicks still focus TWITTER.
    if (BootstrapHelper.isEvernoteChina()) {
      ImageView weiboBtn = (ImageView) this.rootView.findViewById(R.id.add_twitter);
      weiboBtn.setImageResource(R.drawable.profile_icn_weibo_selector);
    }
  }

  @Override
  public final void onClick(View v) {
    // Clicks from any other view fall through and do nothing.
    switch (v.getId()) {
      case R.id.add_email:
        this.owner.focusField(ContactFieldType.EMAIL);
        break;
      case R.id.add_phone:
        this.owner.focusField(ContactFieldType.PHONE);
        break;
      case R.id.add_twitter:
        this.owner.focusField(ContactFieldType.TWITTER);
        break;
    }
  }

  public final void hideChooser() {
    this.chooserView.setVisibility(View.GONE);
  }
}
