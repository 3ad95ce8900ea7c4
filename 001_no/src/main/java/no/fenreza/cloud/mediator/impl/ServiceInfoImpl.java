/*
 * Wraps a data handle of service properties and reads or writes fields such as name, instance,
 * shardSize, deployment and state through it, each write inside its own start and commit
 * transaction. Shard names are built from deployment, name and index joined by underscores, and
 * getShardNumber parses the index back out. Registries, policies and mediator connections are
 * created by reflection from class names stored in the properties, using their no-argument
 * constructors.
 */
package no.fenreza.cloud.mediator.impl;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import no.fenreza.cloud.mediator.api.DistributionPolicy;
import no.fenreza.cloud.mediator.api.LoadBalancingPolicy;
import no.fenreza.cloud.mediator.api.ServiceInfo;
import no.fenreza.cloud.mediator.api.ServiceRegistry;
import no.fenreza.cloud.mediator.api.ServiceStates;
import no.fenreza.cloud.mediator.client.MediatorConnection;
import no.fenreza.lib.data.DataHandle;
import no.fenreza.lib.data.DataNotFoundException;

public class ServiceInfoImpl implements ServiceInfo {

    /**
     * Separator in shard and dead-message-queue names; getShardNumber splits on its last
     * occurrence.
     */
    private static final char NAME_DELIMITER = '_';

    private final DataHandle properties;

    public static int getShardNumber(String shard) {
        // Takes the text after the last underscore, e.g. "mediator_search_3" gives 3; a name
        // without an underscore, or with an empty or non-numeric tail such as "search_" or
        // "search_x", throws RuntimeException.
        int delimiterIndex = shard.lastIndexOf(NAME_DELIMITER);
        if (delimiterIndex < 0) {
            throw new RuntimeException("Illegal shard name: " + shard);
        }
        try {
            return Integer.parseInt(shard.substring(delimiterIndex + 1));
        } catch (NumberFormatException e) {
            throw new RuntimeException("Illegal shard name: " + shard, e);
        }
    }

    public ServiceInfoImpl(DataHandle data) {
        this.properties = data;

    }

    public DataHandle getProperties() {
        return properties;
    }

    @Override
    public ServiceInfo setProperty(String key, String value) {
        // Each write is its own transaction, so a single property change is committed before the
        // method returns.
        properties.startTransaction();
        properties.setValue(key, value);
        properties.commitTransaction();
        return this;
    }

    @Override
    public ServiceInfo setProperty(String key, List<String> value) {
        properties.startTransaction();
        properties.setValue(key, value);
        properties.commitTransaction();
        return this;
    }

    @Override
    public String getProperty(String key) {
        try {
            // The stored value is converted with toString; a missing key gives null here and the
            // default in the overload below.
            return properties.getValue(key).toString();
        } catch (DataNotFoundException e) {
            return null;
        }
    }

    @Override
    public String getProperty(String key, String defaultValue) {
        try {
            return properties.getValue(key).toString();
        } catch (DataNotFoundException e) {
            return defaultValue;
        }
    }

    @Override
    public String getServiceName() {
        return properties.getString("name", null);
    }

    @Override
    public String getVersion() {
        return properties.getString("version", null);
    }

    @Override
    public String getInstanceName() {
        return properties.getString("instance", null);
    }

    @Override
    public void setInstanceName(String instanceName) {
        properties.startTransaction();
        properties.setValue("instance", instanceName);
        properties.commitTransaction();
    }

    @Override
    public void takeNewInstanceName() {
        // The suffix is the hash of a random UUID and can be negative, e.g. "search_-123456"; a
        // missing name gives a "null_" prefix through string concatenation.
        setInstanceName(getServiceName() + '_' + UUID.randomUUID().hashCode());
    }

