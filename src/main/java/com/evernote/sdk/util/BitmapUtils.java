package com.evernote.sdk.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.Log;
import android.util.Pair;

import com.evernote.sdk.ui.helper.AppUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;

public class BitmapUtils {
    private static final String logTag = BitmapUtils.class.getName();


    /**
     * Draws the overlay onto the source bitmap, 3 pixels from its bottom right corner
     *
     * @param mapBitmap  The mapBackground
     * @param logoBitmap The overlay
     * @return the combined bitmap
     */
    private static Bitmap drawOverlay(Bitmap mapBitmap, Bitmap logoBitmap) {
        // Canvas needs a mutable bitmap. An immutable mapBitmap is recycled, so callers must use
        // only the returned bitmap.
        Bitmap result = ensureMutable(mapBitmap);
        Canvas canvas = new Canvas(result);
        // Example: a 400x300 map and a 72x54 logo put the logo at (325, 243).
        int shiftFromRight = result.getWidth() - logoBitmap.getWidth() - 3;
        int shiftFromBottom = result.getHeight() - logoBitmap.getHeight() - 3;
        canvas.drawBitmap(logoBitmap, shiftFromRight, shiftFromBottom, null);
        return result;
    }


    /**
     * Returns the given bitmap if it is mutable, otherwise a mutable RGB_565 copy of it.
     * The old immutable bitmap is recycled.
     *
     * @param src Original bitmap.
     * @return A mutable bitmap of the same dimensions as the source.
     */
    private static Bitmap ensureMutable(Bitmap src) {
        if (!src.isMutable()) {
            // The copy is RGB_565, which has no alpha channel, so any transparency in the source
            // is lost.
            Bitmap result = src.copy(Bitmap.Config.RGB_565, true);
            src.recycle();

            return result;
        } else {
            return src;
        }
    }

    /**
     * Creates bitmap from a source bitmap and a overlay using the overlay as a watermark,
     * scaled to at most 18% of the source's width and height
     *
     * @param mapBitmap  The mapBackground
     * @param logoBitmap The logo we want to overlay
     * @return the combined bitmap containing the overlay
     */
    public static Bitmap watermark(Bitmap mapBitmap, Bitmap logoBitmap) {
        int mapWidth = mapBitmap.getWidth();
        int mapHeight = mapBitmap.getHeight();
        int logoWidth = logoBitmap.getWidth();
        int logoHeight = logoBitmap.getHeight();
        // The smaller ratio keeps the aspect ratio and both sides within 18%. Example: a 400x300
        // map and a 100x50 logo give min(0.72, 1.08) = 0.72, so the logo becomes 72x36.
        float scale = Math.min((0.18f * mapWidth) / logoWidth, (0.18f * mapHeight) / logoHeight);
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        Bitmap scaledLogo = Bitmap.createBitmap(logoBitmap, 0, 0, logoBitmap.getWidth(), logoBitmap.getHeight(), matrix, false);
        return drawOverlay(mapBitmap, scaledLogo);
    }


    /**
     * @param file      the file to decode
     * @param reqWidth  the bound compared with the decoded bitmap's height
     * @param reqHeight the bound compared with the decoded bitmap's width
     * @param portrait  if true, the rounded ratio is used as sample size and a bitmap exceeding
     *                  the bounds is rescaled to them
     * @return the decoded bitmap, or null if it could not be decoded
     */
    private static Bitmap decodeScaledFile(File file, int reqWidth, int reqHeight, boolean portrait) {
        Bitmap result = null;
        FileInputStream fileInputStream = null;

        // A missing file returns null before any stream is opened.
        if (!file.exists()) {
            Log.e(logTag, "File not found: " + file.getAbsolutePath());
            return result;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        try {
            fileInputStream = new FileInputStream(file);
            // This first pass fills only outWidth and outHeight. It allocates no pixel memory.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(fileInputStream, null, options);

        } catch (FileNotFoundException e) {
        } catch (OutOfMemoryError outOfMemoryError) {
            System.gc();
        }
        finally {
            if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                } catch (IOException ignored) {
                }
            }
        }

