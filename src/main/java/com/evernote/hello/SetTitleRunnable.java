/*
 * Runnable that copies the activity's address into the place dropdown, reading the address when it
 * runs rather than when it is posted.
 */
package com.evernote.hello;

final class SetTitleRunnable implements Runnable
{

    final EncounterLocationJSActivity activity;

    SetTitleRunnable(EncounterLocationJSActivity encounterlocationjsactivity)
    {
        activity = encounterlocationjsactivity;
    }

    public final void run()
    {
        activity.placeDropdown.setText(activity.address);
    }
}
