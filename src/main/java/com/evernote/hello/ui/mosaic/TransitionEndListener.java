/*
 * Waits for a transition animation to end and then opens the detail screen for one encounter. Card
 * type 9 opens a BusinessCardFragment; any other type opens an EncounterFragment that also gets
 * the bitmap as its avatar. Both replace the content of fragment_container, are added to the back
 * stack under a null name, and are tagged with the fragment's simple class name.
 */
package com.evernote.hello.ui.mosaic;

import android.support.v4.app.FragmentTransaction;
import android.graphics.Bitmap;
import android.view.animation.Animation;

import com.evernote.hello.R;
import com.evernote.hello.ui.capture.BusinessCardFragment;
import com.evernote.hello.ui.encounter.EncounterFragment;

final class TransitionEndListener implements Animation.AnimationListener
{
    final MosaicPresenter owner;
    final int cardType;
    /**
     * Passed as the encounter id to whichever fragment is opened; it is not used as a time.
     */
    final long eventTime;
    final Bitmap bitmap;

    TransitionEndListener(MosaicPresenter owner, int cardType, long eventTime, Bitmap bitmap)
    {
        this.owner = owner;
        this.cardType = cardType;
        this.eventTime = eventTime;
        this.bitmap = bitmap;
    }

    @Override
    public final void onAnimationStart(Animation animation)
    {
    }

    @Override
    public final void onAnimationRepeat(Animation animation)
    {
    }

    @Override
    public final void onAnimationEnd(Animation animation)
    {
        EncounterFragment encounterFragment;
        FragmentTransaction fragmentTransaction;
        if (cardType == 9)
        {
            final BusinessCardFragment businessCardFragment = new BusinessCardFragment();
            businessCardFragment.setEncounterId(eventTime);
            fragmentTransaction = owner.fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.fragment_container, businessCardFragment, BusinessCardFragment.class.getSimpleName());
            // Adding the transaction to the back stack lets Back undo the replacement and return
            // to the previous fragment.
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.commit();
            return;
        }
        encounterFragment = new EncounterFragment();
        encounterFragment.setAvatarBitmap(this.bitmap);
        encounterFragment.setEncounterId(eventTime);
        fragmentTransaction = owner.fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.fragment_container, encounterFragment, EncounterFragment.class.getSimpleName());
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }
}
