/*
 * Callback taking a lead id with selected entity ids, or one entity id.
 */
package com.evernote.hello.ui.capture;

import java.util.List;

public interface EntityIdsCallback {
    
    void onIdsSelected(long leadId, List<Long> entityIds);
    void onAllUnlinked(long entityId);
}
