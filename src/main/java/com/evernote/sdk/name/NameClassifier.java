/*
 * Splits one free-text name into first and last parts by classifying its script and then handing
 * it to a script-specific source and parser. parseName collapses repeated spaces, and detectScript
 * yields a code: 100 for no letters, 101 for CJK ideographs, 102 for kana, 103 for Hangul and 104
 * for other letters. NameSource.create turns that code into a source, and NameParser.create picks
 * the parser from the source's type. The result is stamped with the cleaned text and a language
 * code, taken from the source type for 101–103 and otherwise from the Unicode block of the first
 * mapped letter.
 */
package com.evernote.sdk.name;

import android.content.Context;

import java.util.Locale;

/**
 * Basic name parser for single text<br>
 * <br>
 * This class will parse a single text, and separate it into first name and last name by various characteristics. <br>
 * This class will provide first name and last name to a ParsedName object.<br>
 * <br>
 */

public final class NameClassifier
{

    /**
     * Lowercased language codes of the JAPANESE and KOREAN locales, compared with the device
     * default when a name holds ideographs but no kana or Hangul.
     */
    private static final String japaneseLanguage;
    private static final String koreanLanguage;

    static 
    {
        japaneseLanguage = Locale.JAPANESE.getLanguage().toLowerCase();
        koreanLanguage = Locale.KOREAN.getLanguage().toLowerCase();
    }

    /**
     * name must be non-null, since contains is called on it first. The loop repeats the replace
     * until no double space remains, so four spaces become two and then one.
     */
    public static ParsedName parseName(Context context, String name)
    {
        for(; name.contains("  "); name = name.replace("  ", " "));

        NameSource source = selectSource(context, name);
        NameParser parser = NameParser.create(source);
        ParsedName parsedName = parser.parse(name);
        // The stored raw name is the space-collapsed text, not the caller's original string.
        parsedName.setRawName(name);
        parsedName.setRomanized(languageCode(source, name));
        return parsedName;
    }

    private static NameSource selectSource(Context context, String name)
    {
        return NameSource.create(context, detectScript(name));
    }

    /**
     * Scans code points left to right. The first CJK ideograph, kana or Hangul letter decides the
     * result at once, while any other letter, Latin included, only sets 104 and lets the scan
     * continue. Non-letters are ignored, so '123' gives 100 and 'Anna' gives 104.
     */
    private static int detectScript(String name)
    {
        int type = 100;
        if(name != null)
        {
            int length = name.length();
            for(int i = 0; i < length;)
            {
                // codePointAt and charCount step over a supplementary character, such as an
                // Extension B ideograph, as one unit.
                int c = Character.codePointAt(name, i);
                if(Character.isLetter(c))
                {
                    Character.UnicodeBlock block = Character.UnicodeBlock.of(c);
                    if(!isLatinBlock(block))
                    {
                        if(isCjkBlock(block))
                            return detectStartingScript(name, i + Character.charCount(c));
                        if(isKanaBlock(block))
                            return 102;
                        if(isHangulBlock(block))
                            return 103;
                    }
                    // Other letters mark the name as neutral, but later letters may still decide
                    type = 104;
                }
                i += Character.charCount(c);
            }

        }
        return type;
    }

    private static boolean isLatinBlock(Character.UnicodeBlock block)
    {
        return block == Character.UnicodeBlock.BASIC_LATIN || block == Character.UnicodeBlock.LATIN_1_SUPPLEMENT || block == Character.UnicodeBlock.LATIN_EXTENDED_A || block == Character.UnicodeBlock.LATIN_EXTENDED_B || block == Character.UnicodeBlock.LATIN_EXTENDED_ADDITIONAL;
    }

    private static boolean isCjkBlock(Character.UnicodeBlock block)
    {
        return block == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS || block == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A || block == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_B || block == Character.UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION || block == Character.UnicodeBlock.CJK_RADICALS_SUPPLEMENT || block == Character.UnicodeBlock.CJK_COMPATIBILITY || block == Character.UnicodeBlock.CJK_COMPATIBILITY_FORMS || block == Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS || block == Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS_SUPPLEMENT;
    }

    private static boolean isHangulBlock(Character.UnicodeBlock block)
    {
        return block == Character.UnicodeBlock.HANGUL_SYLLABLES || block == Character.UnicodeBlock.HANGUL_JAMO || block == Character.UnicodeBlock.HANGUL_COMPATIBILITY_JAMO;
    }

    /**
     * The half-width and full-width forms block counts as kana here, so a full-width Latin letter
     * also makes the name 102.
     */
    private static boolean isKanaBlock(Character.UnicodeBlock block)
    {
        return block == Character.UnicodeBlock.KATAKANA || block == Character.UnicodeBlock.KATAKANA_PHONETIC_EXTENSIONS || block == Character.UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS || block == Character.UnicodeBlock.HIRAGANA;
    }

