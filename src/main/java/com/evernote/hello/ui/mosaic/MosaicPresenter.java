/*
 * Drives the home screen's people list, which shows either a grid adapter or a timeline adapter
 * depending on the stored use-timeline setting. createView finds the views and builds the contact
 * loader, so it must run before refresh; refresh then rebuilds the action bar, list header, footer
 * and adapter, registers a sync receiver, attaches listeners to the hosting activity and reloads
 * data, and onPause takes the receiver and listeners off again. Tile, button and action-bar clicks
 * open encounter, search, calendar or capture fragments in the shared fragment container.
 * arrangeMonthHeaders inserts month header entries into a loaded list, and a counter guarded by
 * dataLock records how many batches are ready.
 */
package com.evernote.hello.ui.mosaic;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Debug;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evernote.hello.PeopleActivity;
import com.evernote.hello.PeopleApp;
import com.evernote.hello.R;
import com.evernote.hello.actionbar.ActionBar;
import com.evernote.hello.actionbar.ActionItem;
import com.evernote.hello.ui.capture.CalendarMenuFragment;
import com.evernote.hello.ui.capture.CaptureCallback;
import com.evernote.hello.ui.capture.CaptureMenuFragment;
import com.evernote.hello.ui.capture.SearchFragment;
import com.evernote.hello.ui.capture.SelectionCallback;
import com.evernote.hello.ui.capture.connect.ConnectPin;
import com.evernote.hello.ui.capture.connect.HelloConnectMainFragment;
import com.evernote.hello.ui.capture.connect.NotificationBar;
import com.evernote.hello.ui.encounter.EncounterFragment;
import com.evernote.hello.ui.widgets.FillProfileDialogBuilder;
import com.evernote.hello.ui.widgets.mosaic.ButtonClickListener;
import com.evernote.hello.ui.widgets.mosaic.MosaicAdapter;
import com.evernote.hello.ui.widgets.mosaic.MosaicGridAdapter;
import com.evernote.hello.ui.widgets.mosaic.MosaicLayout;
import com.evernote.hello.ui.widgets.mosaic.TileClickListener;
import com.evernote.sdk.ContactSyncHandler;
import com.evernote.sdk.LooperHolder;
import com.evernote.sdk.SettingsStore;
import com.evernote.sdk.executor.GridLayouter;
import com.evernote.sdk.ui.helper.NoteSearchResult;
import com.evernote.sdk.update.ConfUpdater;
import com.evernote.sdk.util.AppUtils;
import com.evernote.sdk.util.FontCache;
import com.evernote.sdk.util.PickerItem;
import com.evernote.sdk.util.StringUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The four callback interfaces let the same instance be handed as a listener to the timeline
 * adapter, the calendar menu and the contact picker, and be told when a sync completes.
 */
public class MosaicPresenter implements SelectionCallback, SyncCompleteCallback, TileClickListener, ButtonClickListener {

    static final String TAG = MosaicPresenter.class.getSimpleName();

    /**
     * columnWidth divides the usable screen width by this, and fetchRows lays out empty rows with
     * this many columns.
     */
    static final int GRID_COLUMNS = 4;

    /**
     * One week in milliseconds, 604,800,000.
     */
    private static final long WEEK = 1000l * 60 * 60 * 24 * 7;
    // 'nearby' distance in meters
    private static final float NEAR_PLACE = 800;

    /**
     * arrangeMonthHeaders sums per-type weights of the leading items until the sum reaches this,
     * and those leading items never get month headers.
     */
    static final int WEIGHT_LIMIT = 10;

    private ImageView screenshotView;
    ListView listView;
    MosaicAdapter timelineAdapter;
    MosaicGridAdapter mosaicAdapter;
    View mosaicContainer;
    private ViewGroup container;

    private View screenView;
    View getStartedHidingView;
    View getStartedView;
    View footerView;
    private ActionBar actionBar;
    Activity activity;
    FragmentManager fragmentManager;
    ScreenListener callbacks;
    private Typeface footerTypeface;
    private Typeface headerTypeface;


    MosaicOwnerFragment ownerFragment;

    private ContactSyncHandler dataLoader;

    /**
     * Set by setupDisplay and 0 until then; fillScreen does nothing while it is 0, which keeps its
     * division by columnWidth from running.
     */
    static int columnWidth = 0;
    /**
     * Grows by the pixel height of each batch of empty rows that fetchRows requests.
     */
    static int scrollOffset = 0;


    /**
     * Both sizes are written only by setupDisplay and are shared by every instance because they
     * are static.
     */
    private static int screenWidth = 0;
    private static int screenHeight = 0;
    /**
     * Three states: null leaves clearTapPending with nothing to do, TRUE makes it switch off the
     * get-started tip, FALSE does nothing either.
     */
    Boolean tapPending;
    /**
     * Copied from SettingsStore.isUseTimeline on each refresh; true selects the grid adapter and
     * the 22 dp arrow in updateGetStartedArrow.
     */
    boolean mosaicMode = false;

    private CaptureCallback captureCallback;
    /**
     * Holds NoteSearchResult entries; reloadData empties it, and showCalendarMenu hands this same
     * list to the calendar fragment and opens nothing while it is empty.
     */
    List items = new ArrayList();
    /**
     * Read and written only inside synchronized blocks on dataLock.
     */
    int pendingCount = 0;
    Object dataLock = new Object();
    /**
     * Tasks given to this executor run one at a time, in the order they were submitted.
     */
    ExecutorService executor = Executors.newSingleThreadExecutor();
    NotificationBar connectView = null;

