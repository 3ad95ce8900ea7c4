/*
 * Reports a notification result: the recipients as domain objects, a success flag and an error
 * description string.
 */
package no.fenreza.cloud.protocol.web;

import java.util.List;

import no.fenreza.cloud.protocol.MinimalDomainObject;
import no.fenreza.cloud.protocol.ProtocolMessage;

public class NotificationResponseMessage extends ProtocolMessage {

	public List<MinimalDomainObject> recipients;
	public boolean success;
	public String errorDescription;
}
