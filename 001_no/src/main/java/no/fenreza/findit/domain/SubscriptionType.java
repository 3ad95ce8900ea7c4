/*
 * Lists two subscription transports, each holding a lowercase code that toString returns.
 * fromString compares that code ignoring case, so "HTTP" and "Http" both give HTTP. Any other
 * value, including null, ends the loop without a match and throws IllegalArgumentException.
 */
package no.fenreza.findit.domain;

public enum SubscriptionType {

	HTTP("http"), WS("ws");
	
	private String subscriptionType;
	
	SubscriptionType(String type) {
		this.subscriptionType = type;
	}

	public String getSubscriptionType() {
		return subscriptionType;
	}

	@Override
	public String toString()
	{
		return subscriptionType;
	}
	
	public static SubscriptionType fromString(String type) {
		for (SubscriptionType value : SubscriptionType.values()) {
			if (value.subscriptionType.equalsIgnoreCase(type)) return value;
		}
		
		throw new IllegalArgumentException("No enum const class no.fenreza.findit.sls.SubscriptionType(" + type + ")");
	}
}