    /**
     * Called after the first ideograph. Any later kana gives 102 and any later Hangul gives 103,
     * so an ideograph followed by hiragana gives 102. With neither, the device language decides:
     * Japanese gives 102, Korean 103, and anything else keeps 101.
     */
    private static int detectStartingScript(String name, int start)
    {
        int type = 101;
        for(int length = name.length(); start < length;)
        {
            int c = Character.codePointAt(name, start);
            if(Character.isLetter(c))
            {
                Character.UnicodeBlock block = Character.UnicodeBlock.of(c);
                if(isKanaBlock(block))
                    return 102;
                if(isHangulBlock(block))
                    return 103;
            }
            start += Character.charCount(c);
        }

        String languageCode = Locale.getDefault().getLanguage().toLowerCase();
        if(japaneseLanguage.equals(languageCode))
            type = 102;
        else
        if(koreanLanguage.equals(languageCode))
            type = 103;
        return type;
    }

    /**
     * True for names with no letters, or with letters only outside the CJK, kana and Hangul
     * blocks; 'Anna' is neutral, while a Hangul name is not.
     */
    public static boolean isNeutral(String name)
    {
        int type = detectScript(name);
        return type == 100 || type == 104;
    }

    /**
     * Source types 101–103 map straight to zh, ja and ko; types 100 and 104 fall through to a scan
     * of the name itself.
     */
    private static String languageCode(NameSource source, String name)
    {
        if(source != null)
        {
            if(source.getType() == 102)
                return "ja";
            if(source.getType() == 103)
                return "ko";
            if(source.getType() == 101)
                return "zh";
        }
        return detectLanguageCode(name);
    }

    /**
     * Returns the code of the first letter whose block is mapped. Letters in unmapped blocks are
     * skipped, and a name with no mapped letter gives 'en'. A Cyrillic name gives 'ru', and a name
     * starting with unmapped letters followed by Greek gives 'el'.
     */
    private static String detectLanguageCode(String name)
    {
        if(name != null)
        {
            int length = name.length();
            for(int i = 0; i < length;)
            {
                int c = Character.codePointAt(name, i);
                if(Character.isLetter(c))
                {
                    Character.UnicodeBlock block = Character.UnicodeBlock.of(c);
                    String languageCode = languageOfBlock(block);
                    if(languageCode != null)
                        return languageCode;
                }
                i += Character.charCount(c);
            }

        }
        return "en";
    }

    /**
     * Maps a block to a short language code, or null when the block is not listed; every Latin
     * block maps to 'en' and both Cyrillic blocks map to 'ru'.
     */
    private static String languageOfBlock(Character.UnicodeBlock block)
    {
        return block != Character.UnicodeBlock.ARABIC && block != Character.UnicodeBlock.ARABIC_PRESENTATION_FORMS_A && block != Character.UnicodeBlock.ARABIC_PRESENTATION_FORMS_B ? block != Character.UnicodeBlock.ARMENIAN ? block != Character.UnicodeBlock.BASIC_LATIN && block != Character.UnicodeBlock.LATIN_1_SUPPLEMENT && block != Character.UnicodeBlock.LATIN_EXTENDED_A && block != Character.UnicodeBlock.LATIN_EXTENDED_ADDITIONAL && block != Character.UnicodeBlock.LATIN_EXTENDED_B ? block != Character.UnicodeBlock.BENGALI ? block != Character.UnicodeBlock.BUHID ? block != Character.UnicodeBlock.CHEROKEE ? block != Character.UnicodeBlock.CYRILLIC && block != Character.UnicodeBlock.CYRILLIC_SUPPLEMENTARY ? block != Character.UnicodeBlock.GEORGIAN ? block != Character.UnicodeBlock.GOTHIC ? block != Character.UnicodeBlock.GREEK && block != Character.UnicodeBlock.GREEK_EXTENDED ? block != Character.UnicodeBlock.GUJARATI ? block != Character.UnicodeBlock.HANUNOO ? block != Character.UnicodeBlock.HEBREW ? block != Character.UnicodeBlock.KANNADA ? block != Character.UnicodeBlock.KHMER && block != Character.UnicodeBlock.KHMER_SYMBOLS ? block != Character.UnicodeBlock.LAO ? block != Character.UnicodeBlock.MALAYALAM ? block != Character.UnicodeBlock.MONGOLIAN ? block != Character.UnicodeBlock.MYANMAR ? block != Character.UnicodeBlock.OLD_ITALIC ? block != Character.UnicodeBlock.ORIYA ? block != Character.UnicodeBlock.SINHALA ? block != Character.UnicodeBlock.SYRIAC ? block != Character.UnicodeBlock.TAGALOG ? block != Character.UnicodeBlock.TAGBANWA ? block != Character.UnicodeBlock.TAI_LE && block != Character.UnicodeBlock.TAI_XUAN_JING_SYMBOLS ? block != Character.UnicodeBlock.TAMIL ? block != Character.UnicodeBlock.TELUGU ? block != Character.UnicodeBlock.THAI ? block != Character.UnicodeBlock.TIBETAN ? block != Character.UnicodeBlock.UGARITIC ? null : "uga" : "bo" : "th" : "te" : "ta" : "tai" : "tbw" : "tl" : "syr" : "si" : "or" : "itc" : "lay" : "mn" : "ml" : "lo" : "km" : "kn" : "he" : "hnn" : "gu" : "el" : "got" : "ka" : "ru" : "chr" : "bku" : "bn" : "en" : "hy" : "ar";
    }
}
