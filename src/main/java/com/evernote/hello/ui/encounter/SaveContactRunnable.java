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

/**
 * Copies the edited profile into the encounter and saves it with its attributes and avatars.
 */
final class SaveContactRunnable
  implements Runnable
{
  final EncounterFragment fragment;
  /**
   * If true, a successful save clears deletions and marks updates for all sources.
   */
  final boolean updateAllSources;
  /**
   * If true, a successful save does the same for the address book only.
   */
  final boolean updateAddressBook;

  SaveContactRunnable(EncounterFragment paramEncounterFragment, boolean paramBoolean1, boolean paramBoolean2)
  {
    fragment = paramEncounterFragment;
    updateAllSources = paramBoolean1;
    updateAddressBook = paramBoolean2;
  }
  
  @Override
  public final void run()
  {
    EncounterSaver localEncounterSaver = new EncounterSaver(PeopleApp.getAppContext(), new SaveCallbackHandler(this));
    ArrayList localArrayList = new ArrayList();
    // Pending avatars replace currentAvatars and are also sent to the saver. If none are pending,
    // currentAvatars is kept and an empty list is sent.
    if (!fragment.pendingAvatars.isEmpty())
    {
      fragment.currentAvatars.clear();
      Iterator localIterator = fragment.pendingAvatars.iterator();
      while (localIterator.hasNext())
      {
        String str = (String)localIterator.next();
        localArrayList.add(str);
        fragment.currentAvatars.add(str);
      }
      // Cleared so the same avatars are not applied twice.
      fragment.pendingAvatars.clear();
    }
    String str1 = fragment.nameView.getText().toString();
    String str2 = fragment.lastNameView.getText().toString();
    fragment.phoneticNameView.getText().toString();
    fragment.phoneticLastNameView.getText().toString();
    String str3 = StringUtils.joinValidEmail(str1, str2);
    // The names are applied by the first rule that matches.
    if (StringUtils.matchesEvernoteName(fragment.activity, str1, str2))
    {
      fragment.encounter.setDisplayAs(fragment.activity.getString(R.string.evernote));
      fragment.encounter.setGivenName("");
      fragment.encounter.setFamilyName("");
    }
    else if (str3 != null)
    {
      fragment.encounter.setDisplayAs(str3);
      fragment.encounter.setGivenName(str3);
      fragment.encounter.setFamilyName("");
    }
    else
    {
      String str5 = fragment.nameView.getText().toString();
      String str6 = fragment.lastNameView.getText().toString();
      String str7 = fragment.phoneticNameView.getText().toString();
      String str8 = fragment.phoneticLastNameView.getText().toString();
      fragment.encounter.setGivenName(str5);
      fragment.encounter.setFamilyName(str6);
      // The display name is chosen from the names, falling back to the emails and phones.
      fragment.encounter.setDisplayAs(EncounterFragment.chooseDisplayName(str5, str6, fragment.profileState.getEmails(), fragment.profileState.getPhones()));
      // The phonetic name is written only if one already exists or the new text is non-empty. An
      // existing phonetic name can be cleared to "".
      if ((fragment.encounter.hasPhoneticGivenName()) || (!TextUtils.isEmpty(str7))) {
        fragment.encounter.setPhoneticGivenName(str7);
      }
      if ((fragment.encounter.hasPhoneticFamilyName()) || (!TextUtils.isEmpty(str8))) {
        fragment.encounter.setPhoneticFamilyName(str8);
      }
    }
    fragment.encounter.setContactOrganization(fragment.profileState.getCompany());
    fragment.encounter.setContactTitle(fragment.profileState.getJobTitle());
    // Attributes are added in this order: phones, Twitter handles, emails, then labelled social
    // profiles.
    AttributeList localAttributeList = new AttributeList();
    Iterator localIterator1 = fragment.profileState.getPhones().iterator();
    while (localIterator1.hasNext())
    {
      SocialProfileItem localSocialProfileItem4 = (SocialProfileItem)localIterator1.next();
      localAttributeList.addTypeOne(AttributeList.createTypeOne(localSocialProfileItem4.getValue()));
    }
    Iterator localIterator2 = fragment.profileState.getTwitters().iterator();
    while (localIterator2.hasNext())
    {
      SocialProfileItem localSocialProfileItem3 = (SocialProfileItem)localIterator2.next();
      // China builds store handles with createTypeSeven instead of createTypeTwo.
      if (BootstrapHelper.isEvernoteChina()) {
        localAttributeList.add(AttributeList.createTypeSeven(localSocialProfileItem3.getValue()));
      } else {
        localAttributeList.addTypeTwo(AttributeList.createTypeTwo(localSocialProfileItem3.getValue()));
      }
    }
    Iterator localIterator3 = fragment.profileState.getEmails().iterator();
    while (localIterator3.hasNext())
    {
      SocialProfileItem localSocialProfileItem2 = (SocialProfileItem)localIterator3.next();
      localAttributeList.addTypeZero(AttributeList.createTypeZero(localSocialProfileItem2.getValue()));
    }
    Iterator localIterator4 = fragment.profileState.getAccounts().values().iterator();
    while (localIterator4.hasNext())
    {
      SocialProfileItem localSocialProfileItem1 = (SocialProfileItem)localIterator4.next();
      localAttributeList.add(AttributeList.createAttribute(localSocialProfileItem1.getValue(), localSocialProfileItem1.getType()));
    }
    // The third argument is always null here.
    localEncounterSaver.saveEncounter(fragment.encounter, localAttributeList, null, localArrayList);
  }
}
