package com.evernote.hello.ui.capture;

import android.os.AsyncTask;

import com.evernote.sdk.ui.helper.ImageDownloader;

/**
 * Downloads a member's picture in the background and shows it in the member's image view.
 */
class HelloConnectFragment$MembersAdapter$1 extends AsyncTask<ConnectMember, Void, ConnectMember> {

  final MembersAdapter adapter;

  HelloConnectFragment$MembersAdapter$1(MembersAdapter adapter) {
    super();
    this.adapter = adapter;
  }

  /**
   * Runs off the UI thread and only stores the bitmap; the view is touched in onPostExecute, which
   * AsyncTask runs on the UI thread.
   */
  @Override
  protected ConnectMember doInBackground(ConnectMember... params) {
    ConnectMember m = params[0];
    m.setImageDrawable(ImageDownloader.downloadBitmap(m.getImageUrl(),
        com.evernote.sdk.ui.helper.DownloadMode.CORRECT));
    return m;
  }

  @Override
  protected void onPostExecute(ConnectMember member) {
    member.getImageView().setImageBitmap(member.getImageDrawable());
  }
}