        // The reference stays non-null after close(), so decoding is skipped only when the first
        // open failed.
        if (fileInputStream != null) {
            try {
                // A fresh stream is needed because the bounds pass consumed and closed the first
                // one.
                fileInputStream = new FileInputStream(file);
                int inSampleSize = 1;
                // If either bound is 0 or less, the file is decoded at full size.
                if (reqWidth > 0 && reqHeight > 0) {
                    inSampleSize = computeSampleSize(options.outWidth, options.outHeight, reqHeight, reqWidth, portrait);
                }
                options.inJustDecodeBounds = false;
                options.inSampleSize = inSampleSize;
                options.inPurgeable = true;
                // RGB_565 uses two bytes per pixel and drops alpha.
                options.inPreferredConfig = Bitmap.Config.RGB_565;

                result = BitmapFactory.decodeStream(fileInputStream, null, options);
                // The short side is scaled to one bound, so the other side can still be larger
                // than its bound. Example: 1800x600 with reqWidth 400 and reqHeight 600 becomes
                // 1200x400.
                if ((result != null) && portrait && (result.getHeight() > reqWidth || result.getWidth() > reqHeight)) {
                    Bitmap scaledResult;
                    int width = result.getWidth();
                    int height = result.getHeight();
                    if (width > height) {
                        scaledResult = Bitmap.createScaledBitmap(result, Math.round((width / (float) height) * reqWidth), reqWidth, true);
                    } else {
                        scaledResult = Bitmap.createScaledBitmap(result, reqHeight, Math.round((height / (float) width) * reqHeight), true);
                    }
                    // The unscaled bitmap is freed at once; only the scaled one is returned.
                    result.recycle();
                    result = scaledResult;
                }

            } catch (FileNotFoundException ignored) {
            } finally {
                if (fileInputStream != null) {
                    try {
                        fileInputStream.close();
                    } catch (IOException e) {
                    }
                }
            }
        }
        return result;
    }

    /**
     * Helper to decode a stream into a bitmap subsampled towards 300x300 pixels
     *
     * @param inputStream  stream we want to turn into bitmap
     * @param desiredWidth  the dimension compared with the 300 pixel height
     * @param desiredHeight the dimension compared with the 300 pixel width
     * @return the subsampled version, may be larger than 300x300 since power of two
     * subsampling is used, or null on failure
     */
    public static Bitmap decodeSampledStream(InputStream inputStream, int desiredWidth, int desiredHeight) {
        Bitmap result = null;
        if (inputStream != null) {
            try {
                // The sample size comes from the given dimensions alone, because the stream is
                // never measured. Example: 1200x1200 gives 0.25, and log2(4) gives 4. Below 300
                // the result is 0, which BitmapFactory treats as 1.
                int decodeSize = computeSampleSize(desiredHeight, desiredWidth, 300, 300, false);
                BitmapFactory.Options options;
                options = new BitmapFactory.Options();

                options.inJustDecodeBounds = false;
                options.inSampleSize = decodeSize;
                options.inPurgeable = true;
                options.inPreferredConfig = Bitmap.Config.RGB_565;
                // The stream is not closed here; the caller owns it.
                result = BitmapFactory.decodeStream(inputStream, null, options);
            } catch (OutOfMemoryError outOfMemoryError) {
                System.gc();
            } catch (Exception ignored) {
            }
        }

        return result;
    }

    /**
     * Helper to read out the dimensions of a input stream
     *
     * @param is the input stream
     * @return a (height, width) pair, null if no stream is given or decoding failed
     */
    public static Pair readDimensions(InputStream is) {
        Pair result = null;
        if (is != null) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            if (is != null) {
                try {
                    options.inJustDecodeBounds = true;
                    // Only the header is read. The stream is left consumed and open, so decoding
                    // the pixels needs a new stream.
                    BitmapFactory.decodeStream(is, null, options);
                    // The pair is (height, width). A stream that is not an image gives (-1, -1)
                    // rather than null, because BitmapFactory sets the out fields to -1 on error.
                    result = new Pair<Integer, Integer>(options.outHeight, options.outWidth);
                } catch (OutOfMemoryError outOfMemoryError) {
                    System.gc();
                } catch (Exception ignored) {
                }
            }
        }
        return result;
    }

    /**
     * Decodes the bitmap at the given path without exact rescaling
     *
     * @param path       file system  path to bitmap
     * @param reqWidth   the first bound passed to decodeScaledFile
     * @param cropHeight the second bound passed to decodeScaledFile
     * @return the decoded bitmap, or null
     */
    public static Bitmap loadScaledBitmap(String path, int reqWidth, int cropHeight) {
        return loadBitmapFromPath(path, reqWidth, cropHeight, false);
    }

    /**
     * @param path      given path to the file we want the bitmap of
     * @param reqWidth  the first bound passed to decodeScaledFile
     * @param reqHeight the second bound passed to decodeScaledFile
     * @param portrait  if the bitmap should be rescaled exactly to the bounds
     * @return the bitmap we requested if decoded properly
     */
    public static Bitmap loadBitmapFromPath(String path, int reqWidth, int reqHeight, boolean portrait) {
        return decodeScaledFile(new File(path), reqWidth, reqHeight, portrait);
    }


    /**
     * @param outWidth  image width
     * @param outHeight image height
     * @param reqHeight the bound compared with the image width
     * @param reqWidth  the bound compared with the image height
     * @param portrait  if true, the inverse ratio rounded down is returned instead of a power of two
     * @return the sample size
     */
    private static int computeSampleSize(int outWidth, int outHeight, int reqHeight, int reqWidth, boolean portrait) {

        int inSampleSize;
        // The smaller ratio belongs to the tighter dimension and wins. Example: a 3000x2000 image
        // with both bounds 600 gives ratios 0.3 and 0.2. The power of two nearest 1/0.2 is used,
        // log2 of 5 rounded to 2, so the sample size is 4.
        float screenRatio = (reqWidth / (float) outHeight);
        float widthRatio = (reqHeight / (float) outWidth);
        if (screenRatio < widthRatio) {
            // In portrait the inverse ratio is rounded down, so the tighter side still reaches its
            // bound for the rescale: 0.3 gives 3 and 2.6 gives 0. BitmapFactory treats values of 1
            // or less as 1.
            inSampleSize = portrait ? (int) (1 / screenRatio) : (int) Math.pow(2, (int) Math.round(Math.log(screenRatio) / Math.log(0.5)));

        } else {
            inSampleSize = portrait ? (int) (1 / widthRatio) : (int) Math.pow(2, (int) Math.round(Math.log(widthRatio) / Math.log(0.5)));
        }
        return inSampleSize;
    }

    /**
     * stuff the bitmap to an exernal jpeg file
     *
     * @param bm   the bitmap we want to save
     * @param path the path we want to save the image to
     */
    public static void saveJpeg(final Bitmap bm, final String path) {
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(new File(path));
            final ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // The whole JPEG is buffered in memory before it is written. Failures are swallowed,
            // so the caller cannot tell whether the file was written.
            bm.compress(Bitmap.CompressFormat.JPEG, 70, baos);
            fos.write(baos.toByteArray());
        } catch (FileNotFoundException e) {
            final String abc = "debug FileNotFoundException " + e.toString();
        } catch (IOException io) {
            final String abc = "debug IOException " + io.toString();
        } finally {
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException io) {
                io.printStackTrace();
            }
        }

    }

    /**
     * @return the app's external storage dir .. just calls AppUtils ;)
     */
    public static String getStorageDir() {
        return AppUtils.getExternalAppDirectory();
    }

    /**
     * @param src   input bitmap
     * @return The png as a byte array
     */
    public static byte[] toPngBytes(final Bitmap src) {
        return compressToBytes(src, Bitmap.CompressFormat.PNG);
    }

    /**
     * Burns a bitmap into a byte array
     *
     * @param src           the original bitmap we want to save
     * @param profileFormat the compression format
     * @return the compressed bitmap or null if we get an error ;(
     */
    private static byte[] compressToBytes(final Bitmap src, final Bitmap.CompressFormat profileFormat) {
        final byte[] buf;
        ByteArrayOutputStream stream = null;
        try {
            stream = new ByteArrayOutputStream();
            stream.reset();
            // PNG is lossless, so the quality value of 0 is ignored for it.
            src.compress(profileFormat, 0, stream);
            buf = stream.toByteArray();
        } catch (Exception e) {
            return null;
        } finally {
            try {
                if (stream != null) {
                    stream.close();
                }
            } catch (IOException ignored) {
            }
        }
        return buf;
    }

    /**
     * Compresses the bitmap into a Base64, URL encoded String, lowering the quality
     * in steps of 10 until the result fits.
     *
     * @param src             source bitmap
     * @param compressFormat  the format to compress to (png/ jpeg)
     * @param quality         the quality to start with
     * @param maxEncodedBytes the maximum size of the encoded String in UTF-8 bytes, -1 for no limit
     * @return the encoded String, or the last one encoded before an error occurred (null if none)
     */


    public static String compressToUrlEncoded(final Bitmap src, Bitmap.CompressFormat compressFormat, int quality, final int maxEncodedBytes) {

        String compressedString = null;
        ByteArrayOutputStream stream = null;
        try {
            stream = new ByteArrayOutputStream();
            // The loop always runs at least once and lowers the quality by 10 after each pass.
            // Starting at 90 with a limit, it tries 90 down to 20 and returns the 20 result even
            // if that is still too large. With -1 it makes a single pass.
            do {
                stream.reset();
                src.compress(compressFormat, quality, stream);
                quality -= 10;
                // URL encoding can lengthen the Base64 text, so the limit is checked against the
                // final string.
                compressedString = URLEncoder.encode(Base64Encoder.encode(stream.toByteArray()), "UTF-8");
            }
            while (maxEncodedBytes != -1 && quality > 10 && compressedString.getBytes("UTF-8").length > maxEncodedBytes);
        } catch (Exception ex) {
        } finally {
            try {
                if (stream != null) {
                    stream.close();
                }
            } catch (IOException ignored) {
            }
        }
        return compressedString;
    }

    /**
     * @return a new file to stuff the profile image for the user, or null if it couldn't be created
     */
    public static File createProfilePicFile() {
        File evernotePicFolder = new File(AppUtils.getExternalAppDirectory() + "/profile_pics");
        evernotePicFolder.mkdirs();
        // Two calls within the same millisecond get the same name. createNewFile then leaves the
        // existing file in place, and that file is returned.
        String imageFileName = "ENIMAGE" + Long.toString(System.currentTimeMillis()) + ".jpg";

        File image = new File(evernotePicFolder, imageFileName);
        try {
            image.createNewFile();
        } catch (IOException e) {
            image = null;
        }
        return image;
    }

    /**
     * Creates the .nomedia file in the profile picture folder
     */
    public static void createNoMediaFile() {
        File evernotePicFolder = new File(AppUtils.getExternalAppDirectory() + "/profile_pics");
        evernotePicFolder.mkdirs();
        // A .nomedia file makes Android's media scanner skip this folder, which keeps profile
        // pictures out of gallery apps.
        File noMediaFile = new File(evernotePicFolder.getAbsolutePath() + "/.nomedia");
        if (!noMediaFile.exists()) {
            try {
                noMediaFile.createNewFile();
            } catch (IOException io) {
                //quit trying :)
            }
        }
    }

    /**
     * Copies a stream into a new image file
     *
     * @param is file input stream
     * @return the destination file, or null if writing failed.
     */
    public static File saveStreamToFile(final InputStream is) {
        File destFile = AppUtils.createImageFile();
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(destFile);

            // Copies in 1 KB chunks and leaves the input stream open. On error null is returned,
            // but a partly written file can remain on disk.
            byte[] buf = new byte[1024];
            int len;
            while ((len = is.read(buf)) > 0) {
                fos.write(buf, 0, len);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            destFile = null;
        } catch (IOException e) {
            e.printStackTrace();
            destFile = null;
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return destFile;
    }

    /**
     * Writes the bitmap as PNG to the destination file.
     *
     * @param bmp            the bitmap we want to burn to the destination file
     * @param destinationFile the actual oject pointing to the destination we want to save to
     * @return true if the png could be written.
     */
    public static boolean savePngToFile(final Bitmap bmp, final File destinationFile) {
        boolean result = false;
        // A null bitmap returns false without creating or touching the file.
        if (bmp != null) {
            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(destinationFile);
                fos.write(toPngBytes(bmp));
                result = true;
            } catch (FileNotFoundException e) {
                Log.e(logTag, "Can't write file with ppeview to sd card", e);
            } catch (IOException io) {
                Log.e(logTag, "Can't write file with ppeview to sd card", io);
            } finally {
                try {
                    if (fos != null) {
                        fos.close();
                    }
                } catch (IOException io) {
                    io.printStackTrace();
                }
            }
        }
        return result;
    }
}
