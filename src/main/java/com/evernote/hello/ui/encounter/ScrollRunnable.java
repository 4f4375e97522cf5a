/*
 * Scrolls the encounter list by the width it lost, oldWidth - width; a change from 300 to 200
 * gives 100, and a wider view gives a negative amount.
 */
package com.evernote.hello.ui.encounter;

final class ScrollRunnable implements Runnable {
    final ScrollRequester owner;
	  final int oldWidth;
    final int width;

	ScrollRunnable(ScrollRequester scrollRequester, int oldWidth, int width)
	{
		this.owner = scrollRequester;
		this.oldWidth = oldWidth;
		this.width = width;
	}

	@Override
	public final void run() {
		// The list may have been cleared by the time this delayed task runs, so a null list skips
		// the scroll.
		if (owner.fragment.encounterList != null) {
			owner.fragment.encounterList.smoothScrollBy(oldWidth - width, 0);
		}
	}
}
