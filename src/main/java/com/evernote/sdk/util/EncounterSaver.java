/*
 * Gives eligible encounters a "met at" title and queues them for saving, optionally after a
 * reverse-geocode lookup. saveEncounterWithLocation passes a location to a ReverseGeocodeTask. Its
 * EncounterLocationListener fills in the place and then calls back into saveEncounter. Without a
 * location, saveEncounterWithLocation calls saveEncounter directly. saveEncounter flattens the
 * meeting attributes and enqueues a SaveEncounterTask, whose outcome reaches the EncounterListener
 * through EncounterSaveListener.
 */
package com.evernote.sdk.util;

import android.content.Context;
import android.location.Location;

import com.evernote.hello.R;
import com.evernote.hello.contact.Contact;
import com.evernote.sdk.attribute.AttributeList;
import com.evernote.sdk.executor.DataListener;
import com.evernote.sdk.executor.ReverseGeocodeTask;
import com.evernote.sdk.executor.SaveEncounterTask;
import com.evernote.sdk.executor.TaskExecutor;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Saves encounters, adding a "met at" summary where needed and, when a location
 * is given, the place details from reverse geocoding.
 */
public class EncounterSaver {
	
	private static final String TAG = EncounterSaver.class.getSimpleName();
	private Context context;
	
	final private SimpleDateFormat timeFormat;
	
	/**
	 * Package-private so that EncounterSaveListener can read it when a save finishes; null means
	 * outcomes are ignored.
	 */
	EncounterListener listener;
	
	public EncounterSaver(Context context, EncounterListener listener){
		this.context = context;
		this.listener = listener;
		// The pattern comes from a string resource and uses the default locale.
		timeFormat = new SimpleDateFormat(this.context.getString(R.string.time_format));
	}
	
        /**
         * Start saving a new pending encounter.
         * Advertise status events through listener
         */
	public final void saveEncounter(Contact encounterDetails, AttributeList meetingInfo, List resources, List activities) {
		
		// A title is only considered for encounters that are not the owner's own entry. It is also
		// skipped when the encounter comes from an event that already has a title.
		if ((!encounterDetails.isFromEventSet() || !encounterDetails.getFromEvent()
                        || (encounterDetails.getFromEvent() && !encounterDetails.hasTitle())) && !encounterDetails.getOwner()) {
			
			//add "met at" detail
			if (!encounterDetails.hasTitle()) {
				String name = encounterDetails.getDisplayAs();
				String place = encounterDetails.getPlace();
				// getCreated is treated as epoch milliseconds for the Date.
				String time = timeFormat.format(new Date(encounterDetails.getCreated()));
                                // Example: with a blank place the title is met_at_time(name,
                                // time); with place "Cafe" it is met_at_place_time(name, "Cafe",
                                // time).
                                String summary = StringUtils.isBlank(place)
                                        ? context.getString(R.string.met_at_time, name, time)
					: context.getString(R.string.met_at_place_time, name, place, time);				
				encounterDetails.setTitle(summary);
				// Encounters whose title was generated here are disabled.
				encounterDetails.setEnabled(false);
				
			}else{
				encounterDetails.setEnabled(encounterDetails.isEnabled());
			}
		}
		
		// A null meetingInfo is passed on to the task as a null attribute list.
		List info = null;
		if(meetingInfo != null){
			info = meetingInfo.getAllAttributes();
		}
                submitEncounter(encounterDetails, info, resources, activities);
	}
        
	public final void saveEncounterWithLocation(Contact encounterDetails, AttributeList meetingInfo, List resources, List activities,
			Location location)
	{
		if( location != null )
		{
			// Saving is deferred: nothing is queued until the geocode callback calls
			// saveEncounter, whatever the lookup's outcome.
			fetchLocation(location, new EncounterLocationListener(this, encounterDetails, meetingInfo, resources, activities));
		}else{
			saveEncounter(encounterDetails, meetingInfo, resources, activities);
                }
	}

        private static void fetchLocation(Location location, DataListener listener)
	{
            if (location != null) {
                ReverseGeocodeTask task = new ReverseGeocodeTask(location);
                task.addListener(listener);
                TaskExecutor.getInstance().execute(task);
            }
	}
	
        private void submitEncounter( Contact encounter, List meetingInfo, List resources, List activities)
	{   
            // Each call builds a new task with its own EncounterSaveListener and queues it under
            // the name "save_encounter".
            TaskExecutor.getInstance().enqueueByName(new SaveEncounterTask(encounter, meetingInfo, context.getString(R.string.mime_image),
        			resources, activities, new EncounterSaveListener(this)), "save_encounter");
	}
	
}
