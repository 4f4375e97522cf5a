package com.evernote.ui.state;

import com.evernote.ui.BaseFragment;

/**
 * Utility class to check if a given page number corresponds to the given fragment
 */
public final class FragmentPageChecker {
  /**
   * Checks if the given page is of the given fragment
   * 
   * @param page being checked
   * @param f fragment
   * @return true if the fragment has the given page
   */
  public static boolean isPageOfFragment(int page, BaseFragment f) {
    boolean is = false;
    if (f != null) {
      int p = page / 20;
      is = (p == f.getLayoutResId());
    }
    
    return is;
  }
}
