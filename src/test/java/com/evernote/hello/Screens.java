package com.evernote.hello;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evernote.hello.ui.encounter.EncounterFragment;

import java.util.concurrent.Callable;

import org.robolectric.Robolectric;

import org.robolectric.shadows.ShadowLooper;

/** What the people app's screen tests do alike: wait for the background work to show, and tap by a view's words. */
public final class Screens {

    /** Runs the main looper until done answers true, trying tries times with 50 ms between. */
    public static void waitFor(int tries, Callable<Boolean> done) throws Exception {
        for (int i = 0; i < tries && !done.call(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
    }

    /** Clicks the first view under view whose text is text; false when there is none. */
    public static boolean click(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view.performClick();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (click(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The first shown text view under view whose text holds text (a tile, a row ...); null when there is none. */
    public static View find(View view, String text) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().toString().contains(text)) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The people app with the person screen of meeting id opened over its home screen, as a tile opens it. */
    public static EncounterFragment openPerson(long id) {
        PeopleActivity activity = Robolectric.buildActivity(PeopleActivity.class).setup().get();
        EncounterFragment person = new EncounterFragment();
        person.setEncounterId(id);
        activity.getSupportFragmentManager().beginTransaction()
                .add(R.id.fragment_container, person, "person").addToBackStack(null).commit();
        ShadowLooper.idleMainLooper();
        return person;
    }
}
