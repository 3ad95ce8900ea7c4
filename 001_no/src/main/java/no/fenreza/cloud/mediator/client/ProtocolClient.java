package no.fenreza.cloud.mediator.client;

import no.fenreza.cloud.mediator.api.Envelope;
import no.fenreza.cloud.mediator.api.MediatorClient;
import no.fenreza.cloud.mediator.api.ServiceRegistry;
import no.fenreza.cloud.mediator.cfg.ServiceConfig;
import no.fenreza.cloud.mediator.exceptions.MessageNotSentException;
import no.fenreza.cloud.mediatorprotocol.MediatorMessage;
import no.fenreza.lib.util.ResourceFinder;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Standalone sender configured from a module's service.properties. It sends through a
 * MediatorClientImpl named by the "name" property.
 */
public class ProtocolClient {


  private MediatorClient mediatorClient;
  private ServiceConfig serviceConfig;
  private static Logger LOG = LoggerFactory.getLogger(ProtocolClient.class);

  /**
   * Creates a new ProtocolClient.
   * 
   * @param moduleName Module name, used to find the service.properties configuration file.
   * @throws Exception
   */
  public ProtocolClient(String moduleName) throws Exception {
    ResourceFinder resourceFinder = new ResourceFinder(moduleName);

    serviceConfig = new ServiceConfig(resourceFinder.getProperties("service.properties"));

    // The class named here needs a public no-argument constructor. Its init receives all
    // properties as nodes.
    String className = serviceConfig.getProperty("serviceRegister.className");
    @SuppressWarnings("unchecked")
    Class<ServiceRegistry> serviceRegistryClass =
        (Class<ServiceRegistry>) Class.forName(className);

    ServiceRegistry serviceRegistry = serviceRegistryClass.newInstance();
    serviceRegistry.init(serviceConfig.getPropertiesAsNodes().getHandle());

    mediatorClient = new MediatorClientImpl(serviceConfig.getProperty("name"));
    mediatorClient.setServiceRegistry(serviceRegistry);
  }

  /**
   * Send a message from a certain port
   * 
   * @param portName Name of source port
   * @param message Mediator message to send
   * @throws Exception Any exception will describe the root cause
   */
  public void send(String portName, MediatorMessage message) throws Exception {
    if (mediatorClient != null) {
      Envelope envelope = new Envelope(message);

      // Port names map to receiver service names through properties. A missing or empty entry
      // means the port is disabled: the message is logged and dropped without an exception.
      String serviceName = serviceConfig.getProperty(portName);

      if (serviceName != null && !serviceName.isEmpty()) {
        // The message's sharding key becomes the partition key.
        mediatorClient.send(serviceName, message.getShardingKey(), envelope);
      } else {
        LOG.warn("WARNING PORT {} DISABLED OR DOES NOT EXIST - MESSAGE {}", portName,
            envelope.toJson());
      }
    } else {
      throw new MessageNotSentException("Mediator client is not initiated correctly");
    }
  }
}
