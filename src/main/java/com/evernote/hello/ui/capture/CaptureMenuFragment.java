/*
 * Builds the capture menu overlay. The setters store the header size, visibility and margins, and
 * onCreateView reads them when it inflates the layout, so they must be called before the view is
 * created. onCreateView also wires a click listener, built with this fragment, to each menu
 * option. It shows the LinkedIn option only when LinkedInApi reports no access token.
 * showHelloConnect swaps the menu for the Hello Connect screen, and onPause drops queued handler
 * work when the fragment is being removed.
 */
package com.evernote.hello.ui.capture;

import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.evernote.hello.R;
import com.evernote.hello.contactsearch.linkedin.LinkedInApi;
import com.evernote.hello.ui.BaseFragment;
import com.evernote.hello.ui.capture.connect.HelloConnectMainFragment;
import com.evernote.sdk.util.FontCache;

/**
 * Represents the menu options when opening a Capture screen. 
 */
public class CaptureMenuFragment extends BaseFragment {
	
	private static final String TAG = CaptureMenuFragment.class.getSimpleName();
	
	/**
	 * onPause clears this handler's queued callbacks and messages and sets it back to null; the
	 * null check there covers the case where no handler was set.
	 */
	Handler handler = null;
	CaptureCallback listener;
	
	/**
	 * Defaults to true, so the header is shown and positioned unless setHeaderVisible(false) is
	 * called before the view is built.
	 */
	private boolean headerVisible = true;
	/**
	 * Sizes and margins are in pixels, as LayoutParams expects, and all default to 0, so an unset
	 * width or height gives the header a zero-sized box.
	 */
	private int headerHeight;
	private int headerWidth;
	private int marginTop;
	private int marginLeft;
	private int marginRight;

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ViewGroup root = (ViewGroup) inflater.inflate(R.layout.capture_menu_fragment, container, false);
		// Clicks that land on the root rather than on a clickable child go to the dismiss
		// listener.
		root.setOnClickListener(new CaptureMenuDismissListener(this));
		applyTypefaces(root);

		final View headerView = root.findViewById(R.id.header);
		final ScrollView menuFiller = (ScrollView) root.findViewById(R.id.menu_filed);

		if (headerVisible) {
			// Position the menu under the header
			headerView.setVisibility(View.VISIBLE);
			// The header gets exactly the caller's width and height plus margins; for example,
			// width 300, height 48 and marginTop 20 give a 300x48 header 20 px from the top.
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(headerWidth, headerHeight);
			lp.setMargins(marginLeft, marginTop, marginRight, 0);
			headerView.setLayoutParams(lp);
			headerView.setOnClickListener(new CaptureMenuCancelListener(this));

			// The scroller reuses the header width and side margins but has no top margin, so it
			// sits directly below the header with matching edges.
			LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(headerWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
			lp2.setMargins(marginLeft, 0, marginRight, 0);
			menuFiller.setLayoutParams(lp2);
		} else {
			// Without a header, the scroller spans the full width and takes the top margin itself,
			// with no right margin; GONE removes the header from layout so it takes no space.
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			lp.setMargins(marginLeft, marginTop, 0, 0);
			menuFiller.setLayoutParams(lp);
			headerView.setVisibility(View.GONE);
		}

		root.findViewById(R.id.capture_menu_hello_connect).setOnClickListener(new ShareProfileClickListener(this));
		root.findViewById(R.id.capture_menu_type_it_in).setOnClickListener(new NewNoteClickListener(this));
		root.findViewById(R.id.capture_menu_address_book).setOnClickListener(new AddressBookClickListener(this));

		// Only display the LinkedIn option if not yet connected
		if (!LinkedInApi.hasAccessToken()) {
			// Without a token the option is made visible and wired; with a token it keeps the
			// layout's own visibility and gets no listener.
			final View linkedInOption = root.findViewById(R.id.capture_menu_linkedin);
			linkedInOption.setVisibility(View.VISIBLE);
			linkedInOption.setOnClickListener(new ConfirmClickListener(this));
		}
		return root;
	}

	/** UI Utilities ***************************************************************************************************/
	
	private void applyTypefaces(View root) {
		
		// Reads the activity field, so it needs the fragment attached. The LinkedIn label is
		// styled even when that option is not shown.
		Typeface boldTypeface = FontCache.getCaeciliaBold(activity);
        TextView typeItThisWayTitleTextView = ((TextView) root.findViewById(R.id.capture_menu_type_it_in_title));
    	typeItThisWayTitleTextView.setTypeface(boldTypeface);
		TextView addressBookTitleTextView = ((TextView) root.findViewById(R.id.capture_menu_address_book_title));
    	addressBookTitleTextView.setTypeface(boldTypeface);
		TextView helloConnectTitleTextView = ((TextView) root.findViewById(R.id.capture_menu_hello_connect_title));
    	helloConnectTitleTextView.setTypeface(boldTypeface);
        
		Typeface normalTypeface = FontCache.getRobotoRegular(activity);
        TextView typeItThisWayLabelTextView = ((TextView) root.findViewById(R.id.capture_menu_type_it_in_label));
        typeItThisWayLabelTextView.setTypeface(normalTypeface);
		TextView addressBookLabelTextView = ((TextView) root.findViewById(R.id.capture_menu_address_book_label));
        addressBookLabelTextView.setTypeface(normalTypeface);
		TextView helloConnectLabelTextView = ((TextView) root.findViewById(R.id.capture_menu_hello_connect_label));
        helloConnectLabelTextView.setTypeface(normalTypeface);

        TextView linkedinLabelTextView = (TextView) root.findViewById(R.id.capture_menu_linkedin_label);
        linkedinLabelTextView.setTypeface(FontCache.getRobotoItalic(activity));		
	}
	
	/*
	 * Opens the Hello Connect screen.
	 */
	final void showHelloConnect() {
		// Popping first undoes the most recent back-stack transaction; addToBackStack then lets
		// Back reverse the replacement.
		getFragmentManager().popBackStack();
		getFragmentManager()
		  .beginTransaction()
		  .replace(R.id.fragment_container, new HelloConnectMainFragment(), HelloConnectMainFragment.class.getSimpleName())
		  .addToBackStack(null)
		  .commit();
	}

	public final void setListener(CaptureCallback listener) {
		this.listener = listener;
	}

	/** Lifecycle ******************************************************************************************************/

	@Override
	public final void onDestroyView() {
		super.onDestroyView();
	}
	
	@Override
    public final void onPause() {
    	super.onPause();
		// isRemoving limits this to pauses caused by removal, not ordinary pauses; passing null
		// removes every pending callback and message.
		if (isRemoving() && handler != null) {
			handler.removeCallbacksAndMessages(null);
			handler = null;
		}
    }

	/**
	 * Like the other setters, this takes effect only at the next onCreateView.
	 */
	public final void setHeaderHeight(int size) {this.headerHeight = size;}

	public final void setHeaderVisible(boolean headerVisible) {this.headerVisible = headerVisible;}

	public final void setHeaderWidth(int size) {this.headerWidth = size;}

	public final void setMarginTop(int size) {this.marginTop = size;}

	public final void setMarginLeft(int size) {this.marginLeft = size;}
}
