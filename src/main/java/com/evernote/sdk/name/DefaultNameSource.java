/*
 * Fallback source for script codes with no family-name data: mode 0, no names and a count of 0.
 * NameParser.create pairs it with WesternNameParser, which reads none of these values.
 */
package com.evernote.sdk.name;

import android.content.Context;

final class DefaultNameSource extends NameSource {

    protected DefaultNameSource(Context context, int type) {
        super(context, type);

    }

    @Override
    public final int getMode() {
        return 0;
    }

    @Override
    public final String[] getNames() {
        return null;
    }

    @Override
    public final int getCount() {
        int count = 0;
        return count;
    }

}
