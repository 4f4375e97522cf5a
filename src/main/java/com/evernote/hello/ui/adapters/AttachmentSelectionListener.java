/*
 * Callback that receives the attachment list, the tapped position and the first item's encounter
 * id.
 */
package com.evernote.hello.ui.adapters;

import java.util.List;

public interface AttachmentSelectionListener {
   void onAttachmentSelected(List items, int position, long beamShareGuid);
}
