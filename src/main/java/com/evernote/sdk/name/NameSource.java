/*
 * Supplies per-script data to the parsers. create picks a subclass by script code, and each
 * subclass reports a mode, a family-name list and a split count. Family names come first from a
 * text file named by uncommonKey, one name per line, in a patterns folder under the external app
 * directory. A subclass falls back to a bundled resource array when that file cannot be read. A
 * resource id of -1 makes the loaders return null or 0 without touching resources.
 */
package com.evernote.sdk.name;

import android.content.Context;

import com.evernote.sdk.ui.helper.AppUtils;
import com.evernote.sdk.util.StringUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public abstract class NameSource {

    private static final String TAG = NameSource.class.getSimpleName();
    
    /**
     * Static, so each subclass constructor overwrites the value for all sources; loadPatterns
     * reads whatever value is current when it is called.
     */
    protected static String uncommonKey;
    protected static String commonKey;
    protected Context context;
    protected int type;

    public abstract int getMode();

    /**
     * Get the list of family names to look for at the start of a name.
     * 
     * @return Names
     */
    public abstract String[] getNames();

    /**
     * Get how many characters will be counted to separate last names and first
     * names, when no splitter was found.
     * 
     * @return Count
     */
    public abstract int getCount();

    /**
     * Codes 101, 102 and 103 get the Chinese, Japanese and Korean sources; 100, 104 and any other
     * value get the default source.
     */
    public static NameSource create(Context context, int type) {
        NameSource parent;

        // Choose source class
        switch (type) {
        case 101:
            parent = new ChineseNameSource(context, type);
            break;
        case 102:
            parent = new JapaneseNameSource(context, type);
            break;
        case 103:
            parent = new KoreanNameSource(context, type);
            break;
        default:
            parent = new DefaultNameSource(context, type);
            break;
        }
        return parent;
    }

    protected NameSource(Context context, int type) {
        this.context = context;
        this.type = type;
    }

    public final int getType() {
        return type;
    }

    protected final String[] loadStringArray(int resId) {
        String[] names = null;
        if (resId != -1) {
            names = context.getResources().getStringArray(resId);
        }
        return names;
    }

    protected final int loadInteger(int resId) {
        int wordCount = 0;
        if (resId != -1) {
            wordCount = context.getResources().getInteger(resId);
        }
        return wordCount;
    }

    /**
     * Each line, blank ones included, becomes one array entry; a missing file throws
     * FileNotFoundException from the FileReader constructor.
     */
    private static String[] readLines(String filePath) throws IOException {
        FileReader fileReader = new FileReader(filePath);
        BufferedReader reader = new BufferedReader(fileReader);

        List<String> lines = new ArrayList<String>();
        String line;
        while ((line = reader.readLine()) != null) {
            lines.add(line);
        }
        reader.close();

        return lines.toArray(new String[lines.size()]);
    }

    /**
     * Throws when no external app directory exists. When the patterns folder is absent, this call
     * creates it, and the file read that follows then fails.
     */
    private static String getPatternDirectory() throws FileNotFoundException {
        String baseDirectory = AppUtils.getExternalAppDirectory();
        if (baseDirectory == null) {
            // No app directory is available
            throw new FileNotFoundException();
        }

        final String patternArchive = baseDirectory + "/patterns";
        File fPatternArchive = new File(patternArchive);
        if (!fPatternArchive.isDirectory()) {
            // The path is not a directory, need to be created.
            fPatternArchive.mkdirs();
        }

        return patternArchive;
    }

    protected static String[] loadPatterns() {
        return readPatterns(uncommonKey);
    }

    /**
     * A blank key, or any IOException including a missing file, yields null, which is the signal
     * subclasses use to fall back to their resource array.
     */
    private static String[] readPatterns(String fileName) {
        String[] names = null;

        if (!StringUtils.isBlank(fileName)) {
            try {

                names = readLines(getPatternDirectory() + "/" + fileName);
            } catch (IOException e) {
                // Pattern file is not available.
            }
        }

        return names;
    }
}
