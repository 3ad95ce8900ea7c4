/*
 * Two activity log levels, each with a lowercase key.
 */
package no.fenreza.findit.services.cassandra;

import java.io.Serializable;

public enum ActivityLogItemType implements Serializable {

	INFO("info"), WARNING("warning");

	private String key;

	private ActivityLogItemType(String key) {
		this.key = key;
	}

	public String getKey() {
		return key;
	}

	public static ActivityLogItemType getLevelFromKey(String key) {
		ActivityLogItemType[] levels = ActivityLogItemType.values();
		for (ActivityLogItemType level : levels) {
			if (level.getKey().equalsIgnoreCase(key)) {
				return level;
			}
		}
		// No case-insensitive match, including a null key, falls back to INFO.
		return INFO;
	}

}
