// Stands in for the name-pattern downloads of the maker's site (the version number and latest.zip under
// /about/download/iphone/PeopleLocalizations/android/name_pattern/), which the note service stand-in serves.
// The archive holds the pattern files that com.evernote.sdk.name.NameSource reads (ch_uncommon, ja_uncommon,
// ko_uncommon: a family name a line), made from the string arrays that the app bundles in their place
// (src/main/res/values/foundation.xml). The version is 1, or the number that the system property
// com.evernote.stub.service.patterns.version gives.
package com.evernote.stub.service;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

final class NamePatterns {
    static final String PATH = "/about/download/iphone/PeopleLocalizations/android/name_pattern/";

    /** Each pattern file and the bundled string array it is made from. */
    private static final String[][] FILES = {{"ch_uncommon", "zh_uncommon"}, {"ja_uncommon", "ja_uncommon"},
            {"ko_uncommon", "ko_uncommon"}};

    private NamePatterns() {
    }

    static String version() {
        return String.valueOf(Integer.getInteger("com.evernote.stub.service.patterns.version", 1));
    }

    static byte[] archive() throws IOException {
        NodeList arrays;
        try {
            arrays = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new File("src/main/res/values/foundation.xml")).getElementsByTagName("string-array");
        } catch (Exception e) {
            throw new IOException(e);
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (String[] file : FILES) {
                for (int i = 0; i < arrays.getLength(); i++) {
                    if (((Element) arrays.item(i)).getAttribute("name").equals(file[1])) {
                        zip.putNextEntry(new ZipEntry(file[0]));
                        NodeList items = ((Element) arrays.item(i)).getElementsByTagName("item");
                        for (int j = 0; j < items.getLength(); j++) {
                            zip.write((items.item(j).getTextContent() + "\n").getBytes(StandardCharsets.UTF_8));
                        }
                        zip.closeEntry();
                    }
                }
            }
        }
        return bytes.toByteArray();
    }
}
