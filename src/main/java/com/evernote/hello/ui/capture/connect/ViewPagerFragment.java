/*
 * Abstract base fragment that makes onPause and onResume final, so subclasses cannot override
 * them; both only call through to BaseFragment.
 */
package com.evernote.hello.ui.capture.connect;

import com.evernote.hello.ui.BaseFragment;

public abstract class ViewPagerFragment extends BaseFragment {

	private boolean enabled = false;
	
	@Override 
	final public void onPause() {
		super.onPause();
		if (enabled) {
		}
		
	}
	
	@Override 
	final public void onResume() {
		super.onResume();
		if (enabled) {
		}
	}
}
