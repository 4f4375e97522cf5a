package com.evernote.hello.ui.capture.connect;

import com.evernote.hello.ui.BaseFragment;

public abstract class ViewPagerFragment extends BaseFragment {

	private boolean enabled = false;
	
	@Override 
	final public void u() {
		super.u();
		if (enabled) {
		}
		
	}
	
	@Override 
	final public void t() {
		super.t();
		if (enabled) {
		}
	}
}
