/*
 * Checks that two service instances split the shards between them. A second FilterStoreServer JVM
 * is started with a copied configuration and its own API port. The test waits until etcd shows
 * every shard owned by one of two active instances, with the local one holding half of them. It
 * then checks that each shard queue in RabbitMQ has exactly one consumer, and that an observation
 * for each shard is handled by the instance that owns that shard. The finally block stops the
 * second process and waits until the local instance holds all shards again, because later tests in
 * the same JVM rely on that.
 */
package no.fenreza.cloud.filterstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.io.File;
import java.io.FileWriter;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.stream.Stream;

import com.rabbitmq.client.Channel;
import com.rabbitmq.client.Connection;

import no.fenreza.cloud.mediator.api.Envelope;
import no.fenreza.cloud.mediator.api.ServiceInfo;
import no.fenreza.cloud.mediator.api.ServiceStates;
import no.fenreza.cloud.mediator.impl.ServiceInfoImpl;
import no.fenreza.cloud.mediator.rabbitmq.RabbitMQMediator;
import no.fenreza.cloud.registry.etcd.ETCDServiceRegistry;
import no.fenreza.findit.domain.SensorDeviceImpl;
import no.fenreza.lib.data.DataHandle;

import org.junit.Test;

/**
 * A second instance of the service, started as its own process beside the running one
 * (ServiceTestSupport) with the same name and settings but for its service API port: the two
 * share the shards through etcd, and each handles the messages of its own shards.
 */
public class ShardSharingTest {

    /** Shard name to the instance that holds it, from etcd, for instances that are active. */
    private static Map<String, String> owners(ServiceInfo info) {
        // A new registry is built on each call from the service's own properties, so it reaches
        // the same etcd as the service, and every poll of the wait loop reads a fresh snapshot.
        ETCDServiceRegistry registry = new ETCDServiceRegistry();
        registry.init(((ServiceInfoImpl) info).getProperties());
        DataHandle instances = registry.getServiceInstances(info.getServiceName());
        Map<String, String> owners = new HashMap<>();
        // The instance nodes are walked with hasNode and nextNode; only the nextNode at the end of
        // the body moves the cursor on, so without it the loop would never end.
        while (instances.hasNode()) {
            ServiceInfo instance = new ServiceInfoImpl(instances);
            // Instances not in STATE_ACTIVE add no shards, so a starting or leaving instance is
            // not counted as an owner. If two active instances list the same shard, the one read
            // later wins the put.
            for (String shard : instance.getState() == ServiceStates.STATE_ACTIVE ? instance.getShards() : Collections.<String>emptyList()) {
                owners.put(shard, instance.getInstanceName());
            }
            instances.nextNode();
        }
        return owners;
    }

