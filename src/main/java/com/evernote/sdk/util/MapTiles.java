package com.evernote.sdk.util;

import com.evernote.sdk.ui.helper.AppUtils;

import java.io.File;
import java.io.FileNotFoundException;

public final class MapTiles {
    /**
     * Method to build a filePath for a certain map tile
     *
     * @param lat     Latitude of middle of the map
     * @param lng     Longitude of middle of map
     * @param wideTile If the Map tile is a wide one
     * @return String  the path of the tile for a lat /lng position
     * @throws FileNotFoundException When we couldn't get our external storage path
     */
    public static String buildMapFilePath(final double lat, final double lng, final boolean wideTile) throws FileNotFoundException {
        // A null directory means no external storage. It is reported as FileNotFoundException so
        // callers handle one checked type.
        final String dir = AppUtils.getExternalAppDirectory();
        if (dir == null) {
            throw new FileNotFoundException();
        }
        final String targetDirectory = dir + "/maps";
        ensureDirectory(targetDirectory);
        // The dots are dropped and each part is cut to 6 characters. Example: 52.520008 gives
        // "525200" and 13.404954 gives "134049", so the file is maps/525200134049t. Positions that
        // share those characters share one file.
        final String latString = String.valueOf(lat).replace(".", "");
        String latitudeString = latString.length() > 6 ? latString.substring(0, 6) : latString;
        final String lonString = String.valueOf(lng).replace(".", "");
        String longitudeString = lonString.length() > 6 ? lonString.substring(0, 6) : lonString;
        final StringBuilder resultBuilder = new StringBuilder();
        resultBuilder.append(targetDirectory).append(File.separatorChar).append(latitudeString).append(longitudeString);
        // The suffix keeps the wide tile and the normal tile for the same position apart.
        if (wideTile) {
            resultBuilder.append("w");
        } else {
            resultBuilder.append("t");
        }
        return resultBuilder.toString();
    }

    /**
     * Creates the directory if it doesn't exist yet
     *
     * @param path the directory to create
     */
    private static void ensureDirectory(final String path) {
        final File dir = new File(path);
        // A failing mkdirs is not reported; the path is still built and returned.
        if (!dir.isDirectory()) {
            dir.mkdirs();
        }
    }


}