    @Override
    public int getShardSize() {
        // A missing or non-numeric shardSize counts as 0, which yields no shard names and makes
        // every getShardName call throw.
        String sizeText = properties.getString("shardSize", "0");
        try {
            return Integer.parseInt(sizeText);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    @Override
    public List<String> getShardNames() {
        List<String> res = new ArrayList<String>();
        for (int i = 0; i < getShardSize(); i++) {
            res.add(getShardName(i));
        }
        return res;
    }

    @Override
    public String getShardName(int shardIndex) {
        // Valid indexes run from 0 to shardSize-1; with shardSize 4, index 4 throws
        // IllegalArgumentException.
        if (shardIndex < 0 || shardIndex >= getShardSize()) {
            throw new IllegalArgumentException(String.format("Invalid shardIndex, not in 0-%d: %d", getShardSize() - 1, shardIndex));
        }
        String depl = properties.getString("deployment", "mediator");

        // With no deployment set and name "search", index 2 gives "mediator_search_2", which
        // getShardNumber turns back into 2.
        return depl + NAME_DELIMITER + properties.getString("name", "") + NAME_DELIMITER + shardIndex;
    }

    public String getDeadMessageQueueName() {
        String depl = properties.getString("deployment", "mediator");
        return new StringBuilder().append(depl).append(NAME_DELIMITER).append("DeadMessageQueue").toString();
    }

    @Override
    public List<String> getShards() {
        List<String> result = new ArrayList<String>();
        // Walks the nodes under "shards", taking each node's string value, or "" when it has none.
        DataHandle h = properties.getDataHandle("shards");
        while (h.hasNode()) {
            result.add(h.getString(null, ""));
            h.nextNode();
        }
        return result;
    }

    @Override
    public void setShards(List<String> newShards) {
        this.setProperty("shards", newShards);

    }

    @SuppressWarnings("all")
    @Override
    public ServiceRegistry createServiceRegistry() throws Exception {
        // The named class must implement ServiceRegistry and have an accessible no-argument
        // constructor; lookup and construction failures propagate to the caller.
        String cls = properties.getString("serviceRegister.className");
        Class<ServiceRegistry> serviceRegCls;
        serviceRegCls = (Class<ServiceRegistry>)Class.forName(cls);
        return serviceRegCls.newInstance();
    }

    @SuppressWarnings("unchecked")
    @Override
    public DistributionPolicy createDistributionPolicy() throws Exception {
        // Names containing "findit" are rewritten, e.g. "no.fenreza.findit.mediator.api.X" becomes
        // "no.fenreza.cloud.mediator.policies.X".
        String cls = properties.getString("mediator.distributionPolicy.className");
        // map class names from the older package to the policies package
        if (cls.contains("findit")) {
            cls = cls.replace("findit.mediator.api", "cloud.mediator.policies");
        }
        // The policy gets its shard count from shardSize, so a missing or bad value passes 0.
        int shards = getShardSize();

        Class<DistributionPolicy> distrPolicyClazz = (Class<DistributionPolicy>)Class.forName(cls);
        DistributionPolicy distributionPolicy = distrPolicyClazz.newInstance();
        distributionPolicy.setNumberOfShards(shards);
        return distributionPolicy;
    }

    @SuppressWarnings("unchecked")
    @Override
    public LoadBalancingPolicy createLoadBalancingPolicy() throws Exception {
        String cls = properties.getString("mediator.loadBalancingPolicy.className");
        Class<LoadBalancingPolicy> loadBalPolicyClazz = (Class<LoadBalancingPolicy>)Class.forName(cls);
        return loadBalPolicyClazz.newInstance();
    }

    @Override
    public MediatorConnection createMediatorConnection() throws Exception {
        String cls = properties.getString("mediator.mediatorConnection.className");
        Class<MediatorConnection> clazz = (Class<MediatorConnection>)Class.forName(cls);
        return clazz.newInstance();
    }

    @Override
    public String getMessageMetaFile() {
        return properties.getString("mediator.messagesMetadata.inputMessage", null);
    }

    @Override
    public int getState() {
        // A missing stateId reads as 0.
        return properties.getInt("stateId", 0);
    }

    @Override
    public String getStateName() {
        return properties.getString("state", null);
    }

    @Override
    public void setState(int stateId, String stateName) {
        properties.startTransaction();
        // The previous id is read before it is overwritten; stateActiveTime is stamped only when
        // the id actually changes and one side is STATE_ACTIVE, so moving from 3 to active or from
        // active to 3 stamps the time, but setting the same state again does not.
        int prevStateId = this.getState();
        // record the time of entering or leaving state 6
        if (prevStateId != stateId && (prevStateId == ServiceStates.STATE_ACTIVE || stateId == ServiceStates.STATE_ACTIVE)) {
            properties.setValue("stateActiveTime", System.currentTimeMillis());
        }
        properties.setValue("stateId", stateId);
        properties.setValue("state", stateName);
        properties.commitTransaction();

    }

}
