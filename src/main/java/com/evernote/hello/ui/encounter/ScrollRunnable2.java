package com.evernote.hello.ui.encounter;

/**
 * Delayed scroll posted by case 98, then hides progress.
 */
final class ScrollRunnable2 implements Runnable {

    final int position;

    final EncounterHandler handler;

    ScrollRunnable2(EncounterHandler handler, int pos) {
        this.handler = handler;
        this.position = pos;
    }

    @Override
    public final void run() {
        // Scrolls to the position from contactAdapter plus one.
        this.handler.fragment.encounterList.smoothScrollToPosition(this.position + 1);
        this.handler.fragment.hideProgress();
    }
}
