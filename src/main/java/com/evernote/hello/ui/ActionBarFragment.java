package com.evernote.hello.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evernote.hello.CaptureConnectListener;
import com.evernote.hello.PeopleActivity;
import com.evernote.hello.R;
import com.evernote.hello.actionbar.ActionBar;
import com.evernote.hello.ui.capture.connect.ConnectListener;
import com.evernote.hello.ui.capture.connect.ConnectPin;
import com.evernote.hello.ui.capture.connect.HelloConnectMainFragment;
import com.evernote.hello.ui.capture.connect.NotificationBar;

/**
* Base for main application pages with an action bar and "Connect" UI
*/
public abstract class ActionBarFragment extends BaseFragment implements CaptureConnectListener, ConnectListener {
  /**
   * Simple name of the concrete subclass, not of this base class.
   */
  private final String fragmentName = this.getClass().getSimpleName();

  // Action bar from the container layout
  private ActionBar actionBar;

  // Notification bar for connect events
  NotificationBar connectController = null;

  // Whether this fragment wants full control of the created view
  private boolean customViewRequested = false;

  /**
  * Whether the host manages connect for this fragment.
  */
  private boolean hostManaged = false;

  /**
  * @return the action bar, or null if a custom view was requested or the view is not created yet.
  */
  public final ActionBar getActionBar() {
    return actionBar;
  }

  /**
  * Should be called during creation to indicate that a custom
  * user interface is needed instead of adding an action bar to
  * the frame.
  */
  protected final void requestCustomView() {
    // Only read in onCreateView, so it must be set before the view is created.
    customViewRequested = true;
  }

  /**
  * Should be called during creation to indicate that the
  * host class is going to manage connect for the child.
  */
  protected final void markHostManaged() {
    // Read in onCreateView, onResume(), onPause() and onPinFound, so set it before the view is created.
    hostManaged = true;
  }

  // Create the fragment view
  @Override
  public final View onCreateView(LayoutInflater inflater, ViewGroup container,
                      Bundle savedInstanceState) {
    View out;
    // On this path actionBar and connectController stay null, so back presses go straight to
    // handleBackFallback.
    if (customViewRequested) {
      // Config requests full control of the view
      out = createContentView(inflater, container, savedInstanceState);
    } else {
      // Config uses basic action bar container view
      out = inflater.inflate(R.layout.action_bar_container, container, false);

      // Use the layout's action bar view
      actionBar = (ActionBar) out.findViewById(R.id.action_bar);

      // Add the user interface to the container
      ViewGroup content = (ViewGroup) out.findViewById(R.id.fragment_container);
      content.addView(createContentView(inflater, container, savedInstanceState));

      if (!hostManaged ) {
        // The bar is added to the root of the inflated layout, which must be a ViewGroup; it is
        // only built when the host does not manage connect.
        connectController = new NotificationBar().inflate(activity.getLayoutInflater(), (ViewGroup) out)
            .setClickListener(new ActionBarNavigationListener(this))
            .setJoinListener(new ConnectActionForwarder(this));
      }
    }
    return out;
  }

  /**
  * Create the custom view user interface.
  *
  * @return a view which represents the user interface
  */
  protected abstract View createContentView(LayoutInflater inflater, ViewGroup container,
                                            Bundle savedInstanceState);

  /**
   * The flag is set before onBackPressed so the fragment whose onResume() runs next reads true;
   * BaseFragment.onResume() stores it and resets the shared flag to false.
   */
  void showConnectFragment(ConnectPin info) {
    // Leave the current page first
    PeopleActivity.setKeepBackStack(true);
    activity.onBackPressed();

    // Show the connect fragment with the PIN and member count
    Fragment pinFragment = new HelloConnectMainFragment();
    Bundle args = new Bundle();
    args.putString("ARGS_PIN", info.pin);
    args.putInt("ARGS_MEMBERS_COUNT", info.members);
    pinFragment.setArguments(args);

    getFragmentManager().beginTransaction()
        .replace(R.id.fragment_container, pinFragment, HelloConnectMainFragment.class.getSimpleName())
        .addToBackStack(null).commit();
  }

  @Override
  public void onResume() {
    super.onResume();

    // Register for connect callbacks from the host activity
    if (!hostManaged && this.activity instanceof PeopleActivity) {
      PeopleActivity act = (PeopleActivity) this.activity;
      act.setAvatarListener(this);
      act.setPinListener(this);
    }
  }

  @Override
  public void onPause() {
    super.onPause();
    if (!hostManaged && activity instanceof PeopleActivity) {
      ((PeopleActivity) activity).clearPinListener();
    }
  }

  /**
  * @return true if the back press event was consumed
  */
  @Override
  public final boolean consumeBackPress() {
    // An open more menu is closed first and consumes the press; only otherwise does
    // handleBackFallback decide.
    boolean result = false;

    // Close the more menu first
    if (actionBar != null && actionBar.isMoreMenuShown()) {
      actionBar.hideMoreMenu();
      result = true;
    } else {
      result = handleBackFallback();
    }
    return result;
  }

  /**
  * Handle the back button press event; returning true will consume the event
  */
  protected boolean handleBackFallback() {
    // The default does not consume the press; subclasses override it to handle back themselves.
    return false;
  }

  // Handle a new "Connect" PIN from the activity by updating the notification bar
  @Override
  public void onPinFound(ConnectPin info) {
    // Ignored when the host manages connect; otherwise the bar update is posted to the UI thread,
    // since it touches views.
    if (!hostManaged) {
      activity.runOnUiThread(new ConnectRunnable(this, info));
    }
  }

  // Forward the capture result to the notification bar on the UI thread
  @Override
  public void onCaptureResult(final ConnectPin info, final int index, final boolean includeHello) {
    // Results with includeHello false are dropped; the index goes through to the notification bar
    // unchanged.
    if (includeHello) {
      activity.runOnUiThread(new ConnectStatusRunnable(this, info, index, includeHello));
    }
  }

  /**
   * Empty defaults for the listener interfaces; subclasses override what they need.
   */
  @Override
  public void setLoading(boolean loading) {}

  @Override
  public void onProgress(float progress) {}

  @Override
  public void onCaptureDone() {}
}
