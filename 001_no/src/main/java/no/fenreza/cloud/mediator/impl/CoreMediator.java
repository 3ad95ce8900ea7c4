/*
 * Abstract receiving side of a sharded service instance, built on the sending client so it can
 * also send. initService runs first: it loads service info, picks an instance name, registry and
 * policies, retries input setup and registers the instance. startMediator subscribes to registry
 * events and runs reorganizeShardAllocations, moving through waitingForShards and acquiredShards
 * to active once every instance holds a valid, non-overlapping shard set and the listener is
 * ready. Each state change is written into the service info and published, and peers joining or
 * leaving restart allocation. handleMessage decodes JSON envelopes and passes them to the listener
 * with metrics and trace context.
 */
package no.fenreza.cloud.mediator.impl;

import io.prometheus.client.Gauge;
import io.prometheus.client.Summary;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import no.fenreza.cloud.mediator.api.DistributionPolicy;
import no.fenreza.cloud.mediator.api.Envelope;
import no.fenreza.cloud.mediator.api.LoadBalancingPolicy;
import no.fenreza.cloud.mediator.api.Mediator;
import no.fenreza.cloud.mediator.api.MessageContext;
import no.fenreza.cloud.mediator.api.ServiceEvent;
import no.fenreza.cloud.mediator.api.ServiceInfo;
import no.fenreza.cloud.mediator.api.ServiceListener;
import no.fenreza.cloud.mediator.api.ServiceRegistry;
import no.fenreza.cloud.mediator.api.ServiceStates;
import no.fenreza.cloud.mediator.client.MediatorClientImpl;
import no.fenreza.cloud.mediator.exceptions.InvalidMessageException;
import no.fenreza.cloud.mediator.exceptions.MessageNotHandledException;
import no.fenreza.cloud.mediator.exceptions.MissingShardingKeyException;
import no.fenreza.lib.data.DataHandle;
import no.fenreza.lib.data.DataNode;
import no.fenreza.lib.data.DataValueNode;
import no.fenreza.lib.util.State;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class CoreMediator extends MediatorClientImpl implements Mediator, ServiceListener {

  private static final int INIT_CON_ATTEMPTS = -1;

  private static final Logger LOG = LoggerFactory.getLogger(CoreMediator.class);

  protected ServiceInfoImpl serviceInfo;
  protected Mediator.MediatorListener mediatorListener;
  protected DistributionPolicy distributionPolicy;
  protected LoadBalancingPolicy loadBalancingPolicy;
  protected ServiceStatistics statistics;

  /**
   * Static, so registered once per class load in the default Prometheus registry and shared by all
   * instances, with one series per service label.
   */
  private static final Summary process =
      Summary.build("tellucloud_mediator_processed_total", "Messages processed").labelNames("service").register();
  /**
   * Holds only the latest value: seconds from trace start to receipt, e.g. started at 1000 ms and
   * received at 3500 ms gives 2.5.
   */
  private static final Gauge latency =
      Gauge.build("tellucloud_mediator_latency", "Message receive latency").labelNames("service").register();

  public CoreMediator() {
    // Empty until initService copies the name from the service info.
    super("");
    defineState(new State(ServiceStates.STATE_INIT, "init"));
    defineState(new State(ServiceStates.STATE_STOPPED, "stopped"));
    State operational = new State(ServiceStates.STATE_OPERATIONAL, "operational");
    defineState(operational);
    // The states from waitingForShards to active are substates of operational.
    defineState(new State(ServiceStates.STATE_WAITING_FOR_SHARDS, "waitingForShards", 0, operational));
    defineState(new State(ServiceStates.STATE_ACQUIRED_SHARDS, "acquiredShards", 0, operational));
    defineState(new State(ServiceStates.STATE_STARTING_SERVICE, "startingService", 0, operational));
    defineState(new State(ServiceStates.STATE_ACTIVE, "active", 0, operational));
  }

  @Override
  protected void setStateImpl(int newStateId) {
    // Copies every transition into serviceInfo for the next registry update, so serviceInfo must
    // exist before any setState.
    super.setStateImpl(newStateId);
    LOG.info("{} STATE set to {}", serviceInfo.getInstanceName(), getCurrentStateName());
    serviceInfo.setState(getCurrentState(), getCurrentStateName());
  }

  /**
   * Init the input mechanism, for example setting up a listener.
   * 
   * @throws Exception
   */
  protected abstract void initInput() throws Exception;

  /**
   * Activate input, start receiving messages. This will delegate to the method mediatorListener.onMessage() in the
   * MediatorListener
   * 
   * @see no.fenreza.cloud.mediator.api.Mediator.MediatorListener#onMessage(Envelope)
   */
  protected abstract void activateInput();

  /**
   * Call when the mediator should stop receiving messages
   */
  protected abstract void deactivateInput();

  /*
   * (non-Javadoc)
   * 
   * @see no.fenreza.cloud.mediator.api.Mediator#initService(no.fenreza.lib.data.DataHandle,
   * no.fenreza.cloud.mediator.api.ServiceRegistry, no.fenreza.cloud.mediator.api.ServiceStatistics)
   */
  @Override
  public void initService(DataHandle serviceData, ServiceRegistry serviceReg, ServiceStatistics stats) throws Exception {
    DataHandle infoHandle = serviceData.getDataHandle("serviceInfo");
    serviceInfo = new ServiceInfoImpl(infoHandle);
    // Without a configured instance name, the pod's HOSTNAME is used under Kubernetes, otherwise
    // the service info generates one.
    if (infoHandle.getString("instance", null) == null) {
      if (System.getenv("KUBERNETES_SERVICE_HOST") != null) {
        serviceInfo.setInstanceName(System.getenv("HOSTNAME"));
      } else {
        serviceInfo.takeNewInstanceName();
      }
    }
    // Outgoing envelopes then carry this instance's service name and instance id as sender.
    setServiceName(serviceInfo.getServiceName());
    setServiceId(serviceInfo.getInstanceName());

    if (serviceReg == null) {
      serviceRegistry = serviceInfo.createServiceRegistry();
    } else {
      serviceRegistry = serviceReg;
    }
    statistics = stats;
    // Only now, because setStateImpl writes into serviceInfo.
    setState(ServiceStates.STATE_INIT);

    distributionPolicy = serviceInfo.createDistributionPolicy();
    loadBalancingPolicy = serviceInfo.createLoadBalancingPolicy();

    int attempts = 1;
    long restartWait = 100;
    final long maxRestartWait = 5000;

    boolean success = false;

    // Retries initInput with doubling waits of 100, 200, 400, 800, 1600 and 3200 ms, then 5000 ms
    // each time.
    while (!success) {
      try {
        initInput();
        success = true;
      } catch (Exception e) {
        if (attempts == INIT_CON_ATTEMPTS) {
          LOG.error("Failed setting up mediator input", e);
          throw e;
        }
        LOG.warn("Error setting up mediator input, will retry", e);
        attempts++;
        Thread.sleep(restartWait);
        restartWait *= 2;
        if (restartWait > maxRestartWait) {
          restartWait = maxRestartWait;
        }
      }
    }
    // The instance is registered only after its input is set up.
    serviceRegistry.addServiceInstance(serviceInfo.getProperties());
    LOG.info("Initialized {}", serviceInfo.getServiceName());
  }

  /*
   * (non-Javadoc)
   * 
   * @see no.fenreza.cloud.mediator.api.Mediator#startMediator(no.fenreza.cloud.mediator.api.Mediator.MediatorListener)
   */
  @Override
  public void startMediator(Mediator.MediatorListener mediatorListener) {
    LOG.info("Service instance {} starting", serviceInfo.getInstanceName());
    // Stored before reorganizeShardAllocations, which calls onMediatorReady on it; the registry
    // subscription comes first so peer changes during allocation are seen.
    this.mediatorListener = mediatorListener;
    // to be notified of new or lost instances
    serviceRegistry.addServiceListener(serviceInfo.getServiceName(), this);
    // to get shard allocations
    reorganizeShardAllocations();
  }

  /*
   * (non-Javadoc)
   * 
   * @see no.fenreza.cloud.mediator.api.Mediator#serviceReady()
   */
  @Override
  public void serviceReady() {
    LOG.info("Service instance {}/{} is is ready", serviceInfo.getServiceName(),
        serviceInfo.getInstanceName());
    // Any other state ignores the call; input is activated before the active state is published.
    if (isInState(ServiceStates.STATE_STARTING_SERVICE)) {
      setState(ServiceStates.STATE_ACTIVE);
      activateInput();
      serviceRegistry.updateServiceInstance(serviceInfo.getProperties(), true);
    }
  }


  /*
   * (non-Javadoc)
   * 
   * @see no.fenreza.cloud.mediator.api.Mediator#stopService()
   */
  @Override
  public void stopService() {
    // Input is activated only together with the active state, never in startingService.
    if (isInState(ServiceStates.STATE_ACTIVE)) {
      deactivateInput();
    }
    // Unsubscribing first keeps peer events from starting a reorganization while this instance is
    // removed.
    serviceRegistry.removeServiceListener(serviceInfo.getServiceName(), this);
    serviceRegistry.removeServiceInstance(serviceInfo.getServiceName(), serviceInfo.getInstanceName());
    setState(ServiceStates.STATE_STOPPED);
    LOG.info("Service instance {}/{} is stopped gracefully", serviceInfo.getServiceName(),
        serviceInfo.getInstanceName());
  }

  @Override
  public DistributionPolicy getDistributionPolicy() {
    return distributionPolicy;
  }

  /*
   * (non-Javadoc)
   * 
   * @see no.fenreza.cloud.mediator.api.Mediator#getService()
   */
  @Override
  public ServiceInfo getService() {
    return serviceInfo;
  }

  /*
   * (non-Javadoc)
   * 
   * @see no.fenreza.cloud.mediator.api.Mediator#belongsToMe(java.lang.Long)
   */
  @Override
  public boolean belongsToMe(Long partitionKey) {
    if (distributionPolicy != null) {
      int nrShard = 0;
      try {
        // A missing key counts as belonging here, so such messages are processed rather than
        // dropped.
        nrShard = distributionPolicy.calculateShardIndex(partitionKey);
      } catch (MissingShardingKeyException e) {
        LOG.error("Sharding key is invalid, returns always true", e);
        return true;
      }
      // Compares the index with each held shard's number, e.g. index 3 matches a held shard
      // numbered 3; with no policy the answer is false.
      List<String> shards = serviceInfo.getShards();
      for (String shard : shards) {
        if (ServiceInfoImpl.getShardNumber(shard) == nrShard) {
          return true;
        }
      }
    }
    return false;
  }

  private void logService(DataHandle inst) {
    // Walks the handle only at trace level, resetting its cursor before and after so areShardsOk
    // iterates from the first instance.
    if (!LOG.isTraceEnabled()) {
      return;
    }
    LOG.trace("Service {} has {} instances", serviceInfo.getServiceName(), inst.totalNodes());
    inst.resetNode();
    while (inst.hasNode()) {
      String name = inst.getString("instance", "?");
      String state = inst.getString("state", "?");
      @SuppressWarnings("unchecked")
      List<DataNode> nodes = inst.getNode().getChildNodes("shards", null);
      String shards = nodes.stream().map(n -> ((DataValueNode) n).getString("")).collect(Collectors.joining(", "));
      LOG.trace("Instance {} {} {}", name, state, shards);
      inst.nextNode();
    }
    inst.resetNode();
  }


  /**
   * Read and set instance shards for this instance
   */
  protected synchronized void reorganizeShardAllocations() {
    // Synchronized with onEvent so events cannot interleave with a round; publishing
    // waitingForShards first makes peers' shard checks fail until new shards are chosen.
    LOG.info("Reorganizing shards for service instance {}/{}", serviceInfo.getServiceName(),
        serviceInfo.getInstanceName());
    // one by one, if conflicts will get one by one
    setState(ServiceStates.STATE_WAITING_FOR_SHARDS);
    serviceRegistry.updateServiceInstance(serviceInfo.getProperties(), true);

    DataHandle instances = serviceRegistry.getServiceInstances(serviceInfo.getServiceName());
    if (instances != null && instances.hasNode()) {
      // Shards are chosen from the full instance list, then published together with
      // acquiredShards.
      List<String> newShards = loadBalancingPolicy.getInstanceShards(serviceInfo, instances);
      serviceInfo.setShards(newShards);
      setState(ServiceStates.STATE_ACQUIRED_SHARDS);
      serviceRegistry.updateServiceInstance(serviceInfo.getProperties(), true);
      // If peers have not settled, the instance stays in acquiredShards and onEvent rechecks on
      // each INSTANCE_CHANGED event.
      boolean ok = areShardsOk();
      if (ok) {
        boolean serviceReady = mediatorListener.onMediatorReady();
        if (serviceReady) {
          setState(ServiceStates.STATE_ACTIVE);
          activateInput();
        } else {
          // The instance waits here until serviceReady is called.
          setState(ServiceStates.STATE_STARTING_SERVICE);
        }
        serviceRegistry.updateServiceInstance(serviceInfo.getProperties(), true);
      }
    } else {
      LOG.warn("No instances registered for service <" + serviceInfo.getServiceName() + ">");
    }
  }

  private boolean areShardsOk() {
    // True only if every instance is at least acquiredShards, no shard is held twice, each held
    // shard is allowed and all allowed shards are held. Example: allowed s0, s1, s2; A holds s0
    // and s1, B holds s2: true; if B also held s1: false.
    DataHandle instances = serviceRegistry.getServiceInstances(serviceInfo.getServiceName());
    if (instances == null) {
      return false;
    }
    logService(instances);
    List<String> shardNames = serviceInfo.getShardNames();
    List<String> shardsTaken = new ArrayList<>();
    while (instances.hasNode()) {

      ServiceInfo instance = new ServiceInfoImpl(instances);
      if (instance.getState() < ServiceStates.STATE_ACQUIRED_SHARDS) {
        return false;
      }
      for (String shard : instance.getShards()) {
        if (shardsTaken.contains(shard)) {
          LOG.debug("Shard {} taken by more than one mediator", shard);
          return false;
        }
        shardsTaken.add(shard);
        int i = shardNames.indexOf(shard);
        if (i < 0) {
          LOG.debug("Shard {} not in list of allowed shards", shard);
          return false;
        }
        // Removing matched names leaves exactly the unheld shards for the final size check.
        shardNames.remove(i);
      }
      instances.nextNode();
    }
    if (shardNames.size() > 0) {
      LOG.debug("{} shards not acquired by mediator", shardNames.size());
      return false;
    }
    return true;
  }


  /*
   * (non-Javadoc)
   * 
   * @see
   * no.fenreza.cloud.mediator.api.ServiceListener#onEvent(no.fenreza.cloud.mediator.api.ServiceEvent)
   */
  @Override
  public synchronized void onEvent(ServiceEvent event) {
    // Own events are ignored, so this instance's registry updates never trigger another round.
    if (serviceInfo.getInstanceName().equals(event.getServiceInstance())) {
      return;
    }
    LOG.trace("Received event {} regarding service component instance {}", event.getEventType(),
        event.getServiceInstance());
    // In acquiredShards a joining or leaving peer restarts allocation and a changed peer triggers
    // a recheck; events in states other than those handled below are ignored.
    if (isInState(ServiceStates.STATE_ACQUIRED_SHARDS)) {
      if (event.getEventType() == ServiceEvent.EventType.INSTANCE_DELETED
          || event.getEventType() == ServiceEvent.EventType.INSTANCE_CREATED) {

        reorganizeShardAllocations();

      } else if (event.getEventType() == ServiceEvent.EventType.INSTANCE_CHANGED) {
        boolean ok = areShardsOk();
        if (ok) {
          boolean serviceReady = mediatorListener.onMediatorReady();
          if (serviceReady) {
            setState(ServiceStates.STATE_ACTIVE);
            activateInput();
          } else {
            setState(ServiceStates.STATE_STARTING_SERVICE);
          }
          serviceRegistry.updateServiceInstance(serviceInfo.getProperties(), true);
        }
      }
    } else if (isInState(ServiceStates.STATE_ACTIVE) || isInState(ServiceStates.STATE_STARTING_SERVICE)) {
      // Once running, a joining or leaving peer stops active input, tells the listener processing
      // is halted and restarts allocation.
      if (event.getEventType() == ServiceEvent.EventType.INSTANCE_DELETED
          || event.getEventType() == ServiceEvent.EventType.INSTANCE_CREATED) {
        LOG.info("Instance added or deleted {}/{}, reorganizing my shards", serviceInfo.getServiceName(),
            serviceInfo.getInstanceName());
        if (isInState(ServiceStates.STATE_ACTIVE)) {
          LOG.info("Stopping consumers to reorganize shards");
          deactivateInput();
        }
        mediatorListener.onMediatorHalted();
        reorganizeShardAllocations();
      } else if (event.getEventType() == ServiceEvent.EventType.INSTANCE_CHANGED) {
        LOG.trace("Changes in service instance {}/{}", serviceInfo.getServiceName(), serviceInfo.getInstanceName());
      }
    }
  }

  /**
   * Convert data to String and calls handleMessage.
   *
   * @param data The received message
   * @throws MessageNotHandledException if the message could not be handled
   * @see #handleMessage(String json)
   */
  public void handleMessage(byte[] data) throws MessageNotHandledException {
    handleMessage(new String(data, StandardCharsets.UTF_8));
  }

  /**
   * Delegates the message data to the mediator listener for processing
   *
   * @param json the received message
   * @throws MessageNotHandledException if the message could not be handled. It has to throw an
   *         exception to propagate the case to the inbound connection/channel/queue
   */
  public void handleMessage(String json) throws MessageNotHandledException {
    // Taken before parsing; serves as receive time and base for duration and latency.
    long startTime = System.currentTimeMillis();
    Summary.Timer timer = process.labels(getServiceName()).startTimer();
    try {
      // Parse failures reach the catch below, are logged with the raw JSON and rethrown.
      Envelope envelope = Envelope.fromJson(json);
      envelope.timeReceived = startTime;
      // place the trace context of the envelope on the mdc
      MessageContext.set(envelope);

      if (LOG.isDebugEnabled()) {
        LOG.debug("onMessage from:{} type:{} message:{}", envelope.senderId,
            envelope.getMessageName(), json);
      }
      if (envelope.message == null) {
        throw new InvalidMessageException("envelope.message is null");
      }
      // Overwrites the sender's value with this instance's id.
      envelope.receiverId = getServiceId();

      if (envelope.traceStartTime != null) {
        latency.labels(getServiceName()).set(0.001 * (startTime - envelope.traceStartTime));
      }

      mediatorListener.onMessage(envelope);
    } catch (Exception t) {
      LOG.error(String.format("handleMessage %s: %s", t.getMessage(), json), t);
      // Precise rethrow: compiles because each checked exception the try block can throw fits
      // MessageNotHandledException.
      throw t;
    } finally {
      // Timing and statistics are recorded for failed messages too.
      timer.observeDuration();
      long time = System.currentTimeMillis() - startTime;
      statistics.logProcessTime(time);
      LOG.trace("Message processed in {} ms", time);
      // Cleared on every path so the thread's next message does not inherit this trace.
      MessageContext.clear();
    }
  }


}
