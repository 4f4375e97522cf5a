/*
 * Looks up linked contact data for an encounter off the UI thread and adds each new value as a row
 * in the fragment's aggregated container, then shows the contact section. doInBackground publishes
 * one ContactEntry per value. onProgressUpdate runs on the UI thread for each entry, and
 * onPostExecute runs once after all entries have been handled.
 */
package com.evernote.hello.ui.encounter;

import android.os.AsyncTask;
import android.util.Pair;

import com.evernote.client.dao2.AccountStore;
import com.evernote.hello.rawcontact.ContactLinkUtils;
import com.evernote.hello.rawcontact.RawContactData;
import com.evernote.sdk.SettingsStore;
import com.evernote.sdk.util.StringUtils;

import java.util.Collection;

class RefreshTask extends AsyncTask<Void, ContactEntry, Void>
{

    final EncounterFragment fragment;

    RefreshTask(EncounterFragment encounterfragment)
    {
        fragment = encounterfragment;
    }

    @Override
    protected Void doInBackground(Void... avoid)
    {
        RawContactData data;
        // With the account setting on, data is looked up by encounter id and the current account's
        // username; otherwise it is looked up by the encounter's GUID.
        if (SettingsStore.getUseHelloAccount())
        {
            String s = AccountStore.getInstance().getCurrentAccount().getLoginInfo().getUsername();
            data = ContactLinkUtils.getContactInfo(fragment.activity, fragment.encounterId, s);
        } else
        {
            data = ContactLinkUtils.getContactInfoByGid(fragment.activity, fragment.encounter.getGuid());
        }
        // When no data is found, nothing is published, but onPostExecute still shows the section.
        if (data != null)
        {
            if (!data.isStringsEmpty())
            {
                for (String s1 : (Collection<String>) data.getStrings())
                {
                    // Blank values and values that profileState already reports are skipped; each
                    // of the three value lists uses its own check (hasTwitter, hasPhone,
                    // hasEmail).
                    if (!StringUtils.isBlank(s1) && !fragment.profileState.hasTwitter(s1))
                        publishProgress(new ContactEntry[] {
                            new ContactEntry(fragment, s1, 2)
                        });
                }
            }
            if (!data.isNumberedValuesEmpty())
            {
                for (Pair pair1 : (Collection<Pair>) data.getNumberedValues())
                {
                    if (!StringUtils.isBlank((String)pair1.second) && !fragment.profileState.hasPhone((String)pair1.second))
                        publishProgress(new ContactEntry[] {
                            new ContactEntry(fragment, (String)pair1.second, 1)
                        });
                }
            }
            if (!data.isLabeledValuesEmpty())
            {
                for (Pair pair : (Collection<Pair>) data.getLabeledValues())
                {
                    if (!StringUtils.isBlank((String)pair.second) && !fragment.profileState.hasEmail((String)pair.second))
                        publishProgress(new ContactEntry[] {
                            new ContactEntry(fragment, (String)pair.second, 0)
                        });
                }
            }
            if (!data.isStringPairsEmpty())
            {
                for (Pair pair2 : (Collection<Pair>) data.getStringPairs())
                {
                    // String pairs skip only blank values, and the pair's first element goes into
                    // the entry in place of a numeric type.
                    if (!StringUtils.isBlank((String)pair2.second))
                        publishProgress(new ContactEntry[] {
                            new ContactEntry(fragment, (String)pair2.second, (String)pair2.first)
                        });
                }
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void void1)
    {
        fragment.showContactSection();
    }

    @Override
    protected void onProgressUpdate(ContactEntry... acontactentry)
    {
        // Each publishProgress call here carries exactly one entry, so reading index 0 handles
        // every entry.
        fragment.addContactRow(acontactentry[0], false, fragment.aggregatedContainer);
    }
}
