package com.evernote.hello.ui.capture;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.evernote.hello.PeopleApp;
import com.evernote.hello.R;
import com.evernote.hello.actionbar.ActionBar;
import com.evernote.hello.ui.ActionBarFragment;
import com.evernote.hello.ui.adapters.SearchResultAdapter;

import java.util.Calendar;

/**
 * Implements a dynamic contact search.
 */
public class SearchFragment extends ActionBarFragment {

  /**
   * Used for log tagging.
   */
  static final String TAG = SearchFragment.class.getSimpleName();

  /**
   * The curent search task, if there is one.  We only allow one search task at a time.
   */
  private SearchTask searchTask;

  /**
   * The text field where user enters text.  We listen to modifications to this for when to modify
   * the search list.
   */
  EditText searchField;

  /**
   * The list displaying the results of the searches.
   */
  private ListView resultList;

  /**
   * The calendar being used for time display.
   */
  Calendar calendar = Calendar.getInstance();

  /**
   * The time format used for formatting dates in the results.
   */
  String timeFormat = PeopleApp.getAppContext().getString(R.string.time_and_date_format);

  /**
   * The adapter that handles the search results.
   */
  SearchResultAdapter adapter = new SearchResultAdapter(PeopleApp.getAppContext());

  /**
   * Runs a search on the given fragment.
   *
   * @param fragment   The fragment to search in.
   * @param searchTerm The term to search for.
   */
  static void startSearch(SearchFragment fragment, String searchTerm) {
    // Static entry point for the helper classes; forwards to runSearch, which cancels any search
    // still running.
    fragment.runSearch(searchTerm);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public final View createContentView(LayoutInflater inflater, ViewGroup container,
                                      Bundle savedInstanceState) {
    // The action bar is set up before the content is built: the more-menu button is hidden and the
    // icon gets a search click listener.
    ActionBar actionBar = getActionBar();
    actionBar.setMoreMenuButtonVisibility(View.GONE);
    actionBar.setOnIconClickListener(new SearchClickListener(this));
    return buildContentView(inflater, container);
  }

  /**
   * Creates the content view. Inflates the layout and sets up the text watcher and the search result
   * list.
   *
   * @param inflater       The inflater.
   * @param container      The view group containing the layout, if any.
   * @return A complete view hierarchy for this fragment.
   */
  private View buildContentView(LayoutInflater inflater, ViewGroup container) {
    // attachToRoot is false because the returned view is handed back to the caller to attach.
    ViewGroup layout = (ViewGroup) inflater.inflate(R.layout.search_fragment, container, false);

    // Initialize search text field and watch it for user modifications
    searchField = (EditText) layout.findViewById(R.id.search_field);
    searchField.addTextChangedListener(new SearchTextWatcher(this));

    // Initialize search list and attach scroll listener and adapter
    resultList = (ListView) layout.findViewById(R.id.search_result_list);
    resultList.setOnScrollListener(new SearchScrollListener(this));
    // The adapter is created with the fragment, so the same instance is reused each time the
    // content view is rebuilt.
    resultList.setAdapter(adapter);

    // Posts the delayed setup to the current thread's looper, 200 ms after the view is built.
    new Handler().postDelayed(new DelayedInitRunnable(this), 200);

    // Attach result item listener for when search item is selected
    resultList.setOnItemClickListener(new SearchItemClickListener(this));

    return layout;
  }

  /**
   * Runs the search task.
   *
   * @param searchTerm The term to search for.
   */
  void runSearch(String searchTerm) {
    // Logs the calling thread id; onPostExecute logs the same so the two threads can be compared.
    Log.e(TAG, "THREAD ID: " + Thread.currentThread().getId());

    // Only one search runs at a time. A cancelled AsyncTask does not deliver its result to
    // onPostExecute.
    if (searchTask != null) {
      searchTask.cancel(true);
    }

    // An AsyncTask can be executed only once, so every search needs a new instance.
    searchTask = new SearchTask(this);
    searchTask.execute(searchTerm);
  }

  /**
   * Determines whether the character lies outside the ASCII punctuation ranges.
   *
   * @param c The character to test.
   * @return <code>true</code> if the character is not punctuation and <code>false</code> otherwise.
   */
  private static boolean isPunctuation(char c){
    // Despite the name, this returns true for letters, digits and any character above 126. It
    // returns false for space and ASCII punctuation. Example: 'a' gives true and '-' gives false.
    return !(    (c >= 32) && (c <= 47) || (c >= 58) && (c <= 64)
              || (c >= 91) && (c <= 96) || (c >= 123)&& (c <= 126));
  }

  /**
   * Determines whether the string starts a word in the text, i.e., is found at the beginning of
   * the text or right after punctuation.
   *
   * @param text         The text to search in.
   * @param searchString The string to search for.
   * @return <code>true</code> if the string was found in the text and <code>false</code> otherwise.
   */
  static boolean containsWord(String text, String searchString) {
    if (text == null || searchString == null) {
      return false;
    }
    // n is the latest match index, and n2 is where the next indexOf starts.
    int n = 0;
    int n2 = 0;
    do {
      // A -1 from indexOf means there is no further occurrence; the loop condition lets -1 through
      // so it reaches this check.
      if (n == -1) return false;
      // Searching continues while the match is preceded by a letter or digit, i.e. sits inside a
      // word. Example: "john smith" with "smi" matches at 5 after a space, so true; "mit" matches
      // only at 6 after 's', so false. Matching is case sensitive, and an empty search string
      // matches at 0.
      n2 = n = text.indexOf(searchString, n2);
      ++n2;
    } while (n > 0 ? isPunctuation(text.charAt(n - 1)) : n != 0);
    return true;
  }

}
