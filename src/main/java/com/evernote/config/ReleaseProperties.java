/*
 * Provides configuration for the whole process. init picks the AppTarget matching the app's
 * package and builds the single instance that getInstance returns. The constructor parses every
 * PropertyFile resource into a PropertiesSet, resolves the referral code from them, and starts a
 * ReleasePropertiesLoader thread that may replace that code with one from external storage.
 * Lookups search RELEASE, PLAY, then BASE and fall back to the key's default when all are empty.
 * getReferralCode blocks on initLock until the thread clears initializing; loadSucceeded,
 * initializing and initLock are shared with that thread.
 */
package com.evernote.config;

import android.content.Context;
import android.content.res.Resources;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Properties;

public final class ReleaseProperties {
    private static ReleaseProperties instance;
    /**
     * Platform line separator; AppProperties and PropertiesSet also use it when formatting.
     */
    static final String LINE_SEPARATOR;
    /**
     * Maps each PropertyFile that loaded to its PropertiesSet; a file that failed to load has no
     * entry.
     */
    public HashMap propertySets;
    /**
     * Set when the referral code was read from a storage file rather than taken from the property
     * files.
     */
    private boolean referralFromFile;
    private Context appContext;
    private String referralCode;
    /**
     * Written by the loader thread with readReferralCode's result; false makes getReferralCode
     * retry the read on the calling thread.
     */
    boolean loadSucceeded;
    public final AppTarget appTarget;
    /**
     * True from startAsyncLoad until the loader thread finishes. Guarded by initLock for the
     * wait/notify handshake.
     */
    boolean initializing;
    Object initLock;

    static {
        instance = null;
        LINE_SEPARATOR = System.getProperty("line.separator");
    }

    /**
     * Once an instance exists, later calls are ignored, even with another Context. Throws
     * IllegalStateException when the package matches no AppTarget; for example, com.evernote.food
     * matches FOOD.
     */
    public static synchronized void init(Context context) {
        if (instance == null) {
            String pkgName = context.getPackageName();
            AppTarget current = null;
            for (AppTarget t : AppTarget.values()) {
                if (t.getPackageName().equals(pkgName)) {
                    current = t;
                    break;
                }
            }
            if (current == null) {
                throw new IllegalStateException("App package is not supported");
            }
            Log.i("ReleaseProperties", "Current app is: " + current.getName());
            instance = new ReleaseProperties(context, current);
        }
    }

    /**
     * Requires a prior call to init; otherwise throws IllegalStateException.
     */
    public static ReleaseProperties getInstance() {
        if (instance == null) {
            throw new IllegalStateException("ReleaseProperties must be initialized first");
        }
        return instance;
    }

    private ReleaseProperties(Context appContext, AppTarget appTarget) {
        this.propertySets = new HashMap();
        this.referralFromFile = false;
        this.loadSucceeded = false;
        this.initializing = false;
        this.initLock = new Object();
        this.appContext = appContext;
        this.appTarget = appTarget;
        // The files must be loaded first, because resolveProperty reads propertySets.
        for (PropertyFile propFile : PropertyFile.values()) {
            loadPropertySet(propFile);
        }
        // The code resolved here is the fallback that the loader thread keeps, or writes to the
        // tracking file, when no storage file supplies one.
        this.referralCode = resolveProperty(this.appTarget, PropertyKey.REFERRAL_CODE);
        // Started only after referralCode is set, because the thread reads it and may overwrite
        // it.
        startAsyncLoad();
        StringBuilder sb = new StringBuilder();
        sb.append("ReleaseProperties: ").append(LINE_SEPARATOR);
        for (BuildKey key : BuildKey.values()) {
            sb.append("  ").append(key.getName()).append("=").append(getBuildProperty(key)).append(LINE_SEPARATOR);
        }
        Log.i("ReleaseProperties", sb.toString());
    }

    private void startAsyncLoad() {
        // Set before start, so a getReferralCode call made right after construction waits even if
        // the thread has not run yet.
        this.initializing = true;
        new ReleasePropertiesLoader(this).start();
    }

