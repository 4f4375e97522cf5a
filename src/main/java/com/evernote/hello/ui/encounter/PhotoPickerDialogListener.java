/*
 * Acts on the choice made in the photo source dialog. Position 0 opens an image picker with
 * request code 1. Position 1 opens the camera with request code 0, writing to a freshly created
 * profile picture file. Any other position does nothing.
 */
package com.evernote.hello.ui.encounter;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

import com.evernote.sdk.util.BitmapUtils;

final class PhotoPickerDialogListener
  implements DialogInterface.OnClickListener
{
  final EncounterFragment fragment;

  PhotoPickerDialogListener(EncounterFragment encounterFragment)
  {
    fragment = encounterFragment;
  }
  
  @Override
  public final void onClick(DialogInterface dialog, int which)
  {
    Intent intent = new Intent();
    switch (which)
    {
    // pick an existing image
    case 0: 
      intent.setType("image/*");
      intent.setAction("android.intent.action.PICK");
      // FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET
      intent.addFlags(524288);
      fragment.startActivityForResult(intent, 1);
      break;
    // take a new photo with the camera
    case 1: 
      Intent cameraIntent = new Intent("android.media.action.IMAGE_CAPTURE");
      File pictureFile = BitmapUtils.createProfilePicFile();
      // If no file can be created, the camera is not launched and tempPictureUri keeps its earlier
      // value.
      if (pictureFile != null)
      {
        // The Uri is stored on the fragment as well as in the intent, so fragment code can still
        // read it after the camera returns.
        fragment.tempPictureUri = Uri.fromFile(pictureFile);
        if (fragment.tempPictureUri != null)
        {
          // The "output" extra asks the camera app to write the full image to this Uri.
          cameraIntent.putExtra("output", fragment.tempPictureUri);
          cameraIntent.addFlags(524288);
          fragment.startActivityForResult(cameraIntent, 0);
        }
      }
      break;
    default: 
      break;
    }
  }
}
