/*
 * Registers one service instance in etcd under services/<name>/<instance>, keeps it alive, and
 * watches a service directory to report instance changes to a listener. addServiceInstance calls
 * init to build the client and creates the directories. It then starts a KeepAlive thread that
 * rewrites the instance JSON with a TTL every third of that TTL. addServiceListener starts a
 * watcher thread that long-polls etcd and queues each raw reply, plus an EventHandler thread that
 * takes replies off the queue, classifies them and calls the listener. Key building and instance
 * writes share one StringBuilder and run under the object's monitor.
 */
package no.fenreza.cloud.registry.etcd;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingDeque;

import no.fenreza.cloud.mediator.api.ServiceEvent;
import no.fenreza.cloud.mediator.api.ServiceListener;
import no.fenreza.cloud.mediator.api.ServiceRegistry;
import no.fenreza.cloud.mediator.exceptions.ServiceConfigException;
import no.fenreza.cloud.mediator.impl.ServiceEventImpl;
import no.fenreza.lib.data.DataGroupNode;
import no.fenreza.lib.data.DataHandle;
import no.fenreza.lib.data.DataHandleImpl;
import no.fenreza.lib.data.DataNode;
import no.fenreza.lib.data.DataNotFoundException;
import no.fenreza.lib.data.DataSerializer;
import no.fenreza.lib.data.DataValueNode;
import no.fenreza.lib.data.serialize.JsonSerializer;
import no.fenreza.lib.log.LogEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ETCDServiceRegistry implements ServiceRegistry  {

	public static final String CONF_ETCD_ROOT = "etcd.root";
	/**
	 * Used when etcd.root is absent. It ends with a slash because ETCDClient appends key paths to
	 * the root directly.
	 */
	public static final String CONF_ETCD_ROOT_DEFAULT = "http://127.0.0.1:2379/v2/keys/";
	/**
	 * Root directory for all services; instance keys are services/<service>/<instance>.
	 */
	static String ETCD_PATH = "services";
	protected static Logger LOG = LoggerFactory.getLogger(ETCDServiceRegistry.class);

	ETCDClient etcdClient;
	/**
	 * TTL in seconds from serviceRegister.ttl, sent with every instance PUT; null sends none.
	 */
	Integer ttl;
	/**
	 * Reused for building keys and touched only inside synchronized methods, so the caller and
	 * KeepAlive never write to it at the same time.
	 */
	StringBuilder sb;
	/**
	 * Serializes the instance for writes and parses listings in getServiceInstances; the two
	 * background classes create their own serializers.
	 */
	JsonSerializer parser;

	// KeepAlive
	private String myServiceName = null;
	/**
	 * The registered description that KeepAlive writes out. It becomes null on removal, which
	 * turns updateServiceInstance into a no-op.
	 */
	private DataHandle instance;
	Thread keepAliveHandler;

	// Listener
	private ServiceListener serviceListener;
	Thread etcdHandler;

	/**
	 * Hands raw watch replies from the watcher thread to the EventHandler thread, so listener
	 * callbacks never block the long poll.
	 */
	private BlockingQueue<String> eventQueue;
	Thread eventHandler;

	public ETCDServiceRegistry() {
		sb = new StringBuilder();
		parser = new JsonSerializer();
		parser.setOutputFormat("", "");
	}


	@Override
	public void init(DataHandle handle) {
		String etcdUrl = handle.getString(CONF_ETCD_ROOT, CONF_ETCD_ROOT_DEFAULT);
		String localIp = System.getenv("ETCD_IP");
		if (etcdUrl.contains("${ETCD_IP}") && localIp != null) etcdUrl = etcdUrl.replace("${ETCD_IP}", localIp);
		LOG.info("Creating ETCD register with root {}", etcdUrl);
		this.etcdClient = new ETCDClient(etcdUrl);
	}


	@Override
	public void addServiceInstance(DataHandle serviceDesc) throws ServiceConfigException {

		// Asserts run only with -ea; without it, init simply builds a new client.
		assert etcdClient == null : "When creating the ETCDregistry the etcdClient should be null, since I use a factory and thus should call the create method only once, and here the etcdClient is created.";
		init(serviceDesc);


		// A non-numeric ttl fails registration here. A missing one leaves this.ttl null but is
		// rejected further down, where the keepalive interval is read.
		String ttl = serviceDesc.getString("serviceRegister.ttl", null);
		if (ttl != null) {
			try {
				this.ttl = Integer.valueOf(ttl);
			}
			catch (NumberFormatException e) {
				throw new ServiceConfigException("Property serviceRegister.ttl found but value is not a number");
			}
		}

		String response;
		// GET also returns null on any failure, so an unreachable etcd leads to a PUT whose
		// failure becomes ServiceConfigException.
		response = etcdClient.GET(ETCD_PATH);
		if (response == null) {
			// create service root
			try {
				// With no data and no ttl the request goes to services?dir=true, creating an empty
				// directory.
				etcdClient.PUT(null, ETCD_PATH + "?dir=true");
			}
			catch (Exception e) {
				throw new ServiceConfigException("Error creating root ETCD directory", e);
			}
		}



		myServiceName = serviceDesc.getString("name", null);


		List<DataNode> n = serviceDesc.getClonedNodes(null, false);
		instance = new DataHandleImpl(n);

		if (myServiceName == null) {
			throw new ServiceConfigException("Service component name is missing");
		}


		// create a directory for the service

		response = etcdClient.GET(ETCD_PATH + "/" + myServiceName);
		// Creates services/<name> as a directory when GET finds nothing there, with the same
		// failure mapping as the root.
		if (response == null) {
			try {
				etcdClient.PUT(null, ETCD_PATH + "/" + myServiceName + "?dir=true");
			}
			catch (Exception e) {
				throw new ServiceConfigException("Error creating service ETCD directory", e);
			}
		}


		// start keepAlive thread
		try {
			String refresh = serviceDesc.getString("serviceRegister.ttl");
			// The interval is a third of the TTL: ttl 30 gives 30000 ms and a 10000 ms sleep, so
			// the key is rewritten about three times per TTL period.
			long time = Long.parseLong(refresh) * 1000;
			keepAliveHandler = new Thread(
					new KeepAlive(time/3));
			// KeepAlive writes before its first sleep, so the instance appears in etcd without
			// waiting a full interval.
			keepAliveHandler.start();
			LOG.trace("KeepAliveHandler for service instance {}/{} started", myServiceName,
			                instance.getString("instance", ""));

		}
		catch (DataNotFoundException e) {
			// Reached when serviceRegister.ttl is absent, because this getString has no default.
			throw new ServiceConfigException("Configuration property serviceRegister.ttl is missing");
		}
		catch (NumberFormatException e) {
			throw new ServiceConfigException("Configuration property serviceRegister.ttl is not a number");
		}


	}


	@Override
	public synchronized void removeServiceInstance(String serviceName, String instanceName) {
		// KeepAlive ends when its sleep sees the interrupt.
		keepAliveHandler.interrupt();
		sb.setLength(0);
		sb.append(ETCD_PATH).append('/');
		sb.append(serviceName).append('/');
		sb.append(instanceName);
		// A failed delete is only logged inside ETCDClient and does not reach the caller.
		etcdClient.DELETE(sb.toString());
		instance = null;
	}


	@Override
	public synchronized void updateServiceInstance(DataHandle serviceDesc, boolean persistNow) {
		if (instance == null) {
			return;
		}
		// Only the registered instance is updated; a description carrying another instance name is
		// ignored.
		if (!serviceDesc.getString("instance", "").equals(instance.getString("instance", ""))) {
			return;
		}

		List<DataNode> n = serviceDesc.getClonedNodes(null, false);
		instance = new DataHandleImpl(n);
		// Without persistNow, the new description reaches etcd on the next KeepAlive cycle.
		if (persistNow) {
			persistRegistry();
		}
	}


	/**
	 * Sets up a thread (ServiceRegistryHandler) that continuously reads ETCD recursively for service name using
	 * a GET with wait=true, and put events into a queue.
	 * <p>
	 * Puts another thread in start, that reads from this queue (EventHandler)
	 */
	@Override
	public void addServiceListener(final String serviceName, ServiceListener serviceListener) {
		// Only one listener is held. A second call replaces these fields, so removeServiceListener
		// then reaches only the threads from the latest call.
		this.serviceListener = serviceListener;
		this.eventQueue = new LinkedBlockingDeque<>();
		this.eventHandler = new Thread(new EventHandler(eventQueue, serviceListener), String.format("EventHandler-%s", serviceName));

		eventHandler.start();
		etcdHandler = new Thread(new ServiceRegistryHandler(serviceName, eventQueue),
				String.format("ServiceListener-%s", serviceName));
		etcdHandler.start();


	}


	@Override
	public void removeServiceListener(String serviceName, ServiceListener listener) {
		// Both the watch thread and the EventHandler thread are interrupted.
		etcdHandler.interrupt();
		// The EventHandler leaves at once from queue.take. The watcher sees the interrupt only at
		// its loop check or in its sleep, so a pending long-poll GET must return first.
		eventHandler.interrupt();

	}


	/**
	 * Returns data on the form
	 * <p>
	 * node
	 * .key
	 * .modifiedIndex
	 * .createdIndex
	 * .nodes
	 * .value
	 * .createdIndex
	 * .key
	 * .modifiedIndex
	 * .value
	 * <p>
	 * The value(s) contains the service instances JSON descriptors.
	 */
	@Override
	public DataHandle getServiceInstances(String serviceName) {

		String path = ETCD_PATH + "/" + serviceName;
		String response;
		try {
			response = etcdClient.GET(path);
			// Null covers both a missing service directory and any HTTP failure.
			if (response == null) return null;

			// parse JSON response to DataHandle
			InputStream is = new ByteArrayInputStream(response.getBytes(StandardCharsets.UTF_8));
			DataSerializer.ParseResult res = parser.deSerialize(is, null);
			// Parse errors are only logged; whatever data was parsed is still used.
			if (res.errors.size() > 0) {
				for (LogEvent err : res.errors) {
					LOG.warn("Error parsing JSON from ETCD on line {}: {}", err.getCode(), err.getEvent());
				}
			}
			if (res.data == null) {
				LOG.warn("No data from ETCD");
				return null;
			}


			// Parse the content in value
			List<DataNode> result = new ArrayList<>();
			// Each child key of the service directory carries one instance descriptor as a JSON
			// string in its value, which is parsed a second time below.
			List<DataNode> nodes = res.data.getNodes("node/nodes/value");
			for (DataNode n : nodes) {
				// A group node means the value was not a plain string, so that entry is skipped.
				if (n instanceof DataGroupNode) {
					LOG.warn("Error parsing service value from ETCD");
				}
				else {
					String str = ((DataValueNode)n).getString("");
					is = new ByteArrayInputStream(str.getBytes(StandardCharsets.UTF_8));
					res = parser.deSerialize(is, null);
					if (res.errors.size() > 0) {
						for (LogEvent err : res.errors) {
							LOG.warn("Error parsing service value from ETCD: {}", err.getEvent());
						}
					}
					if (res.data != null) {
						result.add(res.data);
					}
				}
			}

			// The result may be empty when the directory has no instance keys or none of them
			// parsed.
			return new DataHandleImpl(result);
		}
		catch (IOException e) {
			LOG.error("Error parsing JSON from ETCD", e);
			return null;
		}

	}


	@Override
	public DataHandle getServiceInstance(String serviceName, String serviceInstance) {
		DataHandle instances = getServiceInstances(serviceName);

		if (instances == null) return null;

		// The handle is walked as a cursor over the instances, and the first whose instance field
		// matches is returned.
		while (instances.hasNode()) {
			if (instances.getString("instance", "").equals(serviceInstance)) return instances.getDataHandle(null);
			instances.nextNode();
		}

		return null;
	}


	private synchronized void persistRegistry() {

		// Without an instance name there is no key to write, so nothing is sent.
		String instName = instance.getString("instance", null);
		if (instName == null || instName.equals("")) {
			LOG.error("Service instance data lacks instance name");
			return;
		}
		sb.setLength(0);
		sb.append(ETCD_PATH).append('/');
		sb.append(myServiceName).append('/');
		sb.append(instName);
		// For example, myServiceName billing and instance a1 give services/billing/a1.
		String path = sb.toString();
		// Each PUT of the same key with the ttl restarts its expiry, which is what keeps the
		// registration alive between KeepAlive cycles.
		try {
			ByteArrayOutputStream os = new ByteArrayOutputStream();
			instance.serialize(parser, os, false);

			String json = os.toString("UTF-8");
			LOG.trace("etcd PUT {} {}", path, json);

			// update any changed settings
			etcdClient.PUT(json, path, ttl);
		}
		catch (Exception e) {
			// Errors are logged and not rethrown, so the KeepAlive loop keeps running while etcd
			// is unreachable.
			LOG.error("Failed to push service instance to ETCD", e);
		}

	}


	private class KeepAlive implements Runnable {

		/**
		 * Milliseconds between writes, a third of the configured TTL.
		 */
		final long checkTimer;
		KeepAlive(long checkTimer) {
			this.checkTimer = checkTimer;
		}

		@Override
		public void run() {
			while (true) {
				persistRegistry();
				LOG.trace("Service instance {}/{} KeepAlive updated", myServiceName,
				                instance.getString("instance", ""));
				try {
					// Thread.sleep throws at once when the interrupt flag is already set, so an
					// interrupt during persistRegistry still ends the loop here.
					Thread.sleep(checkTimer);
				}
				catch (InterruptedException e) {
					return;
				}
			}
		}
	}

	private class ServiceRegistryHandler implements Runnable {
		private final String serviceName;
		private final BlockingQueue<String> queue;
		/**
		 * A separate serializer for this thread, so it does not share parser with the other
		 * threads.
		 */
		private final JsonSerializer watchParser = new JsonSerializer();

		public ServiceRegistryHandler(String serviceName, BlockingQueue<String> queue) {
			this.serviceName = serviceName;
			this.queue = queue;
		}

		/**
		 * Reads node.modifiedIndex and returns the next index to wait from; for example, 41 gives
		 * 42, so the next poll resumes right after the event just seen. A parse problem or a
		 * missing or negative index gives null, and the next poll then waits for changes from that
		 * moment on.
		 */
		private Long nextWaitIndex(String res) {
			try {
				DataSerializer.ParseResult pr = watchParser.deSerialize(
						new ByteArrayInputStream(res.getBytes(StandardCharsets.UTF_8)), null);
				if (pr.data == null) return null;
				DataGroupNode node = pr.data.getGroupNode("node");
				if (node == null) return null;
				DataValueNode idx = node.getValueNode("modifiedIndex");
				if (idx == null) return null;
				long modified = idx.getLong(-1L);
				return modified < 0 ? null : modified + 1;
			}
			catch (Exception e) {
				return null;
			}
		}

		@Override
		public void run() {


			LOG.info("Listening to " + ETCD_PATH + "/" + serviceName + "?recursive=true&wait=true");
			Long waitIndex = null;
			while (!Thread.currentThread().isInterrupted()) {
				// wait=true makes etcd hold the request until something below the service key
				// changes, and waitIndex resumes from a known point.
				String res = etcdClient.GET(ETCD_PATH + "/" + serviceName + "?recursive=true&wait=true"
						+ (waitIndex != null ? "&waitIndex=" + waitIndex : ""));
				LOG.trace("etcd poll result {}", res);
				// Null means the GET failed. The index is dropped and the loop pauses one second,
				// so a down etcd is not polled in a tight loop.
				if (res == null || res.isEmpty()) {
					waitIndex = null;
					try {
						Thread.sleep(1000);
					}
					catch (InterruptedException e) {
						break;
					}
				}
				else {
					waitIndex = nextWaitIndex(res);
					// The raw reply is queued; parsing and classification happen on the
					// EventHandler thread.
					queue.add(res);
				}
			}
		}
	}


	private class EventHandler implements Runnable {
		JsonSerializer threadParser = new JsonSerializer();
		private final BlockingQueue<String> queue;
		private final ServiceListener listener;

		public EventHandler(BlockingQueue<String> queue, ServiceListener listener) {
			this.queue = queue;
			this.listener = listener;
			threadParser.setOutputFormat("", "");
		}


		/**
		 * Returns null for a null value or the literal text null. Parse errors are logged, but
		 * whatever was parsed is still wrapped.
		 */
		private DataHandle parseServiceValue(String value) {
			// parse JSON value to DataHandle
			if (value == null || value.equals("null")) return null;
			InputStream is = new ByteArrayInputStream(value.getBytes(StandardCharsets.UTF_8));
			try {
				DataSerializer.ParseResult res = threadParser.deSerialize(is, null);
				if (res.errors.size() > 0) {
					for (LogEvent err : res.errors) {
						LOG.warn("Error parsing service value from ETCD: {}", err.getEvent());
					}
				}
				return new DataHandleImpl(res.data);
			}
			catch (IOException e) {
				LOG.error("Error reading from ByteArrayInputStream", e);
			}
			return null;
		}


		@Override
		public void run() {

			while (true) {
				try {
					// Blocks until the watcher queues a reply; an interrupt here ends the thread.
					String event = queue.take();
					LOG.trace("Handle event {}", event);
					// parse event to data handle
					InputStream is = new ByteArrayInputStream(event.getBytes(StandardCharsets.UTF_8));
					DataSerializer.ParseResult res = threadParser.deSerialize(is, null);
					if (res.errors.size() > 0) {
						for (LogEvent err : res.errors) {
							LOG.warn("Error parsing JSON from ETCD on line {}: {}", err.getCode(), err.getEvent());
						}
					}
					DataGroupNode node = null;
					DataGroupNode prevNode = null;
					DataValueNode nodeValue = null;
					if (res.data != null) {
						node = res.data.getGroupNode("node");
						prevNode = res.data.getGroupNode("prevNode");
						nodeValue = node.getValueNode("value");
					}
					// Classification depends only on which of node.value and prevNode exist. No
					// value with a previous node is a delete, a value with no previous node is a
					// create, and both together is a change. A reply with neither, such as a
					// directory creation, sends nothing.
					if (nodeValue == null && prevNode != null) {
						// Delete event
						ServiceEventImpl se = new ServiceEventImpl(ServiceEvent.EventType.INSTANCE_DELETED);
						DataHandle value = parseServiceValue(prevNode.getValueNode("value").getString(null));
						// If the stored descriptor does not parse, the event still goes out, but
						// without service or instance names.
						if (value != null) {
							se.setServiceName(value.getString("name", null));
							se.setInstanceName(value.getString("instance", null));
							LOG.trace("Service instance {} is deleted", value.getString("instance", ""));
						}
						listener.onEvent(se);
					}
					else if (prevNode == null && nodeValue != null) {
						// Create event
						ServiceEventImpl se = new ServiceEventImpl(ServiceEvent.EventType.INSTANCE_CREATED);
						DataHandle value = parseServiceValue(nodeValue.getString(null));
						if (value != null) {
							se.setServiceName(value.getString("name", null));
							se.setInstanceName(value.getString("instance", null));
							LOG.trace("New service instance {} is added", value.getString("instance", ""));
						}
						listener.onEvent(se);
					}
					else if (prevNode != null && nodeValue != null) {
						// Change event. Make sure the value has changed
						String prevValue = prevNode.getValueNode("value").getString(null);
						String currValue = nodeValue.getString(null);
						if (currValue != null && prevValue != null) {
							// KeepAlive rewrites the same JSON every cycle, so identical values
							// are filtered here and not reported as changes.
							if (currValue.equals(prevValue)) {
								LOG.trace("No change for ETCD key {}", node.getValueNode("key").getString(""));
							}
							else {
								ServiceEventImpl se = new ServiceEventImpl(ServiceEvent.EventType.INSTANCE_CHANGED);
								DataHandle value = parseServiceValue(currValue);
								if (value != null) {
									se.setServiceName(value.getString("name", null));
									se.setInstanceName(value.getString("instance", null));
									LOG.trace("Change in service instance {}", value.getString("instance", ""));
								}
								listener.onEvent(se);
							}
						}
					}
				}
				catch (InterruptedException e) {
					return;
				}
				catch (Exception e) {
					// Any other failure, such as a malformed reply, is logged and the loop moves
					// on to the next event.
					LOG.error(e.getMessage(), e);
				}
			}
		}
	}
}
