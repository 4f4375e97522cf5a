package com.evernote.hello.contact;

import android.database.DatabaseUtils;

/**
 * SQL for encounter lists and their pictures. Every query keeps only notes with deleted NULL and
 * status other than 1, 2 or 3; the two list queries also drop is_owner=1 rows. encounterProfileSql
 * binds three values in order: an exclusive lower created bound, an exclusive upper created bound,
 * and a group_id to leave out. groupAvatarSql binds a group_id and then a created ceiling. The two
 * per-encounter queries each bind one encounter _id. When an encounter's note has no avatars of
 * its own, has_profile_pictures falls back to the avatar count of the newest note in the same
 * group created at or before it, and to 0 when there is none.
 */
public final class EncounterQueries {

    // Loads one profile per encounter, but delegates to a sub-query for
    // grouping and avatars
    public static final String encounterProfileSql = "SELECT " + "encounters._id, "
            + "encounters.display_as, " + "encounters.given_name, "
            + "encounters.family_name, "
            + "encounters.phonetic_given_name, " + "encounters.phonetic_family_name, "
            + "encounters.contact_title, " + "encounters.contact_org, " + "encounters.contact_url, "
            + "notes.created, "
            + " ifnull( CASE " + " WHEN COUNT(avatars._id)>0 THEN COUNT(avatars._id) " + "ELSE ( "
            + "SELECT COUNT(resources._id) " + "FROM encounters AS enc "
            + "INNER JOIN notes AS n ON n._id=enc.note_id " + "LEFT JOIN resources ON resources.note_id=enc.note_id AND " + avatarFilter("resources") + " " // Count from the latest note with an avatar in the group
            + "WHERE enc.group_id=encounters.group_id " + "AND n.created<=notes.created "
            + "AND n.deleted IS NULL AND n.status <> 2 AND n.status <> 3 AND n.status <> 1 "
            + "GROUP BY enc._id HAVING COUNT(resources._id)>0 " // Only the latest with avatar, inherited from the group
            + "ORDER BY n.created DESC LIMIT 1" + ") " + "END, 0) AS has_profile_pictures "
            + "FROM encounters " + "INNER JOIN notes ON notes._id=encounters.note_id "
            + "LEFT JOIN resources AS avatars ON avatars.note_id=notes._id AND "
            + avatarFilter("avatars") + " "
            + "WHERE " + "notes.created>? "
            + "AND notes.created<? "
            + "AND (encounters.is_owner<>1 AND notes.deleted IS NULL AND notes.status<>3 AND notes.status<>1 AND notes.status<>2) "
            + "AND group_id<>? " + "GROUP BY encounters.note_id ORDER BY notes.created ASC";

    // Loads one summary per encounter note, with counts of attachments,
    // business cards and profile pictures
    public static final String encounterSummarySql = "SELECT "
            + "encounters._id,"// 0
            + "encounters.note_id,"// 1
            + "encounters.display_as,"// 2
            + "encounters.given_name,"// 3
            + "encounters.family_name,"// 4
            + "encounters.note," // 5
            + "encounters.place," // 6
            + "encounters.address,"// 7
            + "encounters.is_from_event,"// 8
            + "encounters.phonetic_given_name, "// 9
            + "encounters.phonetic_family_name, "// 10
            + "encounters.contact_title, "// 11
            + "encounters.contact_org, "// 12
            + "encounters.contact_url, "// 13
            + "encounters.group_id, " // 14
            + "notes.city,"// 15
            + "notes.country,"// 16
            + "notes.created," // 17
            + "notes.latitude," // 18
            + "notes.longitude," // 19
            + "COUNT(DISTINCT attachments._id) AS has_attachments,"// 20
            + "COUNT(DISTINCT business_cards._id) AS has_business_cards,"// 21
            // Consider profile pictures inherited if no pictures are set for
            // this individual encounter. We need to get the group pictures from
            // the latest note to include in this event
            + " ifnull( CASE " + " WHEN COUNT(DISTINCT avatars._id)>0 THEN COUNT(DISTINCT avatars._id) " + "ELSE ( "
            + "SELECT COUNT(resources._id) " + "FROM encounters AS enc "
            + "INNER JOIN notes AS n ON n._id=enc.note_id " + "LEFT JOIN resources ON resources.note_id=enc.note_id AND " + avatarFilter("resources") + " " // Count from the latest note with an avatar in the group
            + "WHERE enc.group_id=encounters.group_id " + "AND n.created<=notes.created "
            + "AND n.deleted IS NULL AND n.status <> 2 AND n.status <> 3 AND n.status <> 1 "
            + "GROUP BY enc._id HAVING COUNT(resources._id)>0 " // Only the latest with avatar, inherited from the group
            + "ORDER BY n.created DESC LIMIT 1" + ") " + "END, 0) AS has_profile_pictures "
            + "FROM encounters " + "INNER JOIN notes ON notes._id=encounters.note_id "
            + "LEFT JOIN resources AS avatars ON avatars.note_id=encounters.note_id AND "
            + avatarFilter("avatars") + " "
            + "LEFT JOIN resources AS business_cards ON business_cards.note_id=encounters.note_id AND "
            + businessCardFilter("business_cards") + " "
            + "LEFT JOIN resources AS attachments ON attachments.note_id=encounters.note_id AND "
            + attachmentFilter("attachments") + " "
            + "WHERE "
            + "(encounters.is_owner<>1 AND notes.deleted IS NULL AND notes.status<>3 AND notes.status<>1 AND notes.status<>2) "
            + "GROUP BY encounters.note_id ORDER BY created DESC";