    /**
     * A Handler built without a looper uses the looper of the creating thread; ContactSyncHandler
     * and the timeline adapter post to it and MosaicMessageCallback handles its messages.
     */
    Handler uiHandler = new Handler(new MosaicMessageCallback(this));
    /**
     * Runs its messages on the looper held by LooperHolder rather than the creating thread.
     */
    Handler dataHandler = new MosaicUpdateHandler(this, LooperHolder.getLooper());

    public MosaicPresenter(Activity activity,
                           FragmentManager fragmentManager,
                           ScreenListener callbacks,
                           MosaicOwnerFragment ownerFragment) {
        // Only the activity and fragment manager are checked; ownerFragment is dereferenced later
        // in onPause and showConnectFragment.
        if (activity == null || fragmentManager == null) {
            throw new IllegalArgumentException();
        }
        this.activity = activity;
        this.fragmentManager = fragmentManager;
        this.callbacks = callbacks;
        this.ownerFragment = ownerFragment;
    }

    /**
     * screenView is assigned in createView, so this and setVisible need createView to have run.
     */
    public final boolean isVisible() {
        return screenView.getVisibility() == View.VISIBLE;
    }

    public final void setVisible(boolean visible) {
        if (visible) {
            // A pending tap is settled before showing the screen, so a TRUE tapPending hides the
            // get-started tip at that point.
            clearTapPending();
            screenView.setVisibility(View.VISIBLE);
        } else {
            screenView.setVisibility(View.GONE);
        }
    }

    /**
     * offset is a count of empty rows; zero or negative counts do nothing, and the laid-out rows
     * reach this presenter through ResultForwarder. With columnWidth 172 and offset 3,
     * scrollOffset grows by 516.
     */
    private void fetchRows(int offset) {
        if (offset > 0) {
            GridLayouter gl = new GridLayouter(columnWidth, GRID_COLUMNS, 0, new ResultForwarder(this));
            gl.layoutEmpty(offset);

            scrollOffset = scrollOffset + (columnWidth * offset);
        }
    }

    /**
     * Must run before the grid code reads columnWidth and before setupGetStartedView applies
     * headerTypeface, since both are set here.
     */
    public final void setupDisplay() {
        footerTypeface = FontCache.getRobotoRegular(activity);
        headerTypeface = FontCache.getCaeciliaRoman(activity);

        // open a pending encounter, if one was requested
        long encounterIdToOpen = SettingsStore.getEncounterIdToOpen();
        // -1 means no encounter was requested; the stored id is reset to -1 before the transaction
        // is committed, so the encounter opens once.
        if (encounterIdToOpen != -1) {
            EncounterFragment encounterFragment = new EncounterFragment();
            encounterFragment.setEncounterId(encounterIdToOpen);
            SettingsStore.setEncounterIdToOpen(-1L);
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.replace(R.id.fragment_container, encounterFragment, EncounterFragment.class.getSimpleName());
            transaction.addToBackStack(null);
            transaction.commit();
        }

        Resources res = activity.getResources();
        Display display = activity.getWindowManager().getDefaultDisplay();
        screenWidth = display.getWidth();
        screenHeight = display.getHeight();
        // Integer division: a 720 pixel screen with 16 pixel padding gives (720 - 32) / 4 = 172.
        columnWidth = (screenWidth - res.getDimensionPixelOffset(R.dimen.home_padding) * 2) / GRID_COLUMNS;

        ConfUpdater.checkForUpdate(PeopleApp.getAppContext());
    }

    public final View createView(ViewGroup container) {
        // Memory tracing
        Log.i(TAG, "3 native memory. allocated: " + Debug.getNativeHeapAllocatedSize() +
                ", free: " + Debug.getNativeHeapFreeSize() +
                ", heap: " + Debug.getNativeHeapSize());

        final long maxMemory = Runtime.getRuntime().maxMemory();
        // The threshold is 8,000,000 bytes below the Java heap limit; native allocations above it
        // make the app reload PeopleActivity.
        if (Debug.getNativeHeapAllocatedSize() > maxMemory - 8000000) {
            Log.e(TAG, "restart Mosaic by low native memory. allocated: " + Debug.getNativeHeapAllocatedSize() +
                    ", free: " + Debug.getNativeHeapFreeSize() +
                    ", heap: " + Debug.getNativeHeapSize());
            AppUtils.reloadApp(PeopleActivity.class);
        }

        // The loader posts its results to uiHandler; startLoading calls it, so loading needs
        // createView to have run first.
        dataLoader = new ContactSyncHandler(uiHandler);

        this.container = container;
        screenView = this.container.findViewById(R.id.mosaic_screen);
        screenView.setOnTouchListener(new ConsumeAllTouchListener(this));

        // mosaic main element
        mosaicContainer = this.container.findViewById(R.id.mosaic_container);
        listView = (ListView) mosaicContainer.findViewById(R.id.list_mosaic);
        // The list takes focus before any of its children are offered it.
        listView.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);

        screenshotView = (ImageView) this.container.findViewById(R.id.mosaic_screenshot);
        // Taps on the screenshot image go to RetryClickListener with this presenter.
        screenshotView.setOnClickListener(new RetryClickListener(this));

        // setup action bar
        actionBar = (ActionBar) screenView.findViewById(R.id.action_bar);

        // Memory tracing
        Log.i(TAG, "4 native memory. allocated: " + Debug.getNativeHeapAllocatedSize() +
                ", free: " + Debug.getNativeHeapFreeSize() +
                ", heap: " + Debug.getNativeHeapSize());

