/*
 * Models a named affiliation with a numeric id and one of three types, and converts collections of
 * them to and from JSON arrays whose objects hold nid, name and a lowercase type. parseAll keeps
 * only the array objects that fromJson accepts, toJsonArray drops objects toJson cannot build, and
 * joinNames uses filterByType to pick one name per type.
 */
package com.evernote.hello.contact2;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class Affiliation {
	private long id;
	private String name;
	private AffiliationType type;

	
	private Affiliation(long id, String name, AffiliationType type) {
		this.id = id;
		this.name = name;
		this.type = type;
	}

	public final long getId() {
		return id;
	}

	public final String getName() {
		return name;
	}

	private AffiliationType getType() {
		return type;
	}

	/**
	 * Always returns a new list, and null input gives an empty one. Matches are sorted by
	 * descending id, so ids 3, 9, 5 become 9, 5, 3.
	 */
	public static Collection<Affiliation> filterByType(Collection<Affiliation> affiliations, AffiliationType type) {
		Collection<Affiliation> result = new ArrayList<>();
		if (affiliations != null) {
			for (Affiliation item: affiliations) {
				if (item.getType() == type) {
					result.add(item);
				}
			}
			if (result.size() > 1) {
				Collections.sort((List<Affiliation>) result, new AffiliationIdComparator());
			}
		}
		return result;
	}

	private JSONObject toJson() {
		JSONObject result = null;
		try {
			result = new JSONObject();
			result.put("nid", this.id);
			result.put("name", this.name);
			result.put("type", this.type.name().toLowerCase());
		} catch (JSONException e) {
			e.printStackTrace();
			result = null;
		}
		return result;
	}
	
	/**
	 * Gives null unless nid, name and type are all present and the type reads work, college or
	 * region in any letter case. Read errors, including a null json, are printed and also give
	 * null.
	 */
	private static Affiliation fromJson(JSONObject json) {
		Affiliation result = null;
		try {
			if (!json.isNull("nid") && !json.isNull("name") && !json.isNull("type")) {
				AffiliationType type = null;
				String typeName = json.getString("type");
				if (typeName.equalsIgnoreCase("work")) {
					type = AffiliationType.WORK;
				} else if (typeName.equalsIgnoreCase("college")) {
					type = AffiliationType.COLLEGE;
				} else if (typeName.equalsIgnoreCase("region")) {
					type = AffiliationType.REGION;
				} else {
					return result;
				}
				long id = json.getLong("nid");
				String name = json.getString("name");
				result = new Affiliation(id, name, type);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Entries that are not objects, or that fromJson rejects, are skipped, and the order of the
	 * rest is kept.
	 */
	public static Collection<Affiliation> parseAll(JSONArray json) {
		Collection<Affiliation> result = new ArrayList<>();
		if (json != null && json.length() > 0) {
			int len = json.length();
			for (int i = 0; i < len; i++) {
				try {
					JSONObject node = json.getJSONObject(i);
					Affiliation item = Affiliation.fromJson(node);
					if (item != null) {
						result.add(item);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return result;
	}
	public static JSONArray toJsonArray(Collection<Affiliation> affiliations) {
		JSONArray result = new JSONArray();
		if (affiliations != null) {
			for (Affiliation item: affiliations) {
				JSONObject object = item.toJson();
				if (object != null) {
					result.put(object);
				}
			}
		}
		return result;
	}
	
	/**
	 * Walks the types in enum order and takes the first name of each, which is the highest-id one.
	 * With WORK ids 2 and 5 plus one REGION, this gives the id-5 name, then the region name,
	 * joined by a comma and a space.
	 */
	public static String joinNames(Collection<Affiliation> affiliations) {
		if (affiliations == null || affiliations.isEmpty()) {
			return "";
		}
		StringBuilder builder = null;

		for (AffiliationType type: AffiliationType.values()) {
			Collection<Affiliation> subItems = Affiliation.filterByType(affiliations, type);
			if (!subItems.isEmpty()) {
				if (builder == null) {
					builder = new StringBuilder(subItems.iterator().next().getName());
				} else {
					builder.append(", " + subItems.iterator().next().getName());
				}
			}
		}
		return builder == null ? "" : builder.toString();
	}
}
