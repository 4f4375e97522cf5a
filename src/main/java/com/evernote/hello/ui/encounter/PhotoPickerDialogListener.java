package com.evernote.hello.ui.encounter;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

import com.evernote.sdk.util.BitmapUtils;

/**
 * Handles the photo source dialog. Item 0 picks an image and item 1 uses the camera.
 */
final class PhotoPickerDialogListener
  implements DialogInterface.OnClickListener
{
  final EncounterFragment fragment;

  PhotoPickerDialogListener(EncounterFragment paramEncounterFragment)
  {
    fragment = paramEncounterFragment;
  }
  
  @Override
  public final void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
    Intent localIntent = new Intent();
    // The cases must stay in the same order as the dialog items. Any other index is ignored.
    switch (paramInt)
    {
    // pick an existing image
    case 0: 
      localIntent.setType("image/*");
      localIntent.setAction("android.intent.action.PICK");
      // FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET
      localIntent.addFlags(524288);
      // The picker passes 1 here and the camera passes 0, which keeps the two paths apart.
      fragment.startActivityForResult(localIntent, 1);
      break;
    // take a new photo with the camera
    case 1: 
      Intent localIntent1 = new Intent("android.media.action.IMAGE_CAPTURE");
      File localFile = BitmapUtils.createProfilePicFile();
      // If no file can be created, nothing is launched and the click is silently dropped.
      if (localFile != null)
      {
        // Stored on the fragment before the camera starts. "output" tells the camera where to
        // write the image.
        fragment.tempPictureUri = Uri.fromFile(localFile);
        if (fragment.tempPictureUri != null)
        {
          localIntent1.putExtra("output", fragment.tempPictureUri);
          localIntent1.addFlags(524288);
          fragment.startActivityForResult(localIntent1, 0);
        }
      }
      break;
    default: 
      break;
    }
  }
}
