/*
 * Runs a contact search screen: the typed text is looked up as an e-mail address when it validates
 * as one, and as a name otherwise, and the results go into a list. createView inflates the layout,
 * wires listener objects that hold this fragment, and fills in prefilled text. startSearch
 * disables the field, shows the progress bar and starts the chosen search with a callback, and
 * postResults moves results onto the UI thread. setContacts and setInitialText only take effect if
 * called before createView, which reads them once.
 */
package com.evernote.hello.ui.encounter;

import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.evernote.hello.R;
import com.evernote.hello.contactsearch.NameSearch;
import com.evernote.hello.contactsearch.lookup.EmailContactSearch;
import com.evernote.hello.contactsearch.lookup.response.SearchResponse;
import com.evernote.hello.ui.BaseFragment;
import com.evernote.sdk.validation.FormValidator;
import com.evernote.sdk.validation.ValidationException;
import com.evernote.sdk.validation.rules.PatternRule;
import com.evernote.sdk.validation.rules.RequiredFieldRule;
import com.evernote.sdk.validation.rules.TextFieldRule;

import java.util.ArrayList;
import java.util.List;

public class SearchInLinkedInFragment extends BaseFragment {
	EditText searchField;
	ProgressBar progressBar;
	private ListView resultList;
	SearchResultAdapter adapter;

	/**
	 * Given to the adapter only inside createView, so a later setContacts call does not reach an
	 * existing adapter.
	 */
	private List contacts;

	SearchCallback callback;
	/**
	 * Prefilled into the search field by createView; null leaves the field as the layout defines
	 * it.
	 */
	private String initialText;

	/**
	 * Clears the current results and starts a search for the entered text:
	 * by e-mail address when the text is a valid address, otherwise by name.
	 */
	static void startSearch(SearchInLinkedInFragment fragment) {
		// Clearing happens before the empty check, so an empty or all-space query still wipes old
		// results without starting a search.
		fragment.adapter.clear();
		fragment.adapter.notifyDataSetChanged();
		String query = fragment.searchField.getText().toString().trim();
		if (query.length() > 0) {
			// The field is disabled and the progress bar shown only when a search actually starts.
			fragment.searchField.setEnabled(false);
			fragment.progressBar.setVisibility(View.VISIBLE);
			// isValidEmail checks the field's own text and accepts surrounding spaces, matching
			// the trimmed query.
			if (fragment.isValidEmail()) {
				EmailContactSearch emailSearch = new EmailContactSearch(fragment.activity.getApplicationContext());
				List emails = new ArrayList<>();
				emails.add(query);
				emailSearch.search(emails, new EmailSearchCallback(fragment));
			} else {
				new NameSearch(fragment.activity).search(query, new NameSearchCallback(fragment));
			}
		}
	}

	// Hands the search results over to the UI thread.
	static void postResults(SearchInLinkedInFragment fragment, List results, SearchResponse response) {
		fragment.activity.runOnUiThread(new ShowResultsRunnable(fragment, response, results));
	}

	public final void setContacts(List contacts) {
		this.contacts = contacts;
	}

	public final void setInitialText(String initialText) {
		this.initialText = initialText;
	}

	public final void setCallback(SearchCallback callback) {
		this.callback = callback;
	}

	@Override
	public final View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ViewGroup root = (ViewGroup) inflater.inflate(R.layout.search_fragment, container, false);
		root.setOnTouchListener(new FragmentTouchListener(this));
		adapter = new SearchResultAdapter(activity);
		adapter.setContacts(contacts);
		searchField = (EditText) root.findViewById(R.id.search_field);
		searchField.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		if (initialText != null) {
			searchField.setText(initialText);
			// Puts the cursor after the prefilled text; for example, "Ann" places it at position
			// 3.
			searchField.setSelection(initialText.length());
		}
		progressBar = (ProgressBar) root.findViewById(R.id.progress);
		searchField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
		searchField.setOnEditorActionListener(new EditorActionListener(this));
		root.findViewById(R.id.save_button).setOnClickListener(new SaveClickListener(this));
		resultList = (ListView) root.findViewById(R.id.search_result_list);
		resultList.setOnScrollListener(new ScrollListener(this));
		resultList.setAdapter(adapter);
		// Focus is requested 200 ms later through a Handler instead of right away, so createView
		// returns the root view first.
		new Handler().postDelayed(new DelayedFocusRunnable(this), 200L);
		resultList.setOnItemClickListener(new ItemClickListener(this));
		return root;
	}

	final boolean isValidEmail() {
		FormValidator validator = new FormValidator();
		validator.addRule(new RequiredFieldRule(searchField));
		validator.addRule(new TextFieldRule(searchField));
		validator.addRule(new PatternRule(searchField,
				"^\\s*[A-Za-z0-9!#$%&'*+/=?^_`{|}~-]+(\\.[A-Za-z0-9!#$%&'*+/=?^_`{|}~-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.([A-Za-z]{2,})\\s*$"));
		// Stays false when validate throws ValidationException, and becomes true only if all three
		// rules pass.
		boolean result = false;
		try {
			validator.validate();
			result = true;
		} catch (ValidationException ex) {
			// invalid input: not an e-mail address
		}
		return result;
	}
}
