/*
 * Sends envelopes to named services listed in a service registry, keeping one connection and one
 * distribution policy per receiver in two maps. The registry must be set before send. The first
 * send to a receiver reads its instances, then builds and caches the connection and policy through
 * createMediatorConnection; later sends reuse them. send stamps ids, times, names and a trace onto
 * the envelope and asks the policy for a shard index. It then sends the JSON on that shard or, for
 * the multicast index, once to each registered instance.
 */
package no.fenreza.cloud.mediator.client;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import no.fenreza.cloud.mediator.api.DistributionPolicy;
import no.fenreza.cloud.mediator.api.Envelope;
import no.fenreza.cloud.mediator.api.MediatorClient;
import no.fenreza.cloud.mediator.api.MessageContext;
import no.fenreza.cloud.mediator.api.ServiceInfo;
import no.fenreza.cloud.mediator.api.ServiceRegistry;
import no.fenreza.cloud.mediator.api.ServiceStates;
import no.fenreza.cloud.mediator.exceptions.MessageNotSentException;
import no.fenreza.cloud.mediator.exceptions.MissingShardingKeyException;
import no.fenreza.cloud.mediator.exceptions.ServiceNotFoundException;
import no.fenreza.cloud.mediator.impl.ServiceInfoImpl;
import no.fenreza.lib.data.DataHandle;
import no.fenreza.lib.data.DataNotFoundException;
import no.fenreza.lib.util.StateMachine;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * MediatorClient for the Mediator framework. Can be used to send a message to a service in the
 * service register. This class caches the MediatorConnection and DistributionPolicy per target
 * service.
 * 
 * @see no.fenreza.cloud.mediator.api.ServiceRegistry
 * @see no.fenreza.cloud.mediator.api.ServiceInfo
 */
public class MediatorClientImpl extends StateMachine implements MediatorClient {

  private final static Logger LOG = LoggerFactory.getLogger(MediatorClientImpl.class);
  /**
   * Separate named logger, so the caller stack of each send that had to start a new trace can be
   * switched on by itself at trace level.
   */
  private final static Logger AutoTraceIdLog = LoggerFactory.getLogger("AutoTraceId");


  /** The service registry backend */
  protected ServiceRegistry serviceRegistry;
  /** The map of MediatorConnection channels, implementation specific */
  protected Map<String, MediatorConnection> connections = new HashMap<>();
  /** The distribution policies per target service */
  protected Map<String, DistributionPolicy> policies = new HashMap<>();
  /**
   * Stamped as senderName on every outgoing envelope; CoreMediator starts it as an empty string
   * and sets it later.
   */
  String serviceName;
  String serviceId;

  /**
   * Creates a new MediatorClient with the given name
   */
  public MediatorClientImpl(String serviceName) {
    // Sizes the inherited state machine for all service states; subclasses define the states
    // themselves.
    super(ServiceStates.NR_STATES);
    this.serviceName = serviceName;
  }

  @Override
  public String getServiceId() {
    return serviceId;
  }

  @Override
  public void setServiceId(String serviceId) {
    this.serviceId = serviceId;
  }

  @Override
  public void setServiceName(String serviceName) {
    this.serviceName = serviceName;
  }

  @Override
  public String getServiceName() {
    return serviceName;
  }

  @Override
  public void setServiceRegistry(ServiceRegistry serviceRegistry) {
    this.serviceRegistry = serviceRegistry;
  }

  /**
   * Returns the cached monitoring MediatorConnection, or creates one from the given class name.
   * Returns null if the class could not be instantiated.
   * 
   * @param mediatorEndpointClassName
   */
  protected MediatorConnection getMonitoringConnection(String mediatorEndpointClassName) {

    try {
      // Stored under a fixed key in the same map as per-service connections, so the class name
      // matters only until a call succeeds.
      if (connections.containsKey("monitoringConnection"))
        return connections.get("monitoringConnection");

      Class<?> clazz = Class.forName(mediatorEndpointClassName);
      // Reflection needs an accessible no-argument constructor; on failure nothing is cached and
      // the next call tries again.
      MediatorConnection connection = (MediatorConnection) clazz.newInstance();
      connections.put("monitoringConnection", connection);
      return connection;
    } catch (InstantiationException e) {
      LOG.error("Could not create object of class " + mediatorEndpointClassName, e);
    } catch (IllegalAccessException e) {
      LOG.error("Could not create object of class " + mediatorEndpointClassName, e);
    } catch (ClassNotFoundException e) {
      LOG.error("Could not create object of class " + mediatorEndpointClassName, e);
    }
    return null;
  }

