/*
 * Builds the contact record from the fragment's current fields and hands it to EncounterSaver,
 * with SaveCallbackHandler receiving the result. It first moves any pending avatars into both the
 * save list and the fragment's current avatars. It then picks the display, given and family names,
 * copies company and job title, and collects phones, handles, emails and linked accounts into an
 * AttributeList. The two boolean fields are not read here; they are read by SaveCallbackHandler
 * once the save reports an id.
 */
package com.evernote.hello.ui.encounter;

import android.text.TextUtils;

import com.evernote.client.dao2.BootstrapHelper;
import com.evernote.hello.PeopleApp;
import com.evernote.hello.R;
import com.evernote.hello.ui.social.profilescreen.SocialProfileItem;
import com.evernote.sdk.attribute.AttributeList;
import com.evernote.sdk.util.EncounterSaver;
import com.evernote.sdk.util.StringUtils;

import java.util.ArrayList;
import java.util.Iterator;

final class SaveContactRunnable
  implements Runnable
{
  final EncounterFragment fragment;
  /**
   * Read by SaveCallbackHandler.onSaved; when true, every social source is marked for update for
   * the saved id.
   */
  final boolean updateAllSources;
  /**
   * Read by SaveCallbackHandler.onSaved; when true, only the address book source is marked for
   * update for the saved id.
   */
  final boolean updateAddressBook;

  SaveContactRunnable(EncounterFragment encounterFragment, boolean allSources, boolean addressBook)
  {
    fragment = encounterFragment;
    updateAllSources = allSources;
    updateAddressBook = addressBook;
  }
  
  @Override
  public final void run()
  {
    EncounterSaver encounterSaver = new EncounterSaver(PeopleApp.getAppContext(), new SaveCallbackHandler(this));
    // Only the avatars pending from this edit go to the saver. With none pending, this list stays
    // empty and currentAvatars is left untouched.
    ArrayList avatars = new ArrayList();
    if (!fragment.pendingAvatars.isEmpty())
    {
      // currentAvatars is cleared and refilled in place rather than replaced, so any code holding
      // that same list object sees the new contents.
      fragment.currentAvatars.clear();
      Iterator avatarIterator = fragment.pendingAvatars.iterator();
      while (avatarIterator.hasNext())
      {
        String avatar = (String)avatarIterator.next();
        avatars.add(avatar);
        fragment.currentAvatars.add(avatar);
      }
      // Clearing pendingAvatars after the copy means a later run with no new photo sends an empty
      // avatar list.
      fragment.pendingAvatars.clear();
    }
    String firstName = fragment.nameView.getText().toString();
    String lastName = fragment.lastNameView.getText().toString();
    fragment.phoneticNameView.getText().toString();
    fragment.phoneticLastNameView.getText().toString();
    String joinEmail = StringUtils.joinValidEmail(firstName, lastName);
    // Branch order decides the names. A match from the name check wins even when joinEmail is
    // non-null, and a non-null joinEmail wins over the plain name path.
    if (StringUtils.matchesEvernoteName(fragment.activity, firstName, lastName))
    {
      // The display name comes from a string resource, and both given and family names are set to
      // empty strings.
      fragment.encounter.setDisplayAs(fragment.activity.getString(R.string.evernote));
      fragment.encounter.setGivenName("");
      fragment.encounter.setFamilyName("");
    }
    else if (joinEmail != null)
    {
      // The joined value fills both the display name and the given name, and the family name is
      // set to empty.
      fragment.encounter.setDisplayAs(joinEmail);
      fragment.encounter.setGivenName(joinEmail);
      fragment.encounter.setFamilyName("");
    }
    else
    {
      String givenName = fragment.nameView.getText().toString();
      String familyName = fragment.lastNameView.getText().toString();
      String phoneticGivenName = fragment.phoneticNameView.getText().toString();
      String phoneticFamilyName = fragment.phoneticLastNameView.getText().toString();
      fragment.encounter.setGivenName(givenName);
      fragment.encounter.setFamilyName(familyName);
      // The display name is computed from the names together with the profile's email and phone
      // items, not from the names alone.
      fragment.encounter.setDisplayAs(EncounterFragment.chooseDisplayName(givenName, familyName, fragment.profileState.getEmails(), fragment.profileState.getPhones()));
      // A phonetic name is written when the encounter already has one or the field is non-empty.
      // Emptying the field therefore overwrites an existing phonetic name with "", while an
      // encounter that had none never gets an empty one added.
      if ((fragment.encounter.hasPhoneticGivenName()) || (!TextUtils.isEmpty(phoneticGivenName))) {
        fragment.encounter.setPhoneticGivenName(phoneticGivenName);
      }
      if ((fragment.encounter.hasPhoneticFamilyName()) || (!TextUtils.isEmpty(phoneticFamilyName))) {
        fragment.encounter.setPhoneticFamilyName(phoneticFamilyName);
      }
    }
    // Company and job title are copied in every branch, including the name-match and email
    // branches.
    fragment.encounter.setContactOrganization(fragment.profileState.getCompany());
    fragment.encounter.setContactTitle(fragment.profileState.getJobTitle());
    // A new AttributeList is built on each run from the profile state alone; nothing is read from
    // the encounter's earlier attributes here.
    AttributeList attributes = new AttributeList();
    Iterator phoneIterator = fragment.profileState.getPhones().iterator();
    while (phoneIterator.hasNext())
    {
      SocialProfileItem phone = (SocialProfileItem)phoneIterator.next();
      attributes.addTypeOne(AttributeList.createTypeOne(phone.getValue()));
    }
    Iterator twitterIterator = fragment.profileState.getTwitters().iterator();
    while (twitterIterator.hasNext())
    {
      SocialProfileItem twitter = (SocialProfileItem)twitterIterator.next();
      // Each handle becomes a type-seven attribute through the generic add when the
      // BootstrapHelper check is true, and a type-two attribute through addTypeTwo otherwise.
      if (BootstrapHelper.isEvernoteChina()) {
        attributes.add(AttributeList.createTypeSeven(twitter.getValue()));
      } else {
        attributes.addTypeTwo(AttributeList.createTypeTwo(twitter.getValue()));
      }
    }
    Iterator emailIterator = fragment.profileState.getEmails().iterator();
    while (emailIterator.hasNext())
    {
      SocialProfileItem email = (SocialProfileItem)emailIterator.next();
      attributes.addTypeZero(AttributeList.createTypeZero(email.getValue()));
    }
    // Only the map's values are used. Each account attribute is built from the item's own value
    // and type, and the keys play no part.
    Iterator accountIterator = fragment.profileState.getAccounts().values().iterator();
    while (accountIterator.hasNext())
    {
      SocialProfileItem account = (SocialProfileItem)accountIterator.next();
      attributes.add(AttributeList.createAttribute(account.getValue(), account.getType()));
    }
    // The avatars list holds only the pending entries copied above, so an empty list is passed
    // when no new photo was chosen.
    encounterSaver.saveEncounter(fragment.encounter, attributes, null, avatars);
  }
}
