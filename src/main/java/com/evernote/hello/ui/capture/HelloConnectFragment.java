/*
 * Lets the user enter a PIN, then lists the nearby members reported through a ConnectClient and
 * connects the ones they check. onCreateContentView wires the PIN field, the member list, the
 * connect button, the client (bound to the UI-thread handler) and the location listener. Discovery
 * rounds go through updateMembers, which merges them into the members field and rebuilds
 * membersAdapter from it. The lifecycle methods register and remove the location listener, and
 * resetState clears the pending code and the visible list. onStop also disconnects the client.
 */
package com.evernote.hello.ui.capture;

import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.evernote.hello.PeopleApp;
import com.evernote.hello.R;
import com.evernote.hello.ui.ActionBarFragment;
import com.evernote.hello.ui.profile.NotebookFragment;
import com.evernote.sdk.ConnectClient;
import com.evernote.sdk.ui.helper.ImageDownloader;

import java.util.ArrayList;
import java.util.List;

public class HelloConnectFragment extends ActionBarFragment implements View.OnClickListener {

  //==============================================================================================
  //============ Constants ===========================================
  //==============================================================================================

  static final String TAG = HelloConnectFragment.class.getSimpleName();

  //==============================================================================================
  //============ State Variables ===========================================
  //==============================================================================================

  com.evernote.hello.data.model.Account account = null;
  com.evernote.sdk.session.SyncSession syncSession = null;
  com.evernote.a.c.ah noteStore = null;
  com.evernote.client.d.k clientSession = null;

  String pinText;

  String pendingText = null;
  /**
   * Seeded in onCreateContentView with the location client's last known location.
   */
  Location lastLocation = null;
  /**
   * schedulePending posts a PendingCodeRunnable only while this is null, so codes that arrive
   * before it is cleared overwrite the stored value instead of posting another runnable.
   */
  String pendingCode = null;

  /**
   * The list of known members kept across discovery rounds. updateMembers merges into it and drops
   * expired entries, then copies it into membersAdapter, which only mirrors it.
   */
  ArrayList members = new ArrayList();

  /**
   * Created anew in each onCreateContentView; onStop disconnects it.
   */
  ConnectClient connectClient;

//==============================================================================================
//============ UI Variables ===========================================
//==============================================================================================

  EditText pinField;
  TextView numberOfPeopleView;
  private ListView membersListView;
  private Button connectButton;

  MembersAdapter membersAdapter;

  //==============================================================================================
  //============ Constructors and Views Creation ===========================================
  //==============================================================================================

  @Override
  public final void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override
  public final View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // The view is inflated without being attached and is returned as the content view.
    ViewGroup fragment = (ViewGroup) inflater.inflate(R.layout.hello_connect_fragment,
        container, false);

    pinField = (EditText) fragment.findViewById(R.id.pin);
    pinField.addTextChangedListener(new PinTextWatcher(this));
    if (pinField != null) {
      // Focus is requested 200 ms after the view is built, through a runnable posted on the field
      // itself.
      pinField.postDelayed(new FocusPinRunnable(this, pinField), 200L);
    }

    numberOfPeopleView = (TextView) fragment.findViewById(R.id.number_of_people);
    membersListView = (ListView) fragment.findViewById(R.id.members_list);
    // The list adapter is the adapter we use to represent the data that is put into
    // the list.
    membersAdapter = new MembersAdapter(this, activity);
    membersListView.setAdapter(membersAdapter);
    membersListView.setOnItemClickListener(new MemberClickListener(this));

    connectButton = (Button) fragment.findViewById(R.id.connect_button);
    connectButton.setOnClickListener(new ConnectClickListener(this));

    // handler is a field initialised when the fragment is constructed, so it already exists here.
    // Message 1001 with false is sent as soon as the client is created.
    connectClient = new ConnectClient(handler);
    connectClient.sendMessage(1001, false);

    com.evernote.hello.location.LocationClient locationClient = PeopleApp.getLocationClient();
    // The listener is also added in onResume, after a remove, so it ends up registered once.
    locationClient.addListener(locationListener);
    lastLocation = locationClient.getLastLocation();

