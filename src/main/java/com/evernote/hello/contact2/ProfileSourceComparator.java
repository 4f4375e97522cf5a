/*
 * Orders social contacts by source; mergeProfiles uses this order when merging.
 */
package com.evernote.hello.contact2;

import java.util.Comparator;

public final class ProfileSourceComparator implements Comparator<SocialContact> {

    public final int compare(SocialContact lhs, SocialContact rhs) {
        return compareSources(lhs, rhs);
    }

    private static int compareSources(SocialContact lhs, SocialContact rhs) {
		ContactSource lsource = null;
		ContactSource rsource = null;
    	if (lhs != null) { lsource = lhs.getSource(); }
    	if (rhs != null) { rsource = rhs.getSource(); }
		// A null contact counts as having no source. Entries without a source sort after the
		// others (null against a set source gives 1), two such entries tie, and set sources follow
		// ContactSource's own compareTo.
		if (lsource == null && rsource == null) {
			return 0;
		} else if (lsource == null && rsource != null) {
			return 1;
		} else if (lsource != null && rsource == null) {
			return -1;
		} else {
			return lsource.compareTo(rsource);
		}
	}
}
