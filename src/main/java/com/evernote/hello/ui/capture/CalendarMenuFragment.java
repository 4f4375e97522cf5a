/*
 * Shows calendar events in a list with an attendee panel beneath, laid out as a menu that may sit
 * under a header image. The header flag, width, header height, margins, event list and maximum
 * list height come from setters and are read only in onCreateView, so they must be set before the
 * view is created. Event taps go to CalendarListItemClickListener, and selections are passed on
 * through the SelectionCallback given to the constructor.
 */
package com.evernote.hello.ui.capture;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evernote.hello.PeopleApp;
import com.evernote.hello.R;
import com.evernote.hello.ui.BaseFragment;
import com.evernote.hello.ui.adapters.ContactDetailsAdapter;
import com.evernote.hello.ui.adapters.EventAdapter;
import com.evernote.sdk.util.PickerItem;

import java.util.List;

public class CalendarMenuFragment extends BaseFragment {

    final static String TAG = CalendarMenuFragment.class.getSimpleName();

    static Object LOCK = new Object();

    // Controls
    ViewGroup attendeeFields;
    ListView eventList;
    ListView attendeeList;
    TextView attendeeHeaderTitle;
    TextView attendeeHeaderTime;
    Button addButton;
    Button selectAllButton;
    ProgressBar progressBar;

    Handler handler;

    // Data
    private List events;
    EventAdapter eventAdapter;

    private int marginTop;
    private int marginSide;
    private int headerHeight;
    private int width;
    private boolean showHeader = true;
    /**
     * Zero keeps the event list at its layout height; see the check in onCreateView.
     */
    int listMaxHeight = 0;

    /**
     * Left null by the no-argument constructor, in which case notifySelection drops every
     * selection.
     */
    private SelectionCallback listener = null;

    ContactDetailsAdapter attendeeAdapter = null;

    boolean firstLoad = true;

    public CalendarMenuFragment() {
        super();
    }

    public CalendarMenuFragment(SelectionCallback listener) {
        this.listener = listener;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedState) {
        ViewGroup root = (ViewGroup) inflater.inflate(
                R.layout.calendar_menu_fragment, parent, false);

        // onCreateView runs on the main thread, so this handler posts back to the UI thread.
        handler = new Handler();

        root.setOnTouchListener(new CalendarTouchListener(this));

        ImageView header = (ImageView) root.findViewById(R.id.header);
        final View menuField = root.findViewById(R.id.menu_filed);

        // With the header, the header image is width by headerHeight, inset marginSide on both
        // sides and marginTop from the top, and the menu field has the same width and side margins
        // directly beneath it. Without it the header is gone and the menu fills the parent's
        // width, taking marginTop itself.
        if (showHeader) {
            header.setVisibility(View.VISIBLE);
            LinearLayout.LayoutParams headerParams = new LinearLayout.LayoutParams(width, headerHeight);
            headerParams.setMargins(marginSide, marginTop, marginSide, 0);
            header.setLayoutParams(headerParams);

            header.setOnClickListener(new CalendarDismissClickListener(this));

            // Menu field
            LinearLayout.LayoutParams menuParams = new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT);
            menuParams.setMargins(marginSide, 0, marginSide, 0);
            menuField.setLayoutParams(menuParams);
        } else {
            header.setVisibility(View.GONE);
            LinearLayout.LayoutParams menuParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            menuParams.setMargins(0, marginTop, 0, 0);
            menuField.setLayoutParams(menuParams);
        }

        eventList = (ListView) root.findViewById(R.id.event_list);
        // The height is capped only for more than three events and a positive maximum: four events
        // with a maximum of 400 gives 400, while three events keep the layout height.
        if (events != null && events.size() > 3 && listMaxHeight > 0) {
            eventList.getLayoutParams().height = listMaxHeight;
        }

        progressBar = (ProgressBar) root.findViewById(R.id.progress);

        attendeeFields = (ViewGroup) root.findViewById(R.id.attendee_fields);
        attendeeFields.setOnClickListener(new CalendarNoOpClickListener(this));

        attendeeList = (ListView) root.findViewById(R.id.attendee_list);
        attendeeHeaderTime = (TextView) root.findViewById(R.id.attendee_header_time);
        attendeeHeaderTitle = (TextView) root.findViewById(R.id.attendee_header_title);
        selectAllButton = (Button) root.findViewById(R.id.attendee_select_all);
        addButton = (Button) root.findViewById(R.id.attendee_add);

        // The add button starts disabled and grey until a selection enables it.
        updateAddButton(false);
        setupEventList();

        return root;
    }

    @Override
    public final void onResume() {
        super.onResume();
        // The location source is refreshed on every resume.
        PeopleApp.getLocationSource().refresh(PeopleApp.getAppContext());
    }

    @Override
    public final void onPause() {
        super.onPause();
    }

    public final void setShowHeader(boolean showHeader) {
        this.showHeader = showHeader;
    }

    public final void setHeaderHeight(int height) {
        headerHeight = height;
    }

    public final void setWidth(int width) {
        this.width = width;
    }

    public final void setMarginTop(int margin) {
        this.marginTop = margin;
    }

    public final void setMarginSide(int side) {
        marginSide = side;
    }

    /**
     * Only stored here; setupEventList passes the list to the adapter during onCreateView, so a
     * later call does not change a list already on screen.
     */
    public final void setEvents(List events) {
        this.events = events;
    }

    private void setupEventList() {
        eventAdapter = new EventAdapter(activity);
        eventAdapter.setEvents(events);
        
        eventList.setAdapter(eventAdapter);
        eventList.setOnItemClickListener(new CalendarListItemClickListener(this));
    }

    final void hideAttendees() {
        attendeeFields.setVisibility(View.GONE);
    }

    /**
     * true enables the button with white text, false disables it with grey text; the colours come
     * from the application context's resources.
     */
    void updateAddButton(boolean toggle) {
        if (toggle) {
            addButton.setEnabled(true);
            addButton.setTextColor(PeopleApp.getAppContext().getResources()
                    .getColor(R.color.solid_white));
        } else {
            addButton.setEnabled(false);
            addButton.setTextColor(PeopleApp.getAppContext().getResources()
                    .getColor(R.color.grey_text));
        }
    }

    void notifySelection(List selection, PickerItem list) {
        if (listener != null) {
            listener.onSelected(selection, list);
        }
    }
    
    /**
     * Read only in onCreateView, so it must be set before the view is created.
     */
    public final void setListMaxHeight(int height) {
        listMaxHeight = height;
    }
}
