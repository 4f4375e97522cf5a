/*
 * Orders affiliations by descending id, as filterByType needs.
 */
package com.evernote.hello.contact2;

import java.util.Comparator;

final class AffiliationIdComparator implements Comparator<Affiliation> {

    @Override
    public final int compare(Affiliation lhs, Affiliation rhs) {
        return compareIds(lhs, rhs);
    }

    private static int compareIds(Affiliation lhs, Affiliation rhs) {
        Long rhid = rhs.getId();
        // The operands are reversed, so for lhs 3 and rhs 7 this computes 7.compareTo(3), which is
        // positive, and 7 sorts first.
        return rhid.compareTo(lhs.getId());
    }
}
