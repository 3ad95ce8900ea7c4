/*
 * Holds a command outcome: a Long command reference, a success flag, an error code and a resource
 * id.
 */
package no.fenreza.cloud.protocol.web;

import no.fenreza.cloud.protocol.ProtocolMessage;

public class CommandResponseMessage extends ProtocolMessage {

	public Long deviceCommand;
	public boolean success;
	public String errorCode;
	public String resourceId;
}