    // Gets the latest avatars for this group
    public static final String groupAvatarSql = "SELECT resources._id FROM resources "
            + "WHERE resources.note_id IN ( "
            + "SELECT notes._id FROM notes "
            + "INNER JOIN encounters ON encounters.note_id = notes._id AND encounters.group_id = ? " // Make sure the note is an encounter in this group
            + "INNER JOIN resources ON resources.note_id=notes._id AND "
            + avatarFilter("resources") + " " // Make sure the note has avatars
            + "WHERE (encounters.is_owner<>1 AND notes.deleted IS NULL AND notes.status<>3 AND notes.status<>1 AND notes.status<>2) " // Make sure the note is not deleted
            + "AND created<=? " + "ORDER BY created DESC LIMIT 1) "
            + "AND " + avatarFilter("resources") + " "
            + "ORDER BY resources.timestamp ASC";

    // Gets the avatars of this encounter
    public static final String encounterAvatarSql = "SELECT resources._id FROM resources "
            + "INNER JOIN notes ON notes._id=resources.note_id "
            + "INNER JOIN encounters ON encounters.note_id=notes._id "
            + "WHERE (notes.deleted IS NULL AND notes.status<>3 AND notes.status<>1 AND notes.status<>2) " // Make sure the notes are not deleted
            + "AND "
            + avatarFilter("resources")
            + " "
            + "AND encounters._id=? " // Match the encounter within this note
                                      // with the given encounter's id
            + "ORDER BY resources.timestamp ASC";

    // Gets the business cards of this encounter
    public static final String encounterBusinessCardSql = "SELECT resources._id FROM resources "
            + "INNER JOIN notes ON notes._id=resources.note_id "
            + "INNER JOIN encounters ON encounters.note_id=notes._id "
            + "WHERE (notes.deleted IS NULL AND notes.status<>3 AND notes.status<>1 AND notes.status<>2) " // Make sure the notes are not deleted
            + "AND "
            + businessCardFilter("resources")
            + " "
            + "AND encounters._id=? " // Match the encounter within this note
                                      // with the given encounter's id
            + "ORDER BY resources.timestamp ASC";

    // Matches resources of the given table whose file name marks them as avatars
    private static String avatarFilter(String table) {
        // The table name is spliced in unquoted, so callers pass a plain alias such as avatars.
        // This lets one helper serve joins under different aliases.
        String column = String.format("%s.filename", table);
        // The pattern is quoted as a SQL literal. SQLite's LIKE ignores ASCII case, so avatar1.jpg
        // and Avatar_2.png both match.
        return "(" + column + " IS NOT NULL AND " + column + " LIKE " + DatabaseUtils.sqlEscapeString("avatar%") + ")";
    }

    // Matches resources of the given table whose file name marks them as business card images
    private static String businessCardFilter(String table) {
        String column = String.format("%s.filename", table);
        // In LIKE, each '_' matches any single character, so those positions accept any separator.
        return "(" + column + " IS NOT NULL AND " + column + " LIKE " + DatabaseUtils.sqlEscapeString("business_card_image%")
                + ")";
    }

    // Matches resources of the given table that are neither avatars nor business card images
    private static String attachmentFilter(String table) {
        String column = String.format("%s.filename", table);
        // This is the complement of the two filters above, with a NULL filename counting as an
        // attachment. Since avatar% and business_card_image% cannot both match, every resource
        // falls into exactly one of the three categories.
        return "(" + column + " IS NULL OR (" + column + " NOT LIKE " + DatabaseUtils.sqlEscapeString("avatar%") + " AND " + column
                + " NOT LIKE " + DatabaseUtils.sqlEscapeString("business_card_image%") + "))";
    }
}