        // The notification bar is inflated into the screen view, and its click and join listeners
        // call back into this presenter.
        setupConnectView((ViewGroup) screenView);
        return this.container;
    }

    public final void setCaptureCallback(CaptureCallback callback) {
        captureCallback = callback;
    }


    /**
     * The pin code and member count travel to the connect fragment as arguments; the owner
     * fragment's manager is used here, not the presenter's fragmentManager.
     */
    void showConnectFragment(ConnectPin pin) {
        Fragment connectFragment = new HelloConnectMainFragment();
        Bundle args = new Bundle();
        args.putString("ARGS_PIN", pin.pin);
        args.putInt("ARGS_MEMBERS_COUNT", pin.members);
        connectFragment.setArguments(args);

        ownerFragment.getFragmentManager()
                .beginTransaction()
                .replace(R.id.fragment_container, connectFragment, HelloConnectMainFragment.class.getSimpleName())
                .addToBackStack(null)
                .commit();
    }

    private void setupConnectView(ViewGroup container) {
        connectView = new NotificationBar()
                .inflate(activity.getLayoutInflater(), container)
                .setClickListener(new PeopleActivityClickListener(this))
                .setJoinListener(new ConnectItemClickListener(this));
    }

    private void setupActionBar() {
        // Items are cleared first, so repeated refreshes rebuild the bar instead of adding
        // duplicates.
        actionBar.clearItems();
        actionBar.setOnIconClickListener(new DismissMosaicClickListener(this));
        if (SettingsStore.isUseTimeline()) {
            eventsItem = new ActionItem(R.drawable.timeline_action_bar_events);
            // The events item starts hidden and is kept in eventsItem so other code can show it
            // later.
            eventsItem.hide();
            eventsItem.setOnClickListener(new CalendarMenuClickListener(this));
            actionBar.addItem(eventsItem);

            ActionItem itemSearch = new ActionItem(R.drawable.timeline_action_bar_search);
            itemSearch.setOnClickListener(new SearchClickListener(this));
            actionBar.addItem(itemSearch);

            ActionItem itemAddTip = new ActionItem(R.drawable.timeline_action_bar_plus);
            itemAddTip.setOnClickListener(new SaveClickListener(this));
            actionBar.addItem(itemAddTip);
        }
        actionBar.setArrowVisibility(View.INVISIBLE);
    }

    /**
     * Needs createView to have run, since it uses listView, actionBar and the loader built there.
     */
    public final void refresh() {
        // force disable mosaic loading progress
        SettingsStore.setMosaicLoadInProgress(false);

        setupActionBar();
        mosaicMode = SettingsStore.isUseTimeline();
        if (mosaicMode) {
            mosaicAdapter = new MosaicGridAdapter(activity.getApplicationContext());

            // try to hide header and footer for grid view
            if (listView.getHeaderViewsCount() > 0) { if (getStartedView != null) getStartedView.setVisibility(View.GONE); }
            if (listView.getFooterViewsCount() > 0) { if (footerView != null) footerView.setVisibility(View.GONE); }
            listView.setOnItemClickListener(new ListItemClickListener(this));
            // The header is added before setAdapter, which older ListView versions require.
            setupGetStartedView();
            // A fixed 20 pixel side padding, not scaled by density.
            listView.setPadding(20, 0, 20, 0);
            listView.setAdapter(mosaicAdapter);


        } else {
            // The timeline adapter gets uiHandler and this presenter as both tile and button click
            // listener.
            timelineAdapter = new MosaicAdapter(activity.getApplicationContext(), uiHandler, this, this);

            setupGetStartedView();
            getStartedView.setVisibility(View.VISIBLE);
            // The footer is created and added only when the list has none; later refreshes just
            // make it visible again.
            if (listView.getFooterViewsCount() == 0) setupFooter(); else {
                if (footerView != null) footerView.setVisibility(View.VISIBLE);
            }

            // In timeline mode clicks are handled by the tile and button listeners, so the list's
            // own item listener is removed.
            listView.setOnItemClickListener(null);
            Resources resources = activity.getResources();
            int padding = resources.getDimensionPixelSize(R.dimen.home_padding);
            listView.setPadding(padding, padding, padding, 0);


            listView.setAdapter(timelineAdapter);
        }

        // check if first sync is finished
        boolean isFirstSyncFinished = SettingsStore.isFirstSyncFinished();
        // needsRefresh may have just been set by setupGetStartedView earlier in this refresh, so
        // with the tip switched off every refresh forces a load; a forced load skips the
        // isDataReady check.
        if (!isFirstSyncFinished || needsRefresh) {
            needsRefresh = false;
            startLoading(true);
        }
        // Listeners are attached only when the host is PeopleActivity; onPause clears them on the
        // same condition.
        if (activity instanceof PeopleActivity) {
            ((PeopleActivity) activity).setAvatarListener(new ConnectionListener(this));
            ((PeopleActivity) activity).setPinListener(new ConnectListener(this));
        }
        // Paired with unregisterSyncReceiver in onPause.
        registerSyncReceiver();

        // Runs on every refresh, whether or not a load was started above.
        reloadData();
    }

    private void setupGetStartedView() {
        // The header is inflated once and cached; its hiding part starts GONE.
        if (getStartedView == null) {
            getStartedView = activity.getLayoutInflater().inflate(R.layout.mosaic_get_started, null);
            TextView textView1 = (TextView) getStartedView.findViewById(R.id.mosaic_get_started_text_line1);
            textView1.setTypeface(headerTypeface);
            TextView textView2 = (TextView) getStartedView.findViewById(R.id.mosaic_get_started_text_line2);
            textView2.setTypeface(headerTypeface);
            getStartedHidingView = getStartedView.findViewById(R.id.mosaic_get_started_for_hiding);
            getStartedHidingView.setVisibility(View.GONE);
        }

        // set visibility of get started row - hidden or visible with arrow
        if (!SettingsStore.isShowGetStartedTip()) {
            // ensure tip is hidden
            getStartedHidingView.setVisibility(View.GONE);
            // request a refresh on the next run
            needsRefresh = true;
        } else if (listView.getHeaderViewsCount() == 0) {
            // header is not added yet
            getStartedHidingView.setVisibility(View.INVISIBLE);
        } else {
            // show the tip and update the arrow if it points to the other mode
            getStartedHidingView.setVisibility(View.VISIBLE);
            // updateGetStartedArrow shows the timeline arrow in mosaic mode and the mosaic arrow
            // otherwise, so a visible arrow that matches the current mode is stale and is redrawn.
            View arrowMosaic = getStartedView.findViewById(R.id.mosaic_get_started_arrow_mosaic);
            View arrowTimeline = getStartedView.findViewById(R.id.mosaic_get_started_arrow_timeline);
            boolean fix = arrowMosaic.getVisibility() == View.VISIBLE && mosaicMode
                    || arrowTimeline.getVisibility() == View.VISIBLE && !mosaicMode;
            if (fix) {
                updateGetStartedArrow();
            }
        }

        // the tip is a non-selectable list header
        if (listView.getHeaderViewsCount() == 0) {
            // Added with no data and as not selectable, so taps on the tip are not list item
            // clicks.
            listView.addHeaderView(getStartedView, null, false);
        }
    }

    private void setupFooter() {
        footerView = activity.getLayoutInflater().inflate(R.layout.mosaic_footer, null);
        TextView footerText = (TextView) footerView.findViewById(R.id.mosaic_footer_text);
        footerText.setTypeface(footerTypeface);
        // INVISIBLE keeps the footer's space in the list while it is not shown.
        footerView.setVisibility(View.INVISIBLE);
        listView.addFooterView(footerView);
    }

    /**
     * A new SyncReceiver is built each time and listens for the sync-finished and part-downloaded
     * broadcasts.
     */
    private void registerSyncReceiver() {
        syncReceiver = new SyncReceiver(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.evernote.hello.action.ACTION_SYNC_FINISHED");
        filter.addAction("com.evernote.hello.action.ACTION_SYNC_PART_DOWNLOADED");
        activity.registerReceiver(syncReceiver, filter);
    }

    private void unregisterSyncReceiver() {
        // The field is nulled after unregistering, so a second call does nothing instead of
        // unregistering an unknown receiver, which would throw IllegalArgumentException.
        if (syncReceiver != null) {
            activity.unregisterReceiver(syncReceiver);
            syncReceiver = null;
        }
    }

    public static void doNothing() {}

    public final void onPause() {
        // force disable mosaic loading progress
        SettingsStore.setMosaicLoadInProgress(false);
        // When the calendar menu fragment is found, one back-stack entry is popped.
        FragmentManager fm = ownerFragment.getFragmentManager();
        Fragment calendarMenuFragment = fm.findFragmentByTag(CalendarMenuFragment.class.getSimpleName());
        if (calendarMenuFragment != null) {
            fm.popBackStack();
        }

        if (activity instanceof PeopleActivity) {
            ((PeopleActivity) activity).clearPinListener();
            ((PeopleActivity) activity).clearAvatarListener();
        }
        unregisterSyncReceiver();
        
        // Interrupting only sets the thread's interrupt flag; the thread stops only where its code
        // checks it.
        if (loadingThread != null) {
            loadingThread.interrupt();
        }
    }

    Thread loadingThread;

    /**
     * Works in place on a list of NoteSearchResult entries. Leading items are skipped by weight,
     * then the rest is walked forward and a month header is inserted where no header lies within 5
     * positions and the month differs from the last inserted one; after each insert the walk jumps
     * 6 ahead, so headers end up at least 6 positions apart.
     */
    void arrangeMonthHeaders(List items) {
        final Calendar nowCalendar = Calendar.getInstance();

        SortedSet<Integer> monthHeadersPositions = new TreeSet<Integer>();

        // find out what number of head items before real content
        int headItemsCount;
        int headWeight = 0;
        // Stops at the end of the list or once the weight reaches 10; the item that reaches it is
        // still counted. Types 2, 2, 0 give weights 4, 8, 10, so headItemsCount is 3.
        for (headItemsCount = 0; headItemsCount < items.size() && headWeight < WEIGHT_LIMIT; ++headItemsCount) {
            int type = ((NoteSearchResult) items.get(headItemsCount)).getType();
            switch (type) {
                case 0:
                case 4:
                case 9:
                    headWeight += 2;
                    break;
                case 1:
                case 3:
                    ++headWeight;
                    break;
                case 2:
                    headWeight += 4;
                    break;
                case 5:
                case 6:
                case 8:
                    headWeight += 1;
                    break;
                default:
                    // Any other type aborts the whole arrangement with an exception, leaving items
                    // as they were.
                    throw new UnsupportedOperationException("Unsupported type of " + NoteSearchResult.class.getSimpleName() + ". Type: " + type);
            }
        }
        String lastEventPlace = null;
        long lastEventDate = 0;
        double lastEventPlaceLat = Double.NaN;
        double lastEventPlaceLng = Double.NaN;

        for (int i = headItemsCount; i < items.size(); i++) {
            NoteSearchResult item = (NoteSearchResult) items.get(i);
            long thisItemDate = item.getTimestamp();
            double thisItemPlaceLat = item.getLatitude();
            double thisItemPlaceLng = item.getLongitude();

            final boolean monthHeaderNeeded = lastEventDate == 0 || lastEventDate - thisItemDate > WEEK ||
                    Double.isNaN(lastEventPlaceLat) || Double.isNaN(lastEventPlaceLng) ||
                    !(AppUtils.distanceMeters(lastEventPlaceLat, lastEventPlaceLng,
                            thisItemPlaceLat, thisItemPlaceLng) <= NEAR_PLACE);
            if (!monthHeaderNeeded) {
                if (lastEventPlace == null) {
                    // aggregate by place
                    lastEventPlace = item.getTitle();
                }
            } else {
                // month header is needed, update coordinates
                lastEventPlace = item.getTitle();
                lastEventPlaceLat = thisItemPlaceLat;
                lastEventPlaceLng = thisItemPlaceLng;
                lastEventDate = thisItemDate;
            }
        }

        // Holds the month of the last header seen or inserted, and stays null until the first one.
        Calendar prevMonthCalendar = null;
        // i moves inside the body, by one or by jumps past nearby headers.
        for (int i = headItemsCount; i < items.size(); ) {
            Integer previousHeader = null;
            Integer nextHeader = null;
            NoteSearchResult nsr = (NoteSearchResult) items.get(i);
            long itemDate = nsr.getTimestamp();
            nowCalendar.setTimeInMillis(itemDate);
            boolean replaceNeeded = false;

            // headSet(i) holds recorded positions below i; its last element is the nearest earlier
            // header.
            SortedSet<Integer> tailSet = monthHeadersPositions.headSet(i);
            if (tailSet != null && tailSet.size() > 0) {
                previousHeader = tailSet.last();
            }

            if (previousHeader != null) {
                prevMonthCalendar = Calendar.getInstance();
                prevMonthCalendar.setTimeInMillis(((NoteSearchResult) items.get(previousHeader)).getTimestamp());
                // Items fewer than 6 positions after a header are skipped: a header at 10 with i
                // at 12 moves i to 16.
                if (i - previousHeader < 6) {
                    i = previousHeader + 6;
                    continue;
                } else if (prevMonthCalendar.get(Calendar.MONTH) == nowCalendar.get(Calendar.MONTH) &&
                        prevMonthCalendar.get(Calendar.YEAR) == nowCalendar.get(Calendar.YEAR)) {
                    // An item in the same month and year as the previous header needs no header of
                    // its own.
                    ++i;
                    continue;
                }
            }

            // tailSet(i) holds recorded positions at or above i; its first element is the nearest
            // later header.
            SortedSet<Integer> headSet = monthHeadersPositions.tailSet(i);
            if (headSet != null && headSet.size() > 0) {
                nextHeader = headSet.first();
            }

            if (nextHeader != null) {
                Calendar nextMonthCalendar = Calendar.getInstance();
                nextMonthCalendar.setTimeInMillis(((NoteSearchResult) items.get(nextHeader)).getTimestamp());
                // Items fewer than 6 positions before a later header, or in that header's month,
                // jump to 6 past it.
                if (nextHeader - i < 6) {
                    i = nextHeader + 6;
                    continue;
                } else if (nextMonthCalendar.get(Calendar.MONTH) == nowCalendar.get(Calendar.MONTH) &&
                        nextMonthCalendar.get(Calendar.YEAR) == nowCalendar.get(Calendar.YEAR)) {
                    i = nextHeader + 6;
                    continue;
                }
            }

            // A header is placed only when no header is near and the month differs from the last
            // one seen.
            if (isSeparatorNeeded(previousHeader, nextHeader, i)) {
                if (prevMonthCalendar == null || prevMonthCalendar.get(Calendar.MONTH) != nowCalendar.get(Calendar.MONTH) ||
                    prevMonthCalendar.get(Calendar.YEAR) != nowCalendar.get(Calendar.YEAR)) {
                    replaceNeeded = true;
                }
            }

            if (replaceNeeded) {
                // Cloned because nowCalendar is reused for the next item.
                prevMonthCalendar = (Calendar) nowCalendar.clone();
                NoteSearchResult monthHeader = createMonthHeader(nowCalendar);
                // The header takes the timestamp of the item it precedes, so later lookups of this
                // header read that item's month.
                monthHeader.setTimestamp(itemDate);
                // Inserting shifts every later item down by one, so recorded positions at or above
                // i must shift too.
                items.add(i, monthHeader);

                // shift the positions of the following headers
                if (headSet != null && headSet.size() > 0) {
                    // The positions are copied to an array first because headSet is a view backed
                    // by the set, and changing the set while iterating the view would throw
                    // ConcurrentModificationException.
                    Integer[] positions = headSet.toArray(new Integer[0]);
                    for (int pos : positions) {
                        monthHeadersPositions.remove(pos);
                    }
                    for (int pos : positions) {
                        monthHeadersPositions.add(pos + 1);
                    }
                }

                monthHeadersPositions.add(i);
                // The new header sits at i and the item it labels at i + 1; the walk resumes 6
                // positions after the header.
                i = i + 6;
            } else {
                ++i;
            }
        }
    }

    /**
     * A header is near when it lies within 4 positions on either side. With currentItem 20, a
     * previous header at 16 is near since 16 > 15, one at 15 is not; a next header at 24 is near,
     * one at 25 is not.
     */
    private static boolean isSeparatorNeeded(Integer previousHeader, Integer nextHeader, int currentItem) {
        boolean betweenPreviousHeader = previousHeader != null && previousHeader > currentItem - 5;
        boolean betweenNextHeader = nextHeader != null && nextHeader < currentItem + 5;
        return !betweenPreviousHeader && !betweenNextHeader;
    }

    private NoteSearchResult createMonthHeader(Calendar calendar) {
        String month = StringUtils.getMonthShortName(calendar.get(Calendar.MONTH), activity);
        NoteSearchResult nsr = new NoteSearchResult(month, calendar.get(Calendar.YEAR));
        // Forced type 3 marks this entry as a month header, built from the short month name and
        // the year.
        nsr.setForcedType(3);
        return nsr;
    }

    /**
     * Widens the aligner view so the arrow lands on its target: 22 dp in from the content in
     * mosaic mode, or half a column otherwise, plus 2 dp for the dash. At density 2 with
     * columnWidth 172, mosaic mode gives width 48 and timeline mode 86 + 4 = 90.
     */
    final void updateGetStartedArrow() {
        final boolean showGetStartedTip = SettingsStore.isShowGetStartedTip();
        // A switched-off tip or missing views leave only the hiding part to be set GONE.
        if (!showGetStartedTip || getStartedView == null || getStartedHidingView == null) {
            if (getStartedHidingView != null && getStartedHidingView.getVisibility() != View.GONE) {
                getStartedHidingView.setVisibility(View.GONE);
            }
        } else {
            final float density = activity.getResources().getDisplayMetrics().density;

            int fixPixels = (int) (2 * density);
            int paddingPixels = 0;

            View withArrowView = getStartedView.findViewById(R.id.mosaic_get_started_line1_right_aligner);
            ViewGroup.LayoutParams lp = withArrowView.getLayoutParams();
            int arrow = 0; // len in pixels from content to the left border of arrow
            int dash = 0; // len in pixels from content to dash start
            if (mosaicMode) {
                View arrowMosaic = getStartedView.findViewById(R.id.mosaic_get_started_arrow_mosaic);
                arrowMosaic.setVisibility(View.GONE);
                View arrowTimeline = getStartedView.findViewById(R.id.mosaic_get_started_arrow_timeline);
                arrowTimeline.setVisibility(View.VISIBLE);
                arrow = (int) (22 * density);
                dash = arrow + fixPixels;
            } else {
                View arrowTimeline = getStartedView.findViewById(R.id.mosaic_get_started_arrow_timeline);
                arrowTimeline.setVisibility(View.GONE);
                View arrowMosaic = getStartedView.findViewById(R.id.mosaic_get_started_arrow_mosaic);
                arrowMosaic.setVisibility(View.VISIBLE);
                arrow = columnWidth / 2;                 // len in pixels to the center of column
                dash = arrow + fixPixels;
            }
            lp.width = dash;
            withArrowView.setLayoutParams(lp);

            withArrowView.invalidate();

            View view = getStartedView.findViewById(R.id.mosaic_get_started_line1_dash_layout);
            view.setPadding(paddingPixels, 0, paddingPixels, 0);

            // Kept INVISIBLE so its space stays in the layout after the resize.
            getStartedHidingView.setVisibility(View.INVISIBLE);

            getStartedView.invalidate();

            // Posted rather than called directly, so DashLinePadder runs in a later message on the
            // UI thread, after the width change above.
            uiHandler.post(new DashLinePadder(this));
        }
    }

    private void reloadData() {
        items.clear();

        // Resetting this flag makes isDataReady false until the events search reports it is
        // finished again.
        SettingsStore.setEventsSearchFinished(false);
        // runOnUiThread runs the task at once when already on the UI thread, otherwise it is
        // posted there.
        activity.runOnUiThread(new EventsLoadRunnable(this));
    }

    /**
     * The dialog's dismiss and cancel listeners both call back into this presenter.
     */
    private void showNoDataDialog() {
        new FillProfileDialogBuilder(activity,
                new DismissClickListener(this), new DialogCancelListener(this)).show();
    }

    /**
     * Button codes 5, 6 and 8 open the capture menu, calendar menu and search screen; any other
     * code only clears the pending tap.
     */
    @Override
    public void onClick(final int button, View clickedView) {
        clearTapPending();

        switch (button) {
            case 5: {
                showCaptureMenu(clickedView, true);
                break;
            }

            case 6: {
                showCalendarMenu(clickedView, true);
                break;
            }

            case 8: {

                Fragment fragment = new SearchFragment();
                fragmentManager.beginTransaction()
                        .replace(R.id.fragment_container, fragment, SearchFragment.class.getSimpleName())
                        .addToBackStack(null)
                        .commit();
                break;
            }

            default: {
                break;
            }
        }
    }

    void showCalendarMenu(View buttonView, boolean showHeader) {
        // With no items nothing opens.
        if (items.size() > 0) {
            int screenWidth = activity.getWindowManager().getDefaultDisplay().getWidth();
            final CalendarMenuFragment calendarFragment = new CalendarMenuFragment(this);
            if (showHeader) {
                // calculate margin for calendar window
                int marginSide = (int) activity.getResources().getDimension(R.dimen.home_padding) + 3;
                // The side margin is the home padding plus 3 pixels; with 16 pixel padding on a
                // 720 pixel screen it is 19 and the width below is 720 - 40 = 680.
                calendarFragment.setMarginSide(marginSide);
                int top = buttonView.getTop();
                // The menu's top is the row's top moved by the list scroll and offset, plus 1: a
                // row top of 300 with list top 56 and no scroll gives 357; a non-zero button top
                // is added on.
                if (top == 0) {
                    calendarFragment.setMarginTop(((View)buttonView.getParent()).getTop() - listView.getScrollY() + listView.getTop() + 1);
                } else {
                    calendarFragment.setMarginTop(((View)buttonView.getParent()).getTop() + top - listView.getScrollY() + listView.getTop() + 1);
                }
                calendarFragment.setWidth(screenWidth - (marginSide + 1) * 2);
                calendarFragment.setHeaderHeight(buttonView.getHeight() - (int) activity.getResources().getDimension(R.dimen.home_padding) * 2);
                String log = "calendar coordinates: " + ((View) buttonView.getParent()).getTop() + "   " + listView.getScrollY() + "     " + listView.getTop() + "   result: " + (((View) buttonView.getParent()).getTop() - listView.getScrollY() + listView.getTop());
            } else {
                // Without a header the menu sits just under the action bar.
                calendarFragment.setMarginTop(activity.getResources().getDimensionPixelSize(R.dimen.actionbar_height));
                calendarFragment.setShowHeader(showHeader);
            }
            calendarFragment.setListMaxHeight(activity.getResources().getDimensionPixelSize(R.dimen.home_events_overlay_height));
            // The fragment receives this same list object, not a copy made here.
            calendarFragment.setEvents(items);

            // Added on top of the current screen rather than replacing it; the back-stack entry
            // lets back dismiss it and is the entry onPause pops.
            fragmentManager.beginTransaction().add(R.id.fragment_container, calendarFragment, CalendarMenuFragment.class.getSimpleName())
                    .addToBackStack(null)
                    .commit();
        }
    }

    final void showCaptureMenu(View buttonView, boolean showHeader) {
        boolean profileFilled = SettingsStore.isProfileFilled(activity);
        // Without a filled profile the menu does not open and the fill-profile dialog is shown
        // instead.
        if (profileFilled) {
            int screenWidth = activity.getWindowManager().getDefaultDisplay().getWidth();
            final CaptureMenuFragment captureMenuFragment = new CaptureMenuFragment();
            captureMenuFragment.setListener(captureCallback);
            if (showHeader) {
                int top = buttonView.getTop();
                if (top == 0) {
                    captureMenuFragment.setMarginTop(((View) buttonView.getParent()).getTop() - listView.getScrollY() + listView.getTop());
                } else {
                    captureMenuFragment.setMarginTop(((View) buttonView.getParent()).getTop() + top - listView.getScrollY() + listView.getTop());
                }
                captureMenuFragment.setMarginTop(((View) buttonView.getParent()).getTop() + top - listView.getScrollY() + listView.getTop());
                // The header spans the screen width minus the home padding on both sides.
                captureMenuFragment.setHeaderWidth(screenWidth - activity.getResources().getDimensionPixelSize(R.dimen.home_padding) * 2);
                captureMenuFragment.setMarginLeft(activity.getResources().getDimensionPixelSize(R.dimen.home_padding));
                captureMenuFragment.setHeaderHeight(buttonView.getHeight() - activity.getResources().getDimensionPixelSize(R.dimen.capture_menu_add_button_bottom_offset));
            } else {
                // Without a header the menu sits under the action bar with its own left margin.
                captureMenuFragment.setMarginTop(activity.getResources().getDimensionPixelSize(R.dimen.actionbar_height));
                captureMenuFragment.setMarginLeft(activity.getResources().getDimensionPixelSize(R.dimen.timeline_capture_menu_left_margin));
                captureMenuFragment.setHeaderVisible(showHeader);
            }
            fragmentManager.beginTransaction()
                    .add(R.id.fragment_container, captureMenuFragment, CaptureMenuFragment.class.getSimpleName())
                    .addToBackStack(null)
                    .commit();
        } else {
            showNoDataDialog();
        }
    }


    public final void showMosaic() {
        mosaicContainer.setVisibility(View.VISIBLE);
        screenshotView.setVisibility(View.GONE);
    }

    /**
     * The mosaic container's visibility is left as it is.
     */
    public final void showScreenshot() {
        screenshotView.setVisibility(View.VISIBLE);
    }

    public final void showMosaicAndScreenshot() {
        mosaicContainer.setVisibility(View.VISIBLE);
        screenshotView.setVisibility(View.VISIBLE);
    }

    private BroadcastReceiver syncReceiver;

    ActionItem eventsItem;

    /**
     * When a tile position is given and the sender is a child of the list, a copy of the avatar is
     * animated from the tile and TransitionEndListener gets the type, id and avatar at its end;
     * otherwise the encounter fragment is opened straight away.
     */
    @Override
    public void onClick(long encounterId, MosaicLayout sender, Bitmap prefetchedAvatar, Rect pos, int type) {
        boolean transitionToEncounterNeeded = true;
        clearTapPending();
        if (pos != null) {
            // indexOfChild gives -1 for a view that is not a child, and getChildAt returns null
            // for an index out of range, so the check below passes only for a visible row.
            int viewPosition = listView.indexOfChild(sender);
            View senderParent = listView.getChildAt(viewPosition);
            if (senderParent != null && senderParent.equals(sender)) {
                // Converts the row's top inside the list into the container's coordinates.
                int absY = senderParent.getTop() + listView.getTop();
                int shiftedX = 0;
                int shiftedY = listView.getTop();
                int fromWidth = screenWidth;
                int fromHeight = screenWidth / 2;
                // Type 9 animates towards a full-width, half-height image at the list top; other
                // types animate towards an avatar-sized square at the profile offsets.
                if (type != 9) {
                    fromWidth = activity.getResources().getDimensionPixelSize(R.dimen.profile_avatar_size);
                    fromHeight = fromWidth;
                    shiftedX = screenWidth - activity.getResources().getDimensionPixelSize(R.dimen.profile_animation_avatar_right_offset) - fromWidth;
                    shiftedY = listView.getTop() + activity.getResources().getDimensionPixelSize(R.dimen.profile_animation_avatar_top_offset);
                }

                // move and scale a copy of the avatar towards its place on the encounter screen
                TranslateAnimation anim = new TranslateAnimation(pos.left, shiftedX, pos.top + absY, shiftedY);
                // Scales from the tile's size relative to the target size up to 1, pivoting on the
                // tile's top-left corner: a 100 pixel tile towards a 200 pixel target starts at
                // 0.5.
                ScaleAnimation scaleAnim = new ScaleAnimation((float) (pos.width() / (double) fromWidth), 1, (float) (pos.height() / (double) fromHeight), 1, pos.left, absY + pos.top);
                anim.setDuration(250);
                scaleAnim.setDuration(250);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(fromWidth, fromHeight);
                final ImageView imgView = new ImageView(activity);
                if (prefetchedAvatar != null) {
                    imgView.setImageBitmap(prefetchedAvatar);
                } else {
                    imgView.setImageResource(R.drawable.contact_placeholder);
                }
                imgView.setLayoutParams(params);
                imgView.setScaleType(ImageView.ScaleType.FIT_XY);
                AnimationSet animation = new AnimationSet(true);
                animation.addAnimation(anim);
                animation.addAnimation(scaleAnim);
                animation.setAnimationListener(new TransitionEndListener(this, type, encounterId, prefetchedAvatar));
                // The copy is added to the outer container so it can move over the list.
                container.addView(imgView);
                imgView.setAnimation(animation);
                animation.start();

                transitionToEncounterNeeded = false;
            }
        }
        // Reached when no position was given or the sender is not a visible child of the list.
        if (transitionToEncounterNeeded) {
            EncounterFragment encounterFragment = new EncounterFragment();
            encounterFragment.setEncounterId(encounterId);
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.replace(R.id.fragment_container, encounterFragment, EncounterFragment.class.getSimpleName());
            transaction.addToBackStack(null);
            transaction.commit();
        }
    }

    /** Pads a grid shorter than the screen with empty rows. */
    final void fillScreen(int gridHeight) {
        // Adds as many whole rows as fit in the gap: screen 1280, grid 900 and column 172 give 380
        // / 172 = 2 rows.
        if (columnWidth > 0 && gridHeight < screenHeight) {
            fetchRows((screenHeight - gridHeight) / columnWidth);
        }
    }

    /** Starts counting the saves of a new batch from zero. */
    final void resetRemaining() {
        // Guarded by dataLock so it cannot interleave with notifyDataReady.
        synchronized (dataLock) {
            pendingCount = 0;
        }
    }

    /**
     * Counts one more ready batch and wakes one thread waiting on dataLock.
     */
    final void notifyDataReady() {
        synchronized (dataLock) {
            ++pendingCount;
            dataLock.notify();
        }
    }

    /**
     * Contact sync runs on the app-wide executor, not this presenter's single-thread executor.
     */
    @Override
    public final void onSelected(List selectedContacts, PickerItem item) {
        if (SettingsStore.isProfileFilled(activity)) {
            PeopleApp.getExecutor().execute(new ContactSyncTask(this, selectedContacts, item));
        } else {
            showNoDataDialog();
        }
    }

    private boolean needsRefresh;

    /**
     * Both flags come from SettingsStore; reloadData resets the events flag.
     */
    private boolean isDataReady() {
        return SettingsStore.isFirstSyncFinished()
                && SettingsStore.isEventsSearchFinished();
    }

    /**
     * @param force load even when sync and events search are not finished
     */
    synchronized void startLoading(boolean force) {
        // Synchronized on the presenter, so the in-progress check and set below cannot interleave
        // between threads; unforced calls load nothing until isDataReady holds.
        if (!force && !isDataReady()) {
            String.format("Data is not ready: sync: %b, events: %b",
                    SettingsStore.isFirstSyncFinished(),
                    SettingsStore.isEventsSearchFinished());
        } else {
            // check if data is already being loaded
            boolean inProgress = SettingsStore.isMosaicLoadInProgress();
            // The stored flag keeps a second request from starting while one runs; refresh and
            // onPause reset it.
            if (!inProgress) {
                // set loading in progress
                SettingsStore.setMosaicLoadInProgress(true);
                dataLoader.requestFetchContacts();
            } else {
                Log.w(TAG, "Mosaic Data Loading is in progress");
            }
        }
    }

    /**
     * A completed sync reloads the list data.
     */
    @Override
    public final void onComplete() {
        reloadData();
    }

    /**
     * tapPending is left unchanged here, so the tip is switched off again on every later call
     * while it stays TRUE.
     */
    private void clearTapPending() {
        if (tapPending != null) {
            if (tapPending) {
                SettingsStore.setShowGetStartedTip(false);
            }
        }
    }
}
