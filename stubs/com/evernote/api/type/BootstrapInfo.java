// Stands in for the remote note service's bootstrap info: the service profiles a client may use.
package com.evernote.api.type;

import java.util.ArrayList;
import java.util.List;

public class BootstrapInfo {

    private List<Business> profiles = new ArrayList<Business>();

    public List<Business> getProfiles() {
        return profiles;
    }
}
