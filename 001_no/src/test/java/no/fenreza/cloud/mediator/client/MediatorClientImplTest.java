/*
 * Checks that MediatorClientImpl.send fails with MessageNotSentException, within a 10 second
 * timeout, when the only instance of the target service has not taken its shards yet.
 */
package no.fenreza.cloud.mediator.client;

import java.util.HashMap;

import no.fenreza.cloud.mediator.api.Envelope;
import no.fenreza.cloud.mediator.exceptions.MessageNotSentException;
import no.fenreza.cloud.mediator.impl.StaticRegistry;
import no.fenreza.lib.data.DataGroupNode;
import no.fenreza.lib.data.DataValueNode;

import org.junit.Test;

public class MediatorClientImplTest {

    /** A receiver instance that has not taken its shards yet. */
    @Test(timeout = 10000, expected = MessageNotSentException.class)
    public void broadcastToAnInstanceWithoutShardsFailsInsteadOfHanging() throws Exception {
        // Builds a StaticRegistry tree of services, then svc, then instance i1, naming the test
        // connection class and the multicast distribution policy; no shard entries are given.
        DataGroupNode instance = new DataGroupNode("i");
        instance.addNode(new DataValueNode("name", "svc"));
        instance.addNode(new DataValueNode("instance", "i1"));
        instance.addNode(new DataValueNode("mediator.mediatorConnection.className", "no.fenreza.cloud.mediator.test.TestMediatorConnection"));
        instance.addNode(new DataValueNode("mediator.distributionPolicy.className", "no.fenreza.cloud.mediator.policies.MulticastDistributionPolicy"));
        DataGroupNode service = new DataGroupNode("svc");
        service.addNode(instance);
        DataGroupNode services = new DataGroupNode("services");
        services.addNode(service);

        MediatorClientImpl client = new MediatorClientImpl("sender");
        client.setServiceRegistry(new StaticRegistry(services));
        // Sending to svc with key 1 must throw rather than wait for shards; the timeout turns a
        // hang into a failed test.
        client.send("svc", 1L, new Envelope((Object) new HashMap<String, String>()));
    }
}
