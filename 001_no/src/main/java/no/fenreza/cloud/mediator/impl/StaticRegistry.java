/*
 * Answers service and instance lookups from a tree supplied to the constructor, laid out as group
 * nodes per service holding instance nodes. Every mutating and listener method is empty, so this
 * interface never changes its content and never sends events.
 */
package no.fenreza.cloud.mediator.impl;

import java.util.ArrayList;
import java.util.List;

import no.fenreza.cloud.mediator.api.ServiceListener;
import no.fenreza.cloud.mediator.api.ServiceRegistry;
import no.fenreza.cloud.mediator.exceptions.ServiceConfigException;
import no.fenreza.lib.data.DataGroupNode;
import no.fenreza.lib.data.DataHandle;
import no.fenreza.lib.data.DataHandleImpl;
import no.fenreza.lib.data.DataNode;
import no.fenreza.lib.data.DataPredicate;

/*
 * Static service registry where known services and their instances is 
 * already provided without possibility to update it. 
 *
 */
public class StaticRegistry implements ServiceRegistry {

	final DataGroupNode data;

	public StaticRegistry(DataGroupNode content) {
		this.data = content;
	}

	/**
	 * Accepts and ignores the instance without throwing, although the signature allows
	 * ServiceConfigException.
	 */
	@Override
	public void addServiceInstance(DataHandle data) throws ServiceConfigException {
	};

	@Override
	public void removeServiceInstance(String serviceName, String instanceName) {
	};

	@Override
	public void updateServiceInstance(DataHandle data, boolean persistNow) {
	};

	@Override
	public void addServiceListener(String serviceName, ServiceListener listener) {
	};

	@Override
	public void removeServiceListener(String serviceName, ServiceListener listener) {
	};

	@Override
	public DataHandle getServiceInstances(String serviceName) {
		// An unknown service gives a handle over an empty list rather than null.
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
		// Matches on the instance field and returns the first hit, or null for an unknown service
		// or instance.
		DataPredicate dp = new DataPredicate("instance=" + serviceInstance);
		List<DataNode> nodes = service.getChildNodes(null, dp);

		if (nodes.size() > 0) {
			return new DataHandleImpl(nodes.get(0));
		} else {
			// the service instance is not defined
			return null;
		}
	}

	/**
	 * No setup happens here; all content comes from the constructor.
	 */
	@Override
	public void init(DataHandle data) {
	}

}
