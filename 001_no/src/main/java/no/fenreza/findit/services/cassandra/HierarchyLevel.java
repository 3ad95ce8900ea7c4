/*
 * Levels of a hierarchy, each with a lowercase key. getLevelFromKey matches keys
 * case-insensitively and returns UNKNOWN for any unmatched or null key.
 */
package no.fenreza.findit.services.cassandra;

import java.io.Serializable;

public enum HierarchyLevel implements Serializable {
	CUSTOMER("customer"), PROVIDER("provider"), OWNER("owner"), UNKNOWN("unknown");

	private String key;

	HierarchyLevel(String key) {
		this.key = key;
	}

	public String getKey() {
		return this.key;
	}

	public static HierarchyLevel getLevelFromKey(String key) {
		HierarchyLevel[] c = HierarchyLevel.values();
		for (HierarchyLevel level : c) {
			if (level.getKey().equalsIgnoreCase(key)) {
				return level;
			}
		}
		return UNKNOWN;
	}

}
