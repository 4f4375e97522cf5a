/*
 * Names permission scopes as enum constants; toString returns name(), so string concatenation
 * yields the exact scope text.
 */
package com.evernote.hello.facebook;

enum FacebookPermission {
	ads_management,

	create_event,

	create_note,

	email,

	export_stream,

	manage_friendlists,

	manage_groups,

	manage_pages,

	offline_access,

	publish_actions,

	photo_upload,

	publish_checkins,

	publish_stream,

	read_friendlists,

	read_insights,

	read_mailbox,

	read_requests,

	read_stream,

	rsvp_event,

	share_item,

	status_update,

	sms,

	video_upload,

	xmpp_login;

	@Override
    public final String toString() {
        return name();
    }

}