    // Path of the referral code file or of the tracking file on external storage; null if not mounted.
    private static String getPropertyPath(boolean codeFile) {
        String path = null;
        String state = Environment.getExternalStorageState();
        // "mounted" is the value of Environment.MEDIA_MOUNTED; any other state yields null.
        if (state.equals("mounted")) {
            File externalDir = Environment.getExternalStorageDirectory();
            if (externalDir != null) {
                String rootPath = externalDir.getPath();
                path = codeFile ? rootPath + "/Evernote/code.txt" : rootPath + "/.enref";
            }
        } else {
            Log.e("ReleaseProperties", "getPropertyPath()::state not mounted=" + state);
        }
        return path;
    }

    /**
     * When the resource is missing or unreadable, returns false and adds nothing to propertySets.
     * The constructor ignores the result, so lookups simply skip that file.
     */
    private boolean loadPropertySet(PropertyFile propFile) {
        boolean succeeded = false;
        Properties props = new Properties();
        InputStream in = null;
        try {
            in = this.appContext.getResources().openRawResource(propFile.getResourceId());
            props.load(in);
            Log.i("ReleaseProperties", "propFile: " + propFile.getLabel() + " is now loaded");
        } catch (Resources.NotFoundException nfe) {
            Log.e("ReleaseProperties", "Failed to find prop file resource: " + propFile.getLabel());
            return succeeded;
        } catch (IOException ioe) {
            Log.e("ReleaseProperties", "Failed to open " + propFile.getLabel() + " property file", ioe);
            return succeeded;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
        }
        HashMap apps = new HashMap();
        // Every target gets an AppProperties, which is empty if the file has none of its keys. A
        // value is stored under the bare key, so food.rateURI is kept as rateURI in FOOD's entry.
        for (AppTarget target : AppTarget.values()) {
            AppProperties appProps = new AppProperties(target.getName());
            for (PropertyKey key : PropertyKey.values()) {
                String value = props.getProperty(target.getName() + "." + key.getName());
                if (value != null) {
                    appProps.setProperty(key.getName(), value);
                }
            }
            apps.put(target, appProps);
        }
        PropertiesSet propSet = new PropertiesSet(propFile.getLabel(), apps, props);
        this.propertySets.put(propFile, propSet);
        succeeded = true;
        return succeeded;
    }