    return fragment;
  }

  @Override
  public void onClick(View v) {
    v.getId();
  }

  //==============================================================================================
  //============ BaseFragment Implementation ===========================================
  //==============================================================================================

  @Override
  public final void onResume() {
    super.onResume();
    // Removing before adding keeps one registration, even though onCreateContentView has already
    // added the same listener.
    PeopleApp.getLocationClient().removeListener(locationListener);
    PeopleApp.getLocationClient().addListener(locationListener);
    PeopleApp.getLocationClient().startUpdates(PeopleApp.getContext());
  }

  @Override
  public final void onPause() {
    super.onPause();

    PeopleApp.getLocationClient().removeListener(locationListener);
    // resetState clears the adapter but not members, so members seen before the pause are still
    // merged, or marked stale, in the next round.
    resetState();
  }

  @Override
  public final void onStop() {
    super.onStop();

    PeopleApp.getLocationClient().removeListener(locationListener);
    // onStop repeats the onPause cleanup, so removeListener and resetState run a second time here.
    resetState();

    // Ends the client session with the account's auth token.
    connectClient.disconnect(account.getAuthToken());
  }

  //==============================================================================================
  //============ Event handling ===========================================
  //==============================================================================================

  com.evernote.hello.location.LocationUpdateListener locationListener = new ConnectLocationListener(this);

  //=================================================================================================
  //============ Connect functions ====================================
  //=================================================================================================

  /**
   * Merges the members found in the latest round into the known members. Members missing from
   * the round are marked stale and dropped once they have not been seen for 10 seconds.
   */
  static void updateMembers(HelloConnectFragment fragment, List list) {
    // Every member touched in this round gets exactly this value, which is how the second loop
    // tells seen from unseen members by plain equality.
    long now = System.currentTimeMillis();
    for (ConnectMember found : (List<ConnectMember>) list) {
      ConnectMember member = found;
      // indexOf matches through ConnectMember.equals. When a match exists, the stored object is
      // the one updated and the new instance is dropped, so state held on the stored object, such
      // as its checked flag, carries over.
      int index = fragment.members.indexOf(member);
      if (index != -1) {
        member = (ConnectMember) fragment.members.get(index);
      } else {
        fragment.members.add(member);
      }
      member.setLastSeen(now);
      member.setStale(false);
    }
    int i = 0;
    // The index advances only when nothing is removed, so removing an entry does not skip the one
    // that slides into its place.
    while (i < fragment.members.size()) {
      ConnectMember member = (ConnectMember) fragment.members.get(i);
      long lastSeen = member.getLastSeen();
      if (lastSeen != now) {
        member.setStale(true);
        // Removal needs more than 10 s of absence. With lastSeen 1000 and now 12000, 11000 < 12000
        // and the member is removed. With now 11000 the member stays but is marked stale.
        if (lastSeen + 10000L < now) {
          fragment.members.remove(i);
          continue;
        }
      }
      i++;
    }
    List members = fragment.members;
    // The adapter is rebuilt from scratch each round, in the order of members.
    fragment.membersAdapter.clear();
    for (ConnectMember member : (List<ConnectMember>) members) {
      fragment.membersAdapter.add(member);
    }
    int size = members.size();
    // The count includes stale members that have not yet expired.
    fragment.numberOfPeopleView.setText(fragment.activity.getString(R.string.hello_connect_number_of_people,
        Integer.valueOf(size)));
    fragment.updateConnectButton();
  }

  /**
   * Hands the checked members to a background connect task.
   */
  static void connectCheckedMembers(HelloConnectFragment fragment) {
    // Checked members are read from the adapter, not from the members field.
    ArrayList list = new ArrayList();
    for (int i = 0; i < fragment.membersAdapter.getCount(); i++) {
      ConnectMember member = (ConnectMember) fragment.membersAdapter.getItem(i);
      if (member.isChecked()) {
        list.add(member);
      }
    }
    // With nothing checked, no task is started. Otherwise the task runs on the app's shared
    // executor.
    if (list.size() > 0) {
      PeopleApp.getExecutor().execute(new ConnectMembersTask(fragment, list));
    }
  }

  void updateConnectButton() {
    // INVISIBLE keeps the button's layout space, while resetState uses GONE and collapses it.
    connectButton.setVisibility(membersAdapter.canConnect() ? View.VISIBLE : View.INVISIBLE);
  }

  //=================================================================================================
  //============ Internal methods ====================================
  //=================================================================================================

  static void hideKeyboard(HelloConnectFragment fragment) {
    ((InputMethodManager) fragment.activity.getSystemService("input_method"))
        .hideSoftInputFromWindow(fragment.pinField.getWindowToken(), 0);
    // toggling focusability drops the focus from the pin field
    fragment.pinField.setFocusable(false);
    fragment.pinField.clearFocus();
    fragment.pinField.setFocusable(true);
    // setFocusable(false) also turns off focusable-in-touch-mode, so both are turned back on to
    // let a tap focus the field again.
    fragment.pinField.setFocusableInTouchMode(true);
  }

  /**
   * Always returns null after clearing the field, so the next schedulePending call posts a fresh
   * runnable.
   */
  static String clearPendingCode(HelloConnectFragment fragment) {
    fragment.pendingCode = null;
    return null;
  }

  /**
   * A null or empty code is ignored, and delay is in milliseconds. Example: schedulePending("a",
   * 500) posts a runnable. schedulePending("b", 500) before the code is cleared only replaces "a"
   * with "b".
   */
  final void schedulePending(String code, long delay) {
    if (!TextUtils.isEmpty(code)) {
      final String prevPendingCode = pendingCode;
      pendingCode = code;
      if (null == prevPendingCode) {
        handler.postDelayed(new PendingCodeRunnable(this), delay);
      }
    }
  }

  /**
   * The button is hidden with GONE; the members field is left untouched.
   */
  final void resetState() {
    pendingCode = null;
    membersAdapter.clear();
    numberOfPeopleView.setText("");
    connectButton.setVisibility(View.GONE);
  }

  //==============================================================================================
//============ Handlers and Operations ===========================================
//==============================================================================================

  //
  // UI Thread Handler for Connect data
  //

  private Handler handler = new Handler(new ConnectHandlerCallback(this));

  /**
   * Downloads a member's picture in the background and shows it in the member's image view.
   */
  static class LoadMemberImageTask extends AsyncTask<ConnectMember, Void, ConnectMember> {

    final MembersAdapter adapter;

    LoadMemberImageTask(MembersAdapter adapter) {
      super();
      this.adapter = adapter;
    }

    @Override
    protected ConnectMember doInBackground(ConnectMember... params) {
      // Only the first member passed to execute is handled.
      ConnectMember member = params[0];
      // The download runs off the UI thread, and the result is stored on the member.
      member.setImageDrawable(ImageDownloader.downloadBitmap(member.getImageUrl(),
          com.evernote.sdk.ui.helper.DownloadMode.CORRECT));
      return member;
    }

    @Override
    protected void onPostExecute(ConnectMember member) {
      // onPostExecute runs on the UI thread, which is why the bitmap is applied to the view here
      // and not in doInBackground.
      member.getImageView().setImageBitmap(member.getImageDrawable());
    }
  }
}
