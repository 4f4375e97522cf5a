/*
 * Runs one keyword search through LinkedInContactSearch.searchByKeyword on whatever thread
 * executes it. It sorts any result list with DistanceComparator and passes the list and the error
 * to the callback. With a null callback the search still runs, but its result is dropped.
 */
package com.evernote.hello.contactsearch;

import android.util.Pair;

import com.evernote.hello.contact2.ProfilesCallback;
import com.evernote.hello.contact2.SocialContact;

import java.util.Collections;
import java.util.List;

final class KeywordSearchTask implements Runnable {

  final String keyword;
  final ProfilesCallback callback;
  final LinkedInContactSearch owner;

  KeywordSearchTask(LinkedInContactSearch owner, String keyword, ProfilesCallback callback) {
    this.owner = owner;
    this.keyword = keyword;
    this.callback = callback;
  }

  @Override
  public final void run() {
    final Pair<List<SocialContact>, Exception> pair = owner.searchByKeyword(keyword);
    if (callback != null) {
      // pair.first is null when the request or parsing failed, and the callback then gets null
      // plus the exception. Sorting is skipped when there are fewer than two contacts.
      if (pair.first != null && pair.first.size() > 1) {
        Collections.sort(pair.first, new DistanceComparator(owner));
      }
      callback.onResult(pair.first, pair.second);
    }
  }

}
