/*
 * Delivery states of a subscription, each with a message key; SubscriptionImpl stores the constant
 * name rather than this key and reads an unset status as READY.
 */
package no.fenreza.findit.domain;

import java.io.Serializable;

public enum SubscriptionCommunicationStatus implements Serializable {
    READY("ready"),
    FAILURE_ON_DELIVERY("failureOnDelivery"),
    UNABLE_TO_REACH_DELIVERY_ENDPOINT("unableToReachDeliveryEndpoint"),
    TIMEOUT("timeout");

    private String messageKey;

    SubscriptionCommunicationStatus(String messageKey) {
	this.messageKey = messageKey;
    }

    public String getMessageKey() {
	return messageKey;
    }
}
