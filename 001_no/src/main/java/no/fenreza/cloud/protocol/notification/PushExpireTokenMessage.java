/*
 * Message naming one push token to expire.
 */
package no.fenreza.cloud.protocol.notification;

import no.fenreza.cloud.protocol.ProtocolMessage;

public class PushExpireTokenMessage extends ProtocolMessage {

    public String token;

}
