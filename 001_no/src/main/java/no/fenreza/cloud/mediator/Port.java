package no.fenreza.cloud.mediator;

import no.fenreza.cloud.mediator.api.Envelope;
import no.fenreza.cloud.mediator.exceptions.MessageNotSentException;
import no.fenreza.cloud.mediatorprotocol.MediatorMessage;

/**
 *
 * Logical send-port. Here the name reflects the purpose of the message, while the service configuration decides the actual
 * destination service.
 *
 */
public class Port {
    private final String portName;
    private final ServiceComponent mediator;

    public Port(String portName, ServiceComponent mediator) {
        this.portName = portName;
        this.mediator = mediator;
    }

    /**
     * The port name is resolved to a destination service only at send time, in
     * ServiceComponent.send. The message's sharding key becomes the partition key.
     */
    public void send(MediatorMessage message) throws MessageNotSentException {
        mediator.send(portName, message.getShardingKey(), new Envelope(message));
    }

    /**
     * Same as send(message), but also attaches the given trace id to the envelope.
     */
    @Deprecated
    public void send(MediatorMessage message, String traceId) throws MessageNotSentException {
        mediator.send(portName, message.getShardingKey(), new Envelope(message).traceId(traceId));
    }


}
