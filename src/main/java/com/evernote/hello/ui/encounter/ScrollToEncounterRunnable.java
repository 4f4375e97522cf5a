package com.evernote.hello.ui.encounter;

/**
 * Delayed scroll posted by case 98 once the encounters are listed again: brings the row of the
 * meeting whose time was just changed (pendingEncounterId) into view, then hides progress.
 * ScrollRunnable is ScrollRequester's sideways scroll by a width change.
 */
final class ScrollToEncounterRunnable implements Runnable {

    final int position;

    final EncounterHandler handler;

    ScrollToEncounterRunnable(EncounterHandler handler, int position) {
        this.handler = handler;
        this.position = position;
    }

    @Override
    public final void run() {
        // Scrolls to the position from contactAdapter plus one.
        this.handler.fragment.encounterList.smoothScrollToPosition(this.position + 1);
        this.handler.fragment.hideProgress();
    }
}
