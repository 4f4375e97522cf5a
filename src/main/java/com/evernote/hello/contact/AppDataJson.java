/*
 * Converts ApplicationData to and from a JSON string in which every setting sits inside one nested
 * object under the key "STNG". fromJson reads each field with opt lookups, so absent keys fall
 * back to null or false. toJson always writes the booleans but writes strings and the relation
 * list only when they are non-empty, so empty values come back as null after a round trip. Both
 * methods catch JSONException and log it. toJson then returns null, and fromJson returns whatever
 * it had built before the failure.
 */
package com.evernote.hello.contact;

import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;
import org.json.JSONTokener;

public class AppDataJson {
    
    private static final String TAG = AppDataJson.class.getSimpleName();

    /**
     * Returns null when the text is malformed or has no "STNG" object, because ad is only created
     * after that object is found.
     */
    public static ApplicationData fromJson( final String jsonStr ) {
        ApplicationData ad = null;
        try {
            // nextValue parses only the first JSON value. The cast assumes that value is an
            // object, and only JSONException is caught below.
            final JSONObject json = (JSONObject) new JSONTokener( jsonStr ).nextValue();
            // getJSONObject throws when "STNG" is missing, so the method logs the error and
            // returns null.
            final JSONObject settings = json.getJSONObject( "STNG" );
            ad = new ApplicationData();

            ad.language = settings.optString( "LNG", null );
            ad.importEnabled = settings.optBoolean( "IMP", false );
            ad.linked = settings.optBoolean( "LNK", false );
            ad.notebookGuid = settings.optString( "NBG", null );
            ad.syncContacts = settings.optBoolean( "SCI", false );
            ad.addToAddressBook = settings.optBoolean( "AAB", false );
            ad.partnerId = settings.optString( "PID", null );

            {
                final JSONArray relations = settings.optJSONArray( "RLN" );
                // If reading an element throws here, ad is still returned with the fields set so
                // far, and cprEnabled stays false.
                ad.relationNames = toStringList( relations );
            }

            ad.cprEnabled = settings.optBoolean( "CPR", false );
        }
        catch( final JSONException e ) {
            Log.e( TAG, "applicationData contains not well-formed json", e );
        }

        return ad;
    }

    /**
     * Returns null, not an empty list, for a missing or empty array. This matches toJson, which
     * leaves out "RLN" when relationNames is null or empty.
     */
    private static List toStringList( final JSONArray relations ) throws JSONException {
        if ( relations == null || relations.length() == 0 ) {
            return null;
        }
        final List ret = new ArrayList();
        for ( int i = 0; i < relations.length(); i++ ) {
            ret.add( relations.getString( i ) );
        }
        return ret;
    }

    public static String toJson( final ApplicationData ad ) {
        try {
            final JSONStringer writer = new JSONStringer();

            writer.object();

            {
                writer.key( "STNG" );
                writer.object();

                {
                    // TextUtils.isEmpty is true for both null and "", so either value omits the
                    // key and reads back as null.
                    if( !TextUtils.isEmpty( ad.language ) ) {
                        writer.key( "LNG" );
                        writer.value( ad.language );
                    }
                    writer.key( "IMP" );
                    writer.value( ad.importEnabled );
                    if( !TextUtils.isEmpty( ad.notebookGuid ) ) {
                        writer.key( "NBG" );
                        writer.value( ad.notebookGuid );
                    }
                    writer.key( "LNK" );
                    writer.value( ad.linked );
                    writer.key( "SCI" );
                    writer.value( ad.syncContacts );
                    writer.key( "AAB" );
                    writer.value( ad.addToAddressBook );
                    if( !TextUtils.isEmpty( ad.partnerId ) ) {
                        writer.key( "PID" );
                        writer.value( ad.partnerId );
                    }
                    {
                        // Each entry is cast to String as it is added. An empty list writes no
                        // "RLN" key at all.
                        if( ad.relationNames != null && ad.relationNames.size() > 0 ) {
                            final JSONArray relations = new JSONArray();
                            for( final String name : (List<String>) ad.relationNames ) {
                                relations.put( name );
                            }
                            writer.key( "RLN" );
                            writer.value( relations );
                        }
                    }
                }

                writer.endObject(); // STNG
            }

            writer.endObject();

            return writer.toString();

        }
        catch( final JSONException e ) {
            Log.e( TAG, "json error during creating json string from applicationData", e );
        }

        // Reached only after a JSONException, so callers must handle a null string.
        return null;
    }

}
