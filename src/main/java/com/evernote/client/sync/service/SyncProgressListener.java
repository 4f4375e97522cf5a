/*
 * Receives an account's new update count each time sync sees it change.
 */
package com.evernote.client.sync.service;

import com.evernote.client.session.LoginInfo;

public interface SyncProgressListener {

  void onSyncProgress(LoginInfo loginInfo, long newChunkUsn);

}