    // Reads the referral code from external storage; if no file is there, writes the current code to the tracking file.
    protected final boolean readReferralCode() {
        BufferedReader bReader = null;
        try {
            String codePath = getPropertyPath(true);
            String pathCode = getPropertyPath(false);
            // An empty path means storage is not mounted. Returning false leaves loadSucceeded
            // false, so getReferralCode tries again later.
            if (TextUtils.isEmpty(pathCode)) {
                return false;
            }
            File codeFile = new File(codePath);
            File aFile = new File(pathCode);
            // The code file takes priority and the tracking file is the fallback, so a code
            // written there on an earlier run is read back on later runs.
            if (!codeFile.exists() || !codeFile.isFile() || !codeFile.canRead()) {
                if (aFile.exists() && aFile.isFile() && aFile.canRead()) {
                    codeFile = aFile;
                } else {
                    codeFile = null;
                }
            }
            if (codeFile != null) {
                bReader = new BufferedReader(new FileReader(codeFile));
                // Only the first line counts. If it is blank after trimming, the existing code and
                // referralFromFile stay unchanged.
                String str = bReader.readLine();
                if (str != null) {
                    str = str.trim();
                    if (str.length() > 0) {
                        this.referralCode = str;
                        this.referralFromFile = true;
                        Log.i("ReleaseProperties", "From file referralCode=" + this.referralCode);
                    }
                }
            } else {
                // Neither file was readable, so the current code is saved to the tracking path.
                // The write result is ignored and true is still returned.
                writeTrackingFile(pathCode, this.referralCode);
            }
            return true;
        } catch (Exception e) {
            return false;
        } finally {
            if (bReader != null) {
                try {
                    bReader.close();
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Creates the parent directories and the file when missing, then overwrites the file with the
     * code's bytes in the platform default charset. A null referralCode makes getBytes throw; the
     * exception is caught and logged, and false is returned.
     */
    private static boolean writeTrackingFile(String path, String referralCode) {
        boolean success;
        File aFile = new File(path);
        FileOutputStream fos = null;
        try {
            byte[] data = referralCode.getBytes();
            if (!aFile.exists()) {
                aFile.getParentFile().mkdirs();
                aFile.createNewFile();
            }
            fos = new FileOutputStream(aFile);
            fos.write(data);
            fos.close();
            success = true;
        } catch (Exception e) {
            Log.e("ReleaseProperties", "writeTrackingFile()" + e.toString(), e);
            success = false;
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (Exception e) {
                }
            }
        }
        return success;
    }

    public final String getReferralCode() {
        // Waits once while the loader thread runs; an interrupt ends the wait early and is
        // swallowed.
        synchronized (this.initLock) {
            if (this.initializing) {
                try {
                    Log.w("ReleaseProperties", "waiting for referral code init");
                    this.initLock.wait();
                    Log.w("ReleaseProperties", "done waiting for referral code init");
                } catch (InterruptedException e) {
                }
            }
        }
        // If the thread's read failed, the read is repeated on this thread. The returned code may
        // be the property-file value or the key's null default.
        if (!this.loadSucceeded) {
            readReferralCode();
        }
        return this.referralCode;
    }

    /**
     * Also true when no file sets type, because BUILD_TYPE defaults to public.
     */
    public final boolean isPublicBuild() {
        return "public".equals(getBuildProperty(BuildKey.BUILD_TYPE));
    }

    /**
     * The first non-empty value in RELEASE, PLAY, BASE order wins; null and empty strings are both
     * skipped. If RELEASE lacks revision, PLAY has it empty and BASE has 123, the result is 123.
     * If all are empty, the default unknown is returned.
     */
    public final String getBuildProperty(BuildKey key) {
        String ret = null;
        for (PropertyFile propFile : PropertyFile.values()) {
            ret = findBuildProperty(propFile, key);
            if (!TextUtils.isEmpty(ret)) {
                break;
            }
        }
        if (TextUtils.isEmpty(ret)) {
            return key.getDefaultValue();
        }
        return ret;
    }

    /**
     * Returns null when the file was not loaded.
     */
    private String findBuildProperty(PropertyFile propFile, BuildKey key) {
        PropertiesSet propSet = (PropertiesSet) this.propertySets.get(propFile);
        if (propSet != null) {
            return propSet.getProperty(key.getName());
        }
        return null;
    }

    private AppProperties findAppProperties(PropertyFile propFile, AppTarget target) {
        PropertiesSet propSet = (PropertiesSet) this.propertySets.get(propFile);
        if (propSet == null || propSet.appPropertiesByTarget == null) {
            return null;
        }
        return (AppProperties) propSet.appPropertiesByTarget.get(target);
    }

    /**
     * Same search as getAppProperty, but for an explicit target; the constructor uses it before
     * the loader thread starts.
     */
    private String resolveProperty(AppTarget target, PropertyKey key) {
        String ret = null;
        for (PropertyFile propFile : PropertyFile.values()) {
            ret = getPropertyFromSet(propFile, target, key);
            if (!TextUtils.isEmpty(ret)) {
                break;
            }
        }
        if (TextUtils.isEmpty(ret)) {
            return key.getDefaultValue();
        }
        return ret;
    }

    /**
     * Reads one file only, with no fallback or default.
     */
    public final String getPropertyFromSet(PropertyFile propFile, AppTarget target, PropertyKey key) {
        AppProperties appProps = findAppProperties(propFile, target);
        if (appProps != null) {
            return appProps.getProperty(key);
        }
        return null;
    }

    public final String getAppProperty(PropertyKey key) {
        String ret = null;
        if (this.appTarget != null) {
            for (PropertyFile propFile : PropertyFile.values()) {
                ret = getPropertyFromSet(propFile, this.appTarget, key);
                if (!TextUtils.isEmpty(ret)) {
                    break;
                }
            }
        }
        if (TextUtils.isEmpty(ret)) {
            return key.getDefaultValue();
        }
        return ret;
    }

    /**
     * Like getPropertyFromSet, but for this app's own target: one file, no default, and null when
     * the file or key is missing.
     */
    public final String findAppTargetProperty(PropertyFile propFile, PropertyKey key) {
        if (this.appTarget != null) {
            AppProperties appProps = findAppProperties(propFile, this.appTarget);
            if (appProps != null) {
                return appProps.getProperty(key);
            }
        }
        return null;
    }

    public final AppTarget getAppTarget() {
        return this.appTarget;
    }
}
