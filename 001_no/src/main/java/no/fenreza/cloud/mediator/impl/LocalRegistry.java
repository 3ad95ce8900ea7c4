/*
 * Keeps service instances in memory as a tree with one group node per service name under the root,
 * each holding one data node per instance, and notifies the listeners registered for a service
 * name when its instances change. Mutators and listener registration are synchronized on the
 * registry, and listeners run synchronously inside that lock, in registration order. Lookups
 * return an empty handle or null when nothing matches.
 */
package no.fenreza.cloud.mediator.impl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import no.fenreza.cloud.mediator.api.ServiceEvent;
import no.fenreza.cloud.mediator.api.ServiceListener;
import no.fenreza.cloud.mediator.api.ServiceRegistry;
import no.fenreza.lib.data.DataGroupNode;
import no.fenreza.lib.data.DataHandle;
import no.fenreza.lib.data.DataHandleImpl;
import no.fenreza.lib.data.DataNode;
import no.fenreza.lib.data.DataNotFoundException;
import no.fenreza.lib.data.DataPredicate;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/*
 * In-memory repository of service instances.
 */
public class LocalRegistry implements ServiceRegistry {

	protected static Logger LOG = LoggerFactory.getLogger(LocalRegistry.class);

	/*
	 * How to store services:
	 * 
	 * group node "services" holds one group node per service name, each
	 * containing the data nodes of that service's instances.
	 */
	DataGroupNode data = new DataGroupNode("services");

	/**
	 * Keyed by service name; a listener may register before any instance of that service exists,
	 * and a list emptied by removals stays in the map.
	 */
	HashMap<String, List<ServiceListener>> listeners = new HashMap<String, List<ServiceListener>>();

	@Override
	public synchronized void addServiceInstance(DataHandle instance) {
		try {
			// Both fields come from the handle; if either is missing, the DataNotFoundException is
			// caught below, so nothing is stored, no event is sent and the caller sees no error.
			String serviceName = instance.getString("name");
			String instanceName = instance.getString("instance");

			// The service group node is created on first use, so the root only ever gets group
			// nodes added, which logContent relies on when it casts its children.
			DataGroupNode service = data.getGroupNode(serviceName);
			if (service == null) {
				service = new DataGroupNode(serviceName);
				data.addNode(service);
			}
			// Only the first node of the list is stored, and an empty list makes get(0) throw
			// IndexOutOfBoundsException. Nothing checks for an existing instance with the same
			// name, so adding it twice leaves two nodes.
			List<DataNode> n = instance.getClonedNodes(null, false);
			service.addNode(n.get(0));

			LOG.info("Added service instance {}", instanceName);

			List<ServiceListener> list = listeners.get(serviceName);
			if (list != null) {
				ServiceEvent se = new ServiceEventImpl(ServiceEvent.EventType.INSTANCE_CREATED, serviceName, instanceName);
				for (ServiceListener sl : list) {
					sl.onEvent(se);
				}
			}

		} catch (DataNotFoundException e) {
			// We require service info to contain name and instance name
			LOG.error("Service info must contain type and instance name");
		}
	}

	@Override
	public synchronized void removeServiceInstance(String serviceName, String instanceName) {
		DataGroupNode service = data.getGroupNode(serviceName);
		if (service == null)
			return;
		// Instances are matched on their instance field, e.g. "instance=a"; an unknown service or
		// no match returns without removing anything or firing an event.
		DataPredicate dp = new DataPredicate("instance=" + instanceName);
		List<DataNode> nodes = service.getChildNodes(null, dp);
		if (nodes.size() > 0) {
			dp.reset();
			service.removeNodes(null, dp);
			List<ServiceListener> list = listeners.get(serviceName);
			if (list != null) {
				ServiceEvent se = new ServiceEventImpl(ServiceEvent.EventType.INSTANCE_DELETED, serviceName, instanceName);
				for (ServiceListener sl : list) {
					sl.onEvent(se);
				}
			}
		}
	}

	@Override
	public synchronized void updateServiceInstance(DataHandle instance, boolean persistNow) {
		try {
			String serviceName = instance.getString("name");
			String instanceName = instance.getString("instance");

			DataGroupNode service = data.getGroupNode(serviceName);
			if (service == null) {
				return;
			}

			DataPredicate dp = new DataPredicate("instance=" + instanceName);
			List<DataNode> nodes = service.getChildNodes(null, dp);
			// Only an instance that is already registered is replaced, otherwise nothing happens;
			// the old node is removed and the new one appended, so its position among its siblings
			// can change.
			if (nodes.size() > 0) {
				dp.reset();
				service.removeNodes(null, dp);
				List<DataNode> n = instance.getClonedNodes(null, false);
				service.addNode(n.get(0));

				List<ServiceListener> list = listeners.get(serviceName);
				// The tree is always updated, but listeners hear INSTANCE_CHANGED only when
				// persistNow is true.
				if (persistNow && list != null) {
					ServiceEvent se = new ServiceEventImpl(ServiceEvent.EventType.INSTANCE_CHANGED, serviceName, instanceName);
					for (ServiceListener sl : list) {
						sl.onEvent(se);
					}
				}
			}
		} catch (DataNotFoundException e) {
			// We require service info to contain name and instance name
			LOG.error("Service info must contain type and instance name");
		}
	}

	@Override
	public synchronized void addServiceListener(String serviceName, ServiceListener listener) {
		List<ServiceListener> list = listeners.get(serviceName);
		if (list == null) {
			list = new ArrayList<ServiceListener>();
			listeners.put(serviceName, list);
		}
		// A listener added twice is stored twice and gets each event twice; each
		// removeServiceListener call removes one occurrence, as ArrayList.remove(Object) does.
		list.add(listener);
	}

	@Override
	public synchronized void removeServiceListener(String serviceName, ServiceListener listener) {
		List<ServiceListener> list = listeners.get(serviceName);
		if (list != null) {
			list.remove(listener);
		}
	}

	@Override
	public DataHandle getServiceInstances(String serviceName) {
		// An unknown service yields a handle over an empty list, never null, so callers can
		// iterate without a null check.
		DataGroupNode service = data.getGroupNode(serviceName);
		List<DataNode> result;
		if (service != null) {
			result = service.getChildNodes(null, null);

		} else {
			// the requested service is not found - create empty nodes list
			result = new ArrayList<DataNode>();
		}

		return new DataHandleImpl(result);

	}

	@Override
	public DataHandle getServiceInstance(String serviceName, String serviceInstance) {
		DataGroupNode service = data.getGroupNode(serviceName);
		if (service == null)
			return null;
		DataPredicate dp = new DataPredicate("instance=" + serviceInstance);
		List<DataNode> nodes = service.getChildNodes(null, dp);

		if (nodes.size() > 0) {
			return new DataHandleImpl(nodes.get(0));
		} else {
			// the service instance is not defined
			return null;
		}
	}

	@Override
	public void init(DataHandle data) {
		// nothing to do
	}

	public void logContent() {
		StringBuilder sb = new StringBuilder();
		sb.append("Services: [");
		// Each entry is the service name followed by its childNodes() in parentheses, all on one
		// line inside "Services: [ ]".
		List<DataNode> nodes = data.getChildNodes(null, null);
		for (DataNode n : nodes) {
			DataGroupNode dgn = (DataGroupNode) n;
			sb.append(dgn.getName()).append('(');
			sb.append(dgn.childNodes()).append(") ");
		}
		sb.append(']');
		LOG.info(sb.toString());
	}

}
