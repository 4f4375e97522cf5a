/*
 * Acts on the choice made in the call-or-SMS dialog for the one phone number stored at
 * construction.
 */
package com.evernote.hello.ui.encounter;

import android.content.DialogInterface;

final class PhoneActionDialogListener
  implements DialogInterface.OnClickListener
{
  final PhoneActionClickListener outer;
  final String phoneNumber;

  PhoneActionDialogListener(PhoneActionClickListener phoneActionClickListener, String number)
  {
    outer = phoneActionClickListener;
    phoneNumber = number;
  }
  
  @Override
  public final void onClick(DialogInterface dialog, int which)
  {
    // Position 0 dials the number and position 1 sends an SMS; any other position, including
    // further array entries, is ignored.
    switch (which)
    {
    case 0: 
      outer.fragment.dialPhone(phoneNumber);
      break;
    case 1: 
      outer.fragment.sendSms(phoneNumber);
      break;
    default: 
      break;
    }
  }
}
