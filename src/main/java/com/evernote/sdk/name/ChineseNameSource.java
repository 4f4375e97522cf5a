/*
 * Supplies Chinese family-name data to the spaced parser. Mode 1 makes the first space-separated
 * token the last name, getNames tries the 'ch_uncommon' pattern file before the bundled
 * zh_uncommon array, and getCount reads the split length from a resource integer.
 */
package com.evernote.sdk.name;

import android.content.Context;

import com.evernote.hello.R;

final class ChineseNameSource extends NameSource {

	protected ChineseNameSource(Context context, int type) {
		super(context, type);

		uncommonKey = "ch_uncommon";
		commonKey = "ch_common";
	}

	@Override
	public final int getMode() {
		return 1;
	}

	@Override
	public final String[] getNames() {
		String[] names = loadPatterns();

		if (names == null) {
			names = loadStringArray(R.array.zh_uncommon);
		}
		return names;
	}

	@Override
	public final int getCount() {
		return loadInteger(R.integer.count_common_family_names_ch);
	}
}
