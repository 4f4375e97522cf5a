/*
 * Holds one person's profile as read from a single ContactSource, which is fixed at construction,
 * with names, headline, contact details, positions, phones, urls, photos and affiliations. Setters
 * replace fields freely, including swapping the default empty lists for other lists or for null.
 * getCurrentPosition derives a CurrentPosition from the first position marked current, and
 * ProfileTasks.mergeProfile reads these getters to build a MergedProfile. Equality and hashing
 * look only at lastName, so contacts from different sources with the same last name are equal.
 */
package com.evernote.hello.contact2;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Domain object for the profile picture and information
 *
 */
public final class SocialContact {
    private String id;
    private String firstName;
    private String lastName;
    private String displayName;
    private String headline;
    private String industry;
    private String email;
    private String location;
    private TwitterProfile twitterProfile;
    /**
     * The lists start empty, so getters return a usable list until a setter puts in another value.
     */
    private List<LinkedInPhone> phones = new ArrayList<>();
    private List<LinkedInPosition> positions = new ArrayList<>();
    private List<Url> urls = new ArrayList<>();
    /**
     * Boxed, and stays null until setNumConnections is called.
     */
    private Integer numConnections;
    private String summary;
    /**
     * Default photos have blank urls and are marked as default.
     */
    private ProfilePhoto photo = new ProfilePhoto();
    private ProfilePhoto backgroundPhoto = new ProfilePhoto();
    private Collection<Affiliation> affiliations = new ArrayList<>();

    /**
     * Final, so the source cannot change after construction; ProfileSourceComparator orders
     * contacts by it.
     */
    private final ContactSource source;
	private String jobTitle;

    public SocialContact(ContactSource source) {
        this.source = source;
    }

    public final ContactSource getSource() {
		return this.source;
	}

    public final String getFirstName() {
        return this.firstName;
    }

    public final String getLastName() {
        return this.lastName;
    }

    public final String getDisplayName() {
        return this.displayName;
    }

    public final String getHeadline() {
		return this.headline;
	}

	public final String getIndustry() {
		return this.industry;
	}

	public final String getEmail() {
		return this.email;
	}

	public final String getLocation() {
		return this.location;
	}

	public final TwitterProfile getTwitterProfile() {
		return this.twitterProfile;
	}

	public final void setId(String id) {
		this.id = id;
	}

	public final List<LinkedInPhone> getPhones() {
		return this.phones;
	}

	public final void setSummary(String summary) {
		this.summary = summary;
	}

	public final List<LinkedInPosition> getPositions() {
		return this.positions;
	}

	public final void setJobTitle(String jobTitle) {
		this.jobTitle = jobTitle;
	}

	public final Integer getNumConnections() {
		return this.numConnections;
	}

    /**
     * If profile domain object has any positions, then
     * an attempt is made to return the current position.
     *
     * @return the information about the current position, if it exists
     */
    public final CurrentPosition getCurrentPosition() {
    	// A null list from setPositions gives null here instead of throwing.
    	if (positions != null) {
    		for (LinkedInPosition pos : positions) {
    			// Stops at the first current position, so any later current positions are ignored.
    			if (pos.isCurrent()) {
    				CurrentPosition currentPosition = new CurrentPosition(this);
    				currentPosition.title = pos.getTitle();
    				SocialNetworkCompany company = pos.getCompany();
    				// Without a company, the result keeps company null, while the title is still
    				// copied.
    				if (company != null) {
    					currentPosition.company = company.getName();
    				}
    				return currentPosition;
    			}
    		}
    	}
    	// Having no current position, or no positions at all, gives null; mergeProfile checks for
    	// this.
    	return null;
    }

    public final String getId() {
    	return this.id;
    }

	public final void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public final void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public final void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public final void setHeadline(String headline) {
		this.headline = headline;
	}

	public final void setIndustry(String industry) {
		this.industry = industry;
	}

	public final void setEmail(String email) {
		this.email = email;
	}

	public final void setLocation(String location) {
		this.location = location;
	}

	public final void setTwitterProfile(TwitterProfile twitterProfile) {
		this.twitterProfile = twitterProfile;
	}

	/**
	 * Replaces the list itself, so null here makes getPhones return null, which mergeProfile
	 * tolerates.
	 */
	public final void setPhones(List<LinkedInPhone> phones) {
		this.phones = phones;
	}

	public final void setPositions(List<LinkedInPosition> positions) {
		this.positions = positions;
	}

	public final void setUrls(List<Url> urls) {
		this.urls = urls;
	}

	public final void setNumConnections(Integer numConnections) {
		this.numConnections = numConnections;
	}

	public final List<Url> getUrls() {
		return this.urls;
	}

	public final String getSummary() {
		return this.summary;
	}

	public final ProfilePhoto getPhoto() {
		return this.photo;
	}

	public final void setPhoto(ProfilePhoto photo) {
		this.photo = photo;
	}

	public final ProfilePhoto getBackgroundPhoto() {
		return this.backgroundPhoto;
	}
	
	public final void setBackgroundPhoto(ProfilePhoto backgroundPhoto) {
		this.backgroundPhoto = backgroundPhoto;
	}
	
	public final Collection<Affiliation> getAffiliations() {
		return this.affiliations;
	}

	public final void setAffiliations(Collection<Affiliation> affiliations) {
		this.affiliations = affiliations;
	}
	public final String getJobTitle() {
		return this.jobTitle;
	}
	/**
	 * Hashes lastName alone, which matches equals; a null lastName gives 31 * 1 + 0 = 31.
	 */
	@Override
    public final int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result
                + ((lastName == null) ? 0 : lastName.hashCode());
        return result;
    }
	@Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        SocialContact other = (SocialContact) obj;
        if (lastName == null) {
            if (other.lastName != null) {
                return false;
            }
        } else if (!lastName.equals(other.lastName)) {
            return false;
        }
        return true;
    }
}