  /**
   * Creates a MediatorConnection directed at a specific service, as well as a DistributionPolicy
   * based on the service info.
   */
  protected MediatorConnection createMediatorConnection(String serviceName) throws Exception {
    // Null or an empty instance list ends in ServiceNotFoundException.
    DataHandle instances = serviceRegistry.getServiceInstances(serviceName);
    if (instances != null && instances.hasNode()) {
      ServiceInfo service = new ServiceInfoImpl(instances);
      MediatorConnection connection = service.createMediatorConnection();
      // Initialised before caching, so an exception here leaves both maps unchanged.
      connection.initConnection(service);
      // Both maps are keyed by the service name read from the registry data.
      connections.put(service.getServiceName(), connection);

      DistributionPolicy dp = service.createDistributionPolicy();
      policies.put(service.getServiceName(), dp);

      return connection;
    }
    throw new ServiceNotFoundException("No instances found for service " + serviceName);
  }

  /*
   * (non-Javadoc)
   * 
   * @see no.fenreza.cloud.mediator.api.MediatorClient#send(java.lang.String, java.lang.Long,
   * no.fenreza.cloud.mediator.api.Envelope)
   */
  @Override
  public void send(String receiver, Long partitionKey, Envelope envelope)
      throws MessageNotSentException {

    if (serviceRegistry == null) {
      throw new MessageNotSentException("MediatorClient has no ServiceRegistry");
    }

    // Any failure while building the connection is wrapped as MessageNotSentException with the
    // cause kept.
    MediatorConnection connection = connections.get(receiver);
    if (connection == null) {
      try {
        connection = createMediatorConnection(receiver);
      } catch (Exception e) {
        throw new MessageNotSentException("Failed to create MediatorConnection to " + receiver, e);
      }
    }

    // Null means no policy is stored under the receiver name, so the message is refused.
    DistributionPolicy distributionPolicy = policies.get(receiver);
    if (distributionPolicy == null) {
      throw new MessageNotSentException("No DistributionPolicy for service " + receiver);
    }

    // get the shard index to send on, using the distribution policy and a
    // partitioning key
    int shardIdx = 0;
    try {
      shardIdx = distributionPolicy.calculateShardIndex(partitionKey);
    } catch (MissingShardingKeyException e) {
      throw new MessageNotSentException("Message not sent, reason " + e.getLocalizedMessage());
    }

    // last thing before sending, copy the message context back to the envelope
    if (envelope.messageId == null)
      envelope.messageId = UUID.randomUUID().toString();
    // Restamped on every send, so a forwarded envelope carries this hop's time, receiver and
    // sender.
    envelope.timeSent = System.currentTimeMillis();
    envelope.receiverName = receiver;
    envelope.senderName = getServiceName();

    // The logging context is consulted only when the envelope lacks a trace id or start time; if
    // it has no trace either, one is started and copied in.
    if (envelope.traceId == null || envelope.traceStartTime == null) {
      MessageContext mc = MessageContext.fromMdc();
      if (!mc.hasTrace()) {
        mc.startTrace();
        if (AutoTraceIdLog.isTraceEnabled()) {
          // The Throwable is logged only for its stack, to show which caller sent without a trace.
          AutoTraceIdLog.trace("Auto traceId on " + envelope, new Throwable());
        }
      }
      mc.toEnvelope(envelope);
    }

    // senderName came from getServiceName just above, so this warns when the client's name is
    // still null.
    if (envelope.senderName == null) {
      LOG.warn("No serviceName set for this mediator client {}", receiver);
    }

    envelope.senderName = serviceName;
    envelope.senderId = serviceId;
    if (shardIdx == DistributionPolicy.MULTICAST) {
      // send to all instances
      DataHandle dh = serviceRegistry.getServiceInstances(receiver);
      if (dh == null) {
        throw new MessageNotSentException("No instances found for service " + receiver);
      }

      while (dh.hasNode()) {
        try {
          // A clone per instance lets receiverId differ while the other fields stay shared.
          Envelope en = envelope.clone();
          en.receiverId = dh.getString("instance");
          String shardName = dh.getString("shards");
          // An instance without a shard name stops the loop; copies already sent to earlier
          // instances are not recalled.
          if (shardName == null) {
            throw new MessageNotSentException("No shards exists for service: " + receiver);
          }
          connection.send(en.toJson().getBytes(), shardName);
          LOG.debug("Send to service:{} type:{} shard:{}", en.receiverName, en.getMessageName(),
              shardName);
          dh.nextNode();
        } catch (DataNotFoundException e) {
          e.printStackTrace();
          throw new MessageNotSentException("Instance data missing for service: " + receiver, e);
        }
      }
    } else {
      String json = envelope.toJson();
      // Single-shard case: serialised once and encoded with the platform default charset.
      connection.send(json.getBytes(), shardIdx);
      LOG.debug("Send to service:{} type:{} shard:{} json:{}", envelope.receiverName,
          envelope.getMessageName(),
          connection.getServiceInfo() != null ? connection.getServiceInfo().getShardName(shardIdx)
              : "-",
          json);
    }

  }

}
