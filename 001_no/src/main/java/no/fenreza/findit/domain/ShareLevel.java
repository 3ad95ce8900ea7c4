/*
 * Sharing levels, each tied to a message key; fromMessageKey finds the constant whose key ends
 * with the given text.
 */
package no.fenreza.findit.domain;

import java.io.Serializable;

public enum ShareLevel implements Serializable {

	DEFAULT("sharelevel.default"),
	PUBLIC("sharelevel.public"),
	PRIVATE("sharelevel.private");
	
	private String shareLevel;
	
	private ShareLevel(String shareLevel) {
		this.shareLevel = shareLevel;
	}
	
	public String getShareLevel() {
		return shareLevel;
	}
	
	/**
	 * Suffix match: "public" and "sharelevel.public" both give PUBLIC, and text matching none
	 * gives null.
	 */
	public static ShareLevel fromMessageKey(String s) {
		for (ShareLevel bla : values()) {
			if (bla.getShareLevel().endsWith(s)) {
				return bla;
			}
		}
		return null;
	}

}
