/*
 * Shows the related-people container while the count is positive and hides it otherwise. For
 * example, a count of 3 gives VISIBLE (0) and a count of 0 gives GONE (8).
 */
package com.evernote.hello.ui.adapters;

final class CountVisibilityListener implements PositionListener {
    final EncounterAdapter owner;
    final ItemViews holder;

    CountVisibilityListener(EncounterAdapter owner, ItemViews holder) {
        this.owner = owner;
        this.holder = holder;
    }

    public final void onItemSelected(int count) {
        if(count > 0) {
            this.holder.relatedContainer.setVisibility(0);
        } else {
            this.holder.relatedContainer.setVisibility(8);
        }

    }
}