    /** Starts FilterStoreServer in a new JVM, on a copy of this run's CONFIGDIR with another api.port. */
    private static Process startSecondInstance() throws Exception {
        // A fresh temporary directory keeps the copy apart from the running instance's
        // configuration, which is never written to.
        Path config = Files.createTempDirectory("filterstore-second");
        // This is the same lookup the running instance uses: CONFIGDIR if it is set, otherwise a
        // config directory relative to the working directory.
        Path own = Paths.get(System.getenv("CONFIGDIR") != null ? System.getenv("CONFIGDIR") : "config");
        // If that directory does not exist, the second instance starts with only the
        // service.properties written below.
        if (Files.isDirectory(own)) {
            try (Stream<Path> files = Files.walk(own)) {
                for (Path p : (Iterable<Path>) files::iterator) {
                    // Each file is mapped to the same relative path under the temporary directory.
                    // Directories are not copied themselves; they are created as the files in them
                    // need them.
                    Path to = config.resolve(own.relativize(p).toString());
                    if (!Files.isDirectory(p)) {
                        Files.createDirectories(to.getParent());
                        Files.copy(p, to, StandardCopyOption.REPLACE_EXISTING);
                    }
                }
            }
        }
        int port;
        // Port 0 lets the operating system pick a free port. The socket is closed again before the
        // child process starts, so the child can bind that port.
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        File props = config.resolve("filterstore").resolve("service.properties").toFile();
        props.getParentFile().mkdirs();
        // Append mode keeps every copied setting. The leading newline stops the new key from
        // running onto a last line that has no line end.
        try (FileWriter w = new FileWriter(props, true)) {
            w.write("\napi.port=" + port + "\n");
        }
        // The child uses the test's own java binary and class path, so it runs the same compiled
        // classes, and it is started with the --add-opens flag.
        ProcessBuilder pb = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
                "--add-opens", "java.base/java.util=ALL-UNNAMED", "-cp", System.getProperty("java.class.path"),
                FilterStoreServer.class.getName());
        // The child reads its configuration from the copy, not from the running instance's
        // directory.
        pb.environment().put("CONFIGDIR", config.toString());
        // On Kubernetes both would take HOSTNAME as instance name; this one takes a new name.
        pb.environment().remove("KUBERNETES_SERVICE_HOST");
        // Output goes to second.log in the temporary directory. Because the output is never read
        // through a pipe, a full pipe cannot block the child, and the log remains for inspection.
        pb.redirectErrorStream(true).redirectOutput(config.resolve("second.log").toFile());
        return pb.start();
    }

    @Test
    public void twoInstancesSplitTheShardsAndEachHandlesTheMessagesOfItsOwn() throws Exception {
        FilterStoreService service = ServiceTestSupport.service();
        ServiceInfo info = service.getServiceInfo();
        Process second = startSecondInstance();
        try {
            // This waits up to 90 s for three conditions at once: the local instance is active, it
            // holds half the shards (for example 8 of 16), and etcd lists an owner for every
            // shard.
            ServiceTestSupport.waitFor(() -> info.getState() == ServiceStates.STATE_ACTIVE && info.getShards().size() == info.getShardSize() / 2
                    && owners(info).size() == info.getShardSize(), 90);
            Map<String, String> owners = owners(info);
            // Exactly two distinct owners shows that the shards are split and not all held by one
            // instance.
            assertEquals(2, new HashSet<>(owners.values()).size());
            // etcd must agree with the local instance's own view of which shards it holds.
            for (String shard : info.getShards()) {
                assertEquals(info.getInstanceName(), owners.get(shard));
            }
            // queueDeclarePassive fails if the queue does not exist and reports its consumer
            // count. One consumer on each shard's queue means no shard is consumed by both
            // instances.
            try (Connection c = RabbitMQMediator.getConnectionFactory(info).newConnection(); Channel ch = c.createChannel()) {
                for (String shard : info.getShardNames()) {
                    assertEquals(shard, 1, ch.queueDeclarePassive(shard).getConsumerCount());
                }
            }

            // A device for each shard, as the mediator shards its observations.
            Map<Integer, SensorDeviceImpl> devices = new HashMap<>();
            // Devices are created until every shard index has one. putIfAbsent keeps the first
            // device for each index, so a device whose key lands on an index already filled is
            // dropped. With 16 shards this can take more than 16 devices.
            while (devices.size() < info.getShardSize()) {
                SensorDeviceImpl d = ObservationMessageTest.saveDevice("{}", false, Collections.emptyMap());
                // The index comes from the mediator's own distribution policy, applied to the
                // sharding key of a message built by the same helper as the one sent below.
                devices.putIfAbsent(service.getMediator().getDistributionPolicy()
                        .calculateShardIndex(ObservationMessageTest.fix(d.getUuid(), 0, 0).getShardingKey()), d);
            }
            for (Map.Entry<Integer, SensorDeviceImpl> e : devices.entrySet()) {
                SensorDeviceImpl d = e.getValue();
                ServiceTestSupport.send(ObservationMessageTest.fix(d.getUuid(), 60, 10), null);
                // This waits up to 30 s for the ObservationMessage, matched by the device's
                // customer, that the handling instance sends on.
                Envelope handled = ServiceTestSupport.awaitEnvelope(no.fenreza.cloud.protocol.droolsfive.ObservationMessage.class,
                        m -> d.getCustomerId().equals(m.customerId), 30);
                assertNotNull(handled);
                // The envelope's senderId must be the instance that etcd lists for this device's
                // shard.
                assertEquals(owners.get(info.getShardName(e.getKey())), handled.senderId);
            }
        } finally {
            // destroy is followed by waitFor so the process has exited before the wait below
            // starts counting.
            second.destroy();
            second.waitFor();
            // The instance left: the running one holds all shards again, for the tests after this.
            ServiceTestSupport.waitFor(() -> info.getState() == ServiceStates.STATE_ACTIVE && info.getShards().size() == info.getShardSize(), 90);
        }
    }
}
