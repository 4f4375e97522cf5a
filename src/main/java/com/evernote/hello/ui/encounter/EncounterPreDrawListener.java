/*
 * Before each draw, if the work title is visible but has wrapped to more than one line, updates
 * the name visibility and the work title; the draw always goes ahead.
 */
package com.evernote.hello.ui.encounter;

import android.view.ViewTreeObserver;

final class EncounterPreDrawListener implements ViewTreeObserver.OnPreDrawListener {
    final EncounterFragment fragment;

    EncounterPreDrawListener(EncounterFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onPreDraw() {
        if (fragment.workTitleVisible && fragment.workTitleView.getLineCount() > 1) {
            fragment.updateNameVisibility();
            fragment.updateWorkTitle(true);
        }
        return true;
    }
}
