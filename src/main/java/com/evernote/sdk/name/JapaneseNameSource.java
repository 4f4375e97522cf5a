/*
 * Supplies Japanese family-name data to the spaced parser. Mode 1 makes the first space-separated
 * token the last name, getNames tries the 'ja_uncommon' pattern file before the bundled
 * ja_uncommon array, and getCount reads the fixed character count used to split unspaced names
 * from a resource integer.
 */
package com.evernote.sdk.name;

import android.content.Context;

import com.evernote.hello.R;

final class JapaneseNameSource extends NameSource {

    protected JapaneseNameSource(Context context, int type) {
        super(context, type);

        uncommonKey = "ja_uncommon";
        commonKey = "ja_common";
    }

    @Override
    public final int getMode() {
        return 1;
    }

    @Override
    public final String[] getNames() {
        String[] names = loadPatterns();

        if (names == null) {
            names = loadStringArray(R.array.ja_uncommon);
        }
        return names;
    }

    @Override
    public final int getCount() {
        int count = loadInteger(R.integer.count_common_family_names_jp);
        return count;
    }

}
