/*
 * Lists the address-lookup choices a customer can have, each carrying a fixed message key string
 * returned by getMessageKey.
 */
package no.fenreza.findit.domain;

import java.io.Serializable;

public enum CustomerAddressLookupSetting implements Serializable {
	DISABLED("address_lookup.disabled"),
	OSM("address_lookup.osm"),
	GOOGLE("address_lookup.google");

	private String messageKey;

	CustomerAddressLookupSetting(String key) {
		this.messageKey = key;
	}

	public String getMessageKey() {
		return this.messageKey;
	}
}
