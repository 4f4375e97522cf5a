package com.evernote.hello.util;

import android.content.ContentProvider;
import android.content.Context;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Hands the activity log that SendLogTask writes to the app's cache, read-only, to the e-mail app
 * that it is sent with, which can open no file in the app's own folders. It serves that one file
 * whatever the path asked for.
 */
public final class LogFileProvider extends ContentProvider {

    static final String LOG_NAME = "activity_log.txt";
    static final Uri LOG_URI = Uri.parse("content://com.evernote.hello.log/" + LOG_NAME);

    /** The file that SendLogTask writes and this provider serves. */
    static File logFile(Context context) {
        return new File(context.getCacheDir(), LOG_NAME);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        return ParcelFileDescriptor.open(logFile(getContext()),
                ParcelFileDescriptor.MODE_READ_ONLY);
    }

    /** The attachment's name and size, which an e-mail app asks for before it reads the file. */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(new String[] {OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE});
        cursor.addRow(new Object[] {LOG_NAME, logFile(getContext()).length()});
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return "text/plain";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
