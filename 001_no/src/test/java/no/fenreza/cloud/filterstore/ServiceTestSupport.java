package no.fenreza.cloud.filterstore;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import no.fenreza.cloud.mediator.ServiceComponent;
import no.fenreza.cloud.mediator.api.Envelope;
import no.fenreza.cloud.mediator.api.ServiceStates;
import no.fenreza.cloud.mediator.cfg.ServiceConfig;
import no.fenreza.cloud.mediator.policies.StatelessDistributionPolicy;
import no.fenreza.cloud.mediatorprotocol.MediatorMessage;
import no.fenreza.cloud.protocol.ProtocolMessage;
import no.fenreza.findit.cfg.HibernateUtil;
import no.fenreza.findit.common.FenrezaCommonLoader;
import no.fenreza.findit.dao.DAOFactory;

/**
 * Runs the filterstore service once per JVM, as FilterStoreServer.main starts it, and beside it a
 * receiving service named RECEIVER, which the port.* entries of the test service.properties name.
 * The receiver collects what the service sends on its ports, and sends test messages to the
 * service through the project's mediator, so replies come back to it. Namespace (deployment,
 * etcd.root, api.port) comes from service.properties and $CONFIGDIR, for both services alike.
 */
public final class ServiceTestSupport {

    /** The service that the ports of the test service.properties point at. */
    public static final String RECEIVER = "testreceiver";

    private static final List<Envelope> received = new ArrayList<>();
    private static Receiver receiver;

    private ServiceTestSupport() {
    }

    /** The receiving service: one shard, no service API; keeps every envelope it gets. */
    private static class Receiver extends ServiceComponent {
        Receiver() {
            super(RECEIVER);
        }

        @Override
        public boolean onMediatorReady() {
            return true;
        }

        @Override
        public void onMediatorHalted() {
        }

        @Override
        public void onMessage(Envelope envelope) {
            synchronized (received) {
                received.add(envelope);
                received.notifyAll();
            }
        }
    }

    /**
     * Starts the service and the receiver unless they run, and waits until both are active.
     */
    public static synchronized FilterStoreService service() throws Exception {
        if (FilterStoreServer.getService() == null) {
            FilterStoreServer.main(new String[0]);
        }
        FilterStoreService service = FilterStoreServer.getService();
        if (receiver == null) {
            Properties p = service.getResourceFinder().getProperties(ServiceComponent.SERVICE_PROPERTIES);
            p.setProperty("name", RECEIVER);
            p.setProperty("shardSize", "1");
            p.setProperty("api.port", "0");
            // Replies (CommandResponseMessage) carry no sharding key.
            p.setProperty("mediator.distributionPolicy.className", StatelessDistributionPolicy.class.getName());
            receiver = new Receiver();
            receiver.init(new ServiceConfig(p).getPropertiesAsNodes().getHandle(), null);
            receiver.start();
        }
        // A stale instance left in etcd by a killed run holds shards until its ttl (30 s) runs out.
        waitFor(() -> service.getServiceInfo().getState() == ServiceStates.STATE_ACTIVE && receiver.getServiceInfo().getState() == ServiceStates.STATE_ACTIVE, 90);
        // The device library is global: a test before this one may have pointed it elsewhere.
        service.getConfig().configureCommon();
        FenrezaCommonLoader.reload();
        return service;
    }

    /**
     * Sends the message to the running service (after service()) as the receiver, sharded by its
     * sharding key as the project's mediator shards it. requestId may be null.
     */
    public static Envelope send(MediatorMessage message, String requestId) throws Exception {
        Envelope envelope = new Envelope(message);
        envelope.requestId = requestId;
        receiver.getMediator().send(FilterStoreServer.getService().getServiceInfo().getServiceName(), message.getShardingKey(), envelope);
        return envelope;
    }

    /**
     * Waits up to seconds for an envelope of the type whose message matches, takes it from those
     * received and returns it; null if none came.
     */
    public static <T> Envelope awaitEnvelope(Class<T> type, Predicate<T> match, int seconds) throws InterruptedException {
        long end = System.currentTimeMillis() + seconds * 1000L;
        synchronized (received) {
            while (true) {
                for (Iterator<Envelope> i = received.iterator(); i.hasNext();) {
                    Envelope e = i.next();
                    if (e.isMessageType(type) && match.test(ProtocolMessage.fromJson(type, e.message))) {
                        i.remove();
                        return e;
                    }
                }
                long left = end - System.currentTimeMillis();
                if (left <= 0) {
                    return null;
                }
                received.wait(left);
            }
        }
    }

    /** The message of the type that matches, waited for up to 30 s; fails if none comes. */
    public static <T> T await(Class<T> type, Predicate<T> match) throws InterruptedException {
        Envelope e = awaitEnvelope(type, match, 30);
        assertNotNull("No " + type.getSimpleName() + " received", e);
        return ProtocolMessage.fromJson(type, e.message);
    }

    /** Work on the project's DAOs. */
    public interface Work<T> {
        T run(DAOFactory daos) throws Exception;
    }

    /** Runs the work in one transaction, committed, or rolled back if it throws. */
    public static <T> T inTransaction(Work<T> work) throws Exception {
        HibernateUtil.beginTransaction();
        try {
            T result = work.run(DAOFactory.instance(DAOFactory.HIBERNATE));
            HibernateUtil.commit();
            return result;
        } catch (Exception e) {
            HibernateUtil.rollback();
            throw e;
        }
    }

    public static void waitFor(BooleanSupplier condition, int seconds) throws InterruptedException {
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (!condition.getAsBoolean()) {
            assertTrue("Timed out", System.currentTimeMillis() < end);
            Thread.sleep(200);
        }
    }
}
