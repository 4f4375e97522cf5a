package com.evernote.hello.contact2;

import android.util.Pair;

import com.evernote.hello.PeopleApp;
import com.evernote.hello.ui.social.profilescreen.SocialProfileData;
import com.evernote.sdk.util.StringUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CompletionService;
import java.util.concurrent.ExecutorCompletionService;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class ProfileTasks {

	private static final String TAG = ProfileTasks.class.getSimpleName();

	static final ExecutorService executor = Executors.newSingleThreadExecutor();

	/**
	 * Submits an asynchronous task to look up the profile on the given source,
	 * if the source is enabled, supports lookup and has no load pending.
	 * 
	 * @return the future of the task, or null if none was submitted
	 */
	public static Future<?> submitSourceLoad(ContactSource source, SocialProfileData profileData) {
		// The flag is read before submission and tells the task whether any cached lookup existed.
		if (source.isEnabled() && source.getCapabilities().supportsLookup() && !source.isLoadPending(-1)) {
			boolean noCachedLookup = source.getLookup(-1) == null;
			return PeopleApp.getExecutor().submit(new ContactLookupTask(profileData, source, noCachedLookup));
		} else {
			return null;
		}
	}

	/**
	 * Submits a task per source that looks up the given contacts.
	 *  
	 * @return the completion service and the submitted futures
	 */
    public static Pair<CompletionService<ProfileResult>,Collection<Future<ProfileResult>>> submitAllSources(Collection<String> contacts) {
		// Futures from the completion service arrive in finishing order, so callers can use each
		// source's result as soon as it is ready.
		CompletionService<ProfileResult> completionService = new ExecutorCompletionService<ProfileResult>(PeopleApp.getExecutor());
		Collection<Future<ProfileResult>> futures = new ArrayList<>();
		for (ContactSource source : ContactSource.values()) {
			if (!source.isEnabled()) {
				continue;
			}
			/*
			 * Skip the source if it doesn't support lookup or its load is still pending
			 */
			if (source.getCapabilities().supportsLookup() && !source.isLoadPending(-1)) {
				Future<ProfileResult> future = completionService.submit(new ContactCollectionTask(contacts, source));
				futures.add(future);
			}
		}
		// The futures show callers how many results to take from the service.
		return new Pair<>(completionService, futures);
	}
	
	/**
     * Submits tasks to look up the profile on all available sources.
     * The client can iterate over the returned futures.
     * 
     * @return the completion service and the submitted futures
     */
    public static Pair<CompletionService<ProfileResult>, Collection<Future<ProfileResult>>> submitSourcesFor(SocialProfileData profile, long cutoff) {
        CompletionService<ProfileResult> completionService = new ExecutorCompletionService<ProfileResult>(PeopleApp.getExecutor());
        Collection<Future<ProfileResult>> futures = new ArrayList<>();
        for (ContactSource source: ContactSource.values()) {
            if (!source.isEnabled()) {
                continue;
            }
            /*
             * Skip the source if it doesn't support lookup, already has a lookup
             * that isn't stale for the cutoff, or its load is still pending
             */
            if (source.getCapabilities().supportsLookup() && (source.getLookup(cutoff) == null || source.isLookupStale(cutoff)) && !source.isLoadPending(cutoff)) {
                // True when the task runs because no lookup exists, false when it replaces a stale
                // one.
                boolean noCachedLookup = source.getLookup(cutoff) == null;
                Future<ProfileResult> future = completionService.submit(new ContactLookupTask(profile, source, noCachedLookup));
                futures.add(future);
            }
        }
        return new Pair<>(completionService, futures);
    }

	/**
	 * Returns null for null or empty input. Contacts are merged in ProfileSourceComparator order,
	 * so each fill-once field comes from the earliest source that has a value.
	 */
	public static MergedProfile mergeProfiles(Collection<SocialContact> scontacts) {
		MergedProfile result = null;
		if (scontacts != null && !scontacts.isEmpty()) {
			result = new MergedProfile();
			if (scontacts.size() > 1) {
				List<SocialContact> scontactList = new ArrayList<>(scontacts);
				Collections.sort(scontactList, new ProfileSourceComparator());
				for (SocialContact item: scontactList) {
					mergeProfile(result, item);
				}
			} else {
				mergeProfile(result, scontacts.iterator().next());
			}
		}
		return result;
	}

	private static void mergeProfile(MergedProfile result, SocialContact item) {
		
		// One address per contact, even when the email is null.
		result.addAddress(new Pair<>(item.getSource(), item.getEmail()));

		// Set only from the first contact processed while both are blank: id holds the first name
		// and name the last name, which every source keeps in headline.
		if (StringUtils.isBlank(result.getId()) && StringUtils.isBlank(result.getName())) {
			result.setId(item.getFirstName());
			result.setName(item.getHeadline());
		}
	
		ProfilePhoto photo = item.getPhoto();
		// The first contact with a photo url wins. An address-book display photo counts only if
		// loadable, and its background photo is taken with it even when blank.
		if (!photo.isUrlBlank() && result.getPhoto().isUrlBlank()) {
			if (photo.getPictureType() != PictureType.ADDRESSBOOK_DISPLAYPHOTO || photo.isPictureLoadable()) {
				result.setPhoto(photo);
				result.setBackgroundPhoto(item.getBackgroundPhoto());
			}
		}

		// A position fills primary and secondary only while both are blank, so they come from the
		// same source. A position without a company leaves primary null.
		if ((result.getPrimary() == null || StringUtils.isBlank(result.getPrimary().second)) &&
			(result.getSecondary() == null || StringUtils.isBlank(result.getSecondary().second))) 
		{
			CurrentPosition position = item.getCurrentPosition();
			if (position != null) {
				result.setSecondary(item.getSource(), position.title);
				result.setPrimary(item.getSource(), position.company);
			}
		}

		Collection<Affiliation> affiliations = item.getAffiliations();
		if ((result.getPrimary() == null || StringUtils.isBlank(result.getPrimary().second)) &&
			(result.getSecondary() == null || StringUtils.isBlank(result.getSecondary().second))) 
		{
			// Falls back to the highest-id work affiliation when the position step left both
			// blank.
			if (!Affiliation.filterByType(affiliations, AffiliationType.WORK).isEmpty()) {
				Affiliation workAffiliation = Affiliation.filterByType(affiliations, AffiliationType.WORK).iterator().next();
				result.setPrimary(item.getSource(), workAffiliation.getName());
			}
		}
	
		// The title comes from the job title, otherwise from the highest-id college affiliation.
		if (StringUtils.isBlank(result.getTitle())) {
			result.setTitle(item.getJobTitle());
		}
		if (StringUtils.isBlank(result.getTitle())) {
			if (!Affiliation.filterByType(affiliations, AffiliationType.COLLEGE).isEmpty()) {
				Affiliation collegeAffiliation = Affiliation.filterByType(affiliations, AffiliationType.COLLEGE).iterator().next();
				result.setTitle(collegeAffiliation.getName());
			}
		}

		// The location comes from the summary, otherwise from the highest-id region affiliation.
		if (StringUtils.isBlank(result.getLocation())) {
			result.setLocation(item.getSummary());
		}
		if (StringUtils.isBlank(result.getLocation())) {
			if (!Affiliation.filterByType(affiliations, AffiliationType.REGION).isEmpty()) {
				Affiliation regionAffiliation = Affiliation.filterByType(affiliations, AffiliationType.REGION).iterator().next();
				result.setLocation(regionAffiliation.getName());
			}
		}

		if (StringUtils.isBlank(result.getHeadline()) && item.getTwitterProfile() != null) {
			result.setHeadline(item.getTwitterProfile().getAccountName());
		}
	
		// Phones and urls accumulate from every contact rather than filling once.
		List<LinkedInPhone> phones = item.getPhones();
		if (phones != null && !phones.isEmpty()) {
			for (LinkedInPhone phone: phones) {
				result.addPhone(phone);
			}
		}

		List<Url> urls = item.getUrls();
		if (urls != null && !urls.isEmpty()) {
			for (Url url: urls) {
				result.addUrl(url);
			}
		}
	}
	

}
