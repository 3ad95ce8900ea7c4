package no.fenreza.cloud.filterstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import com.rabbitmq.client.Channel;
import com.rabbitmq.client.Connection;
import com.rabbitmq.client.ConnectionFactory;

import io.prometheus.client.CollectorRegistry;

import no.fenreza.cloud.mediator.api.Envelope;
import no.fenreza.cloud.mediator.api.ServiceInfo;
import no.fenreza.cloud.protocol.filterstore.Entry;
import no.fenreza.cloud.protocol.filterstore.ObservationMessage;

import org.junit.Test;

/**
 * The service started as FilterStoreServer.main starts it (through ServiceTestSupport), with the
 * test service.properties, against the RabbitMQ and etcd that bin/start-rabbitmq.sh and
 * bin/start-etcd.sh start.
 */
public class FilterStoreServerTest {

    @Test
    public void startedServiceRegistersBecomesActiveAndGetsAMessageFromItsShardQueue() throws Exception {
        // Started once per JVM (stopped at JVM exit), in the namespace its configuration gives.
        ServiceInfo info = ServiceTestSupport.service().getServiceInfo();
        String api = "http://127.0.0.1:" + info.getProperty("api.port");

        String registered = get(info.getProperty("etcd.root") + "services/filterstore/" + info.getInstanceName());
        assertTrue(registered, registered.contains("\\\"state\\\":\\\"active\\\""));
        assertTrue(get(api + "/service/health").startsWith("State active"));
        // 3 is ServiceStatus.STATUS_CAT_FULLY_FUNCTIONAL.
        assertEquals("3", get(api + "/service/status"));

        ObservationMessage observation = new ObservationMessage();
        observation.deviceId = "no-such-device";
        observation.permanentObservations.add(new Entry("battery", "80"));
        double handled = handledCount();
        String shard = info.getShards().get(0);
        ConnectionFactory factory = new ConnectionFactory();
        factory.setHost("127.0.0.1");
        try (Connection c = factory.newConnection(); Channel ch = c.createChannel()) {
            ch.basicPublish("", shard, null, new Envelope(observation).toJson().getBytes(StandardCharsets.UTF_8));
            ServiceTestSupport.waitFor(() -> handledCount() > handled, 30);
            // Input is activated once: one consumer per shard.
            assertEquals(1, ch.queueDeclarePassive(shard).getConsumerCount());
        }
    }

    /** Number of onMessage calls, which FilterStoreService times. */
    private static double handledCount() {
        Double n = CollectorRegistry.defaultRegistry.getSampleValue("tellucloud_filterstore_process_latency_seconds_count");
        return n == null ? 0 : n;
    }

    private static String get(String url) throws Exception {
        try (InputStream is = new URL(url).openStream()) {
            return new String(is.readAllBytes(), StandardCharsets.UTF_8).trim();
        }
    }
}
