/*
 * Carries one encounter's save arguments through a reverse-geocode lookup. EncounterSaver creates
 * one instance per lookup and holds the encounter, its meeting info, resources and activities. The
 * geocode task then calls one of the three DataListener callbacks. Each callback ends in
 * owner.saveEncounter with those stored arguments.
 */
package com.evernote.sdk.util;

import android.text.TextUtils;

import com.evernote.hello.contact.Contact;
import com.evernote.hello.location.Place;
import com.evernote.sdk.attribute.AttributeList;
import com.evernote.sdk.executor.DataListener;

import java.util.List;

/**
 * Applies the reverse-geocoded place to the encounter, then saves it.
 * The encounter is saved even when the lookup fails or is cancelled.
 */
final class EncounterLocationListener implements DataListener{
	
	final Contact encounter;
	final AttributeList meetingInfo;
	final List   	   resources;
	final List   	   activities;
	final EncounterSaver owner;
	
	EncounterLocationListener(
			EncounterSaver owner,
			Contact encounterDetails, AttributeList meetingInfo,
			List resources, List activities)
	{
		this.owner = owner;
		this.encounter = encounterDetails;
		this.meetingInfo = meetingInfo;
		this.resources = resources;
		this.activities = activities;
	}
	
	@Override
	public final void onFailure()
	{
		saveWithoutLocation();
	}

	@Override
        public final void onSuccess(Object data)
	{
            // The result is expected to be a Place; any other type fails this cast.
            applyLocation((Place)data);
	}
	
	@Override
	public final void onCancel()
	{
		saveAfterCancel();
	}
	
	private void applyLocation(Place place)
	{
		// City, state, country and address are overwritten from the lookup. The place name is kept
		// if one is already set.
		encounter.setCity(place.getCity());
		encounter.setState(place.getState());
		encounter.setCountry(place.getCountry());
		encounter.setAddress(place.getFormattedAddress());
		// The geocoded place name is used only when the encounter has no place of its own.
		if( TextUtils.isEmpty( encounter.getPlace() ) )
		{
			encounter.setPlace(place.getPlace());
		}
		save();
	}
	
	private void saveAfterCancel()
	{
		save();
	}
	
	private void saveWithoutLocation()
	{
		save();
	}
	
	private void save()
	{
		owner.saveEncounter(encounter, meetingInfo, resources, activities);
	}
	
}
