/*
 * Lists friend-data permission scopes; authorize requests friends_work_history, friends_location
 * and friends_education_history by name(), and toString also returns the bare constant name.
 */
package com.evernote.hello.facebook;

enum FriendPermission {
	friends_about_me,

	friends_activities,

	friends_birthday,

	friends_checkins,

	friends_education_history,

	friends_events,

	friends_groups,
	
	friends_hometown,
	
	friends_interests,
	
	friends_likes,
	
	friends_location,
	
	friends_notes,
	
	friends_online_presence,
	
	friends_photos,
	
	friends_photo_video_tags,
	
	friends_relationships,
	
	friends_relationship_details,
	
	friends_religion_politics,
	
	friends_status,
	
	friends_videos,
	
	friends_website,
	
	friends_work_history;

	@Override
    public final String toString() {
        return name();
    }

}
