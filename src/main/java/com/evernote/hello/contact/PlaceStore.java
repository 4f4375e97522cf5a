/*
 * Stores and reads named places, with an address and coordinates, in the places table. Reads map
 * each row through readPlace. getPlacesNear loads every place in name order and filters them in
 * memory by distance from a given location. The list methods return an empty list, never null,
 * when no rows exist.
 */
package com.evernote.hello.contact;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.text.TextUtils;

import com.evernote.client.dao2.AndroidClientDao;
import com.evernote.client.dao2.MediaStateException;

import java.util.ArrayList;
import java.util.List;

public class PlaceStore {
    static final String TAG = PlaceStore.class.getSimpleName();
    private final AndroidClientDao dao;

    public PlaceStore(AndroidClientDao dao) {
        this.dao = dao;
    }

    private static Place readPlace(Cursor cursor) {
        Place place = new Place();
        place.setName(PlaceStore.getString(cursor, "place"));
        place.setAddress(PlaceStore.getString(cursor, "address"));
        // Missing or null coordinates read as -1.0, while null or empty text columns read as null.
        place.setLatitude(PlaceStore.getDouble(cursor, "latitude"));
        place.setLongitude(PlaceStore.getDouble(cursor, "longitude"));
        return place;
    }

    private static double getDouble(Cursor cursor, String column) {
        int columnIndex = cursor.getColumnIndex(column);
        return (columnIndex < 0 || cursor.isNull(columnIndex)) ? -1.0d : cursor.getDouble(columnIndex);
    }

    /** Returns the column's text, or null if the column is missing, null or empty. */
    private static String getString(Cursor cursor, String column) {
        String result = null;
        int columnIndex = cursor.getColumnIndex(column);
        if (columnIndex >= 0 && !cursor.isNull(columnIndex)) {
            String value = cursor.getString(columnIndex);
            if (!TextUtils.isEmpty(value)) {
                result = value;
            }
        }
        return result;
    }

    private static ContentValues toContentValues(Place place) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("place", place.getName());
        contentValues.put("address", place.getAddress());
        // _id is omitted, so SQLite assigns it.
        contentValues.put("latitude", Double.valueOf(place.getLatitude()));
        contentValues.put("longitude", Double.valueOf(place.getLongitude()));
        return contentValues;
    }

    public final void insert(Place place) throws MediaStateException {
        ContentValues contentValues = toContentValues(place);
        SQLiteDatabase writableDb = this.dao.getWritableDb();
        writableDb.beginTransaction();
        try {
            writableDb.insert("places", null, contentValues);
            writableDb.setTransactionSuccessful();
        } finally {
            writableDb.endTransaction();
        }
    }

    public final List getPlaces() throws MediaStateException {
        List list = new ArrayList();
        SQLiteDatabase writableDb = this.dao.getWritableDb();
        Cursor cursor = null;
        try {
            // With no selection every row is returned, sorted by place name.
            cursor = writableDb.query("places", null, null, null, null, null, "place");
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    list.add(readPlace(cursor));
                } while (cursor.moveToNext());
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    /** Returns the stored places within {@code radius} meters of {@code location}. */
    public final List getPlacesNear(Location location, int radius) throws MediaStateException {
        // Scans the whole table on each call, so the cost grows with the number of stored places.
        List list = new ArrayList();
        SQLiteDatabase writableDb = this.dao.getWritableDb();
        Cursor cursor = null;
        try {
            cursor = writableDb.query("places", null, null, null, null, null, "place");
            if (cursor != null && cursor.moveToFirst()) {
                // One Location is reused for all rows and reset with each place's coordinates.
                Location placeLocation = new Location("");
                do {
                    Place place = readPlace(cursor);
                    placeLocation.setLatitude(place.getLatitude());
                    placeLocation.setLongitude(place.getLongitude());
                    // distanceTo gives meters and the comparison is inclusive, so a place exactly
                    // radius meters away is kept. A place stored without coordinates is measured
                    // as the point -1.0, -1.0.
                    if (location.distanceTo(placeLocation) <= radius) {
                        list.add(place);
                    }
                } while (cursor.moveToNext());
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }
}
