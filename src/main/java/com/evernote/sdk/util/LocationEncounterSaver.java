/*
 * Collects encounters into one BatchSaveTask and submits the whole batch later. saveEncounter
 * fills in a "met at" title where needed and adds the encounter to the batch. saveWithLocation
 * then either reverse-geocodes the stored location first, passing the result to a CallbackAdapter,
 * or calls saveNow directly. saveNow enqueues the batch under "save_encounters". Batch status
 * reaches the StatusListener through LocationEncounterListener.
 */
package com.evernote.sdk.util;

import android.content.Context;
import android.location.Location;

import com.evernote.hello.R;
import com.evernote.hello.contact.Contact;
import com.evernote.sdk.attribute.AttributeList;
import com.evernote.sdk.executor.BatchSaveTask;
import com.evernote.sdk.executor.DataListener;
import com.evernote.sdk.executor.ReverseGeocodeTask;
import com.evernote.sdk.executor.TaskExecutor;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class LocationEncounterSaver {
	
	private static final String TAG = LocationEncounterSaver.class.getSimpleName();
	private Context context;
	
	final private SimpleDateFormat timeFormat;
	
	StatusListener listener;
	BatchSaveTask saver;

	private final Location location;
	
	public LocationEncounterSaver(Context context, StatusListener listener, Location location){
		this.context = context;
		this.listener = listener;
		this.location = location;
		// The pattern is formatted with Locale.US, unlike EncounterSaver, which uses the default
		// locale.
		timeFormat = new SimpleDateFormat(this.context.getString(R.string.time_format), Locale.US);
		// Each saver builds its batch once here, so every saveNow enqueues this same task object.
		saver = new BatchSaveTask(new LocationEncounterListener(this));
	}
	
	public final void saveEncounter(Contact encounter, AttributeList details, List images, List uids) {
		
		// Unlike EncounterSaver, an encounter that comes from an event is never given a generated
		// title here, even when it has no title.
		if( (!encounter.isFromEventSet() || 
				!encounter.getFromEvent()) && !encounter.getOwner() )
		{
			if( !encounter.hasTitle() )
			{
				String personName = encounter.getDisplayAs();
				String placeName  = encounter.getPlace();
				String time = timeFormat.format(new Date(encounter.getCreated()));
				String title = StringUtils.isBlank(placeName) ?
					context.getString(R.string.met_at_time, personName, time) :
					context.getString(R.string.met_at_place_time, personName, placeName, time);
				encounter.setTitle(title);
                encounter.setEnabled(false);

            } else {
                encounter.setEnabled(encounter.isEnabled());
            }
        }
		
		List attributes = details != null ? details.getAllAttributes() : null;
                
		// This only adds the encounter to the batch; nothing is written until saveNow runs.
		saver.addEncounter(encounter, attributes, context.getString(R.string.mime_image), images, uids);
	}
	
        public final void saveWithLocation(){
            if( location != null ){
                // The location is fixed at construction, so this choice is the same for every call
                // on one saver.
                fetchLocation(location, new CallbackAdapter(this));
            } else {
                saveNow();
            }
        }
	
        final void saveNow() {
            TaskExecutor.getInstance().enqueueByName(
                        saver, "save_encounters");
	}
	
        private static void fetchLocation(final Location location, final DataListener listener){
		if(location != null){
			ReverseGeocodeTask task = new ReverseGeocodeTask(location);
			task.addListener(listener);
			TaskExecutor.getInstance().execute(task);
		}
	}
	
}
