/*
 * Stands in for a network connection by handing outgoing bytes directly to the TestMediator
 * registered at the given shard index for the service named at init.
 */
package no.fenreza.cloud.mediator.test;

import java.util.List;

import no.fenreza.cloud.mediator.api.ServiceInfo;
import no.fenreza.cloud.mediator.client.MediatorConnectionImpl;
import no.fenreza.cloud.mediator.exceptions.MessageNotHandledException;
import no.fenreza.cloud.mediator.exceptions.MessageNotSentException;

public class TestMediatorConnection extends MediatorConnectionImpl {

    private String service;

    @Override
    public void initConnection(ServiceInfo s) {
        // Only the service name is kept, and send looks up the mediators on every call, so
        // mediators started after init are still reached.
        this.service=s.getServiceName();
    }

    @Override
    public void closeConnection() {
    }

    @Override
    public void send(byte[] data, int shard) {
        // The shard number is an index into registration order. The call throws if no mediator was
        // ever registered for the service or if the index is past the end.
        List<TestMediator> shards=TestMediator.getMediators(service);
        try {
            shards.get(shard).handleMessage(data);
        } catch (MessageNotHandledException e) {
            // Wrapped as unchecked because this send signature declares no checked exception.
            throw new RuntimeException(e);
        }
    }

    @Override
    public void send(byte[] data, String shardName) throws MessageNotSentException {
    }
}
