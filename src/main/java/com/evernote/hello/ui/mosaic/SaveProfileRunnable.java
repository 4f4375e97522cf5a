/*
 * Saves the owner contact from the profile form. Names are read from the four name fields, and one
 * of them is picked and romanized into the sort key. Sync attributes are then built, the encounter
 * is saved with a copy of the photo paths, and the activity refreshes sync. owner.owner must be
 * non-null and the activity must be a PeopleActivity.
 */
package com.evernote.hello.ui.mosaic;

import android.text.TextUtils;

import com.evernote.client.dao2.DirtyState;
import com.evernote.hello.PeopleActivity;
import com.evernote.sdk.attribute.AttributeList;
import com.evernote.sdk.name.NameClassifier;
import com.evernote.sdk.name.ParsedName;
import com.evernote.sdk.util.EncounterSaver;

import java.util.ArrayList;
import java.util.List;

final class SaveProfileRunnable implements Runnable
{
    final ProfileScreenView owner;
    final EncounterSaver helper;

    SaveProfileRunnable(ProfileScreenView parent, EncounterSaver parentHelper)
    {
        owner = parent;
        helper = parentHelper;
    }

    @Override
    public final void run()
    {
        String firstName = owner.givenNameField.getText().toString();
        String lastName = owner.familyNameField.getText().toString();
        String firstPho = owner.phoneticGivenField.getText().toString();
        String lastPho = owner.phoneticFamilyField.getText().toString();

        // The name to romanize: entered phonetic given name, else the given name, else the family name.
        String curPho = firstPho;
        if (TextUtils.isEmpty(curPho))
        {
            curPho = firstName;
        }
        // Example: entered phonetic "", given "", family "Lee" gives name "Lee".
        String name = curPho;
        if (TextUtils.isEmpty(curPho))
        {
            name = lastName;
        }

        // Fields are written after the name is picked from the entered values.
        owner.owner.setGivenName(firstName);
        owner.owner.setFamilyName(lastName);
        owner.owner.setPhoneticGivenName(firstPho);
        owner.owner.setPhoneticFamilyName(lastPho);

        // When parseName returns null, the sort key keeps its earlier value.
        ParsedName parsed = NameClassifier.parseName(owner.activity, name);
        if (parsed != null)
        {
            owner.owner.setSortKey(parsed.getRomanized());
        }

        AttributeList additionalAttributes = owner.buildSyncResultList();
        // When hasTypeFour is false, the contact's attributes are cleared and it is set to
        // DirtyState.DIRTY before the save.
        if (!additionalAttributes.hasTypeFour())
        {
            owner.owner.clearAttributes();
            owner.owner.setReference(DirtyState.DIRTY);
        }

        // The paths are copied one by one into a new list, and the cast assumes photoPaths is an
        // ArrayList of Strings.
        List newList = new ArrayList();
        for (String path : (ArrayList<String>) owner.photoPaths)
        {
            newList.add(path);
        }

        // The send-by-email flag is read from the check box at save time.
        owner.owner.setSendContactEmail(owner.isSendByEmailChecked());
        // The save goes through the helper given to the constructor, with null as the third
        // argument.
        helper.saveEncounter(owner.owner, additionalAttributes, null, newList);
        ((PeopleActivity) owner.activity).refreshSync();
    }
}
