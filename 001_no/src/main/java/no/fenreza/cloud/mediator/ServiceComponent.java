/*
 * Hosts one service around a Mediator implementation chosen by class name in its configuration.
 * The constructor builds an in-memory data tree with serviceInfo, statistics and a status value,
 * and attaches a StatusAggregator that derives status from serviceInfo's stateId. init or
 * initFromConfig must run before start, because they create the mediator that start, stop, send
 * and reply use. start exposes the data tree and metrics over HTTP, starts the mediator and
 * registers a shutdown hook that calls stop. Outgoing messages name a logical port, which send
 * resolves to a receiver service through the service properties.
 */
package no.fenreza.cloud.mediator;

import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.classic.joran.JoranConfigurator;
import ch.qos.logback.core.util.StatusPrinter;

import io.prometheus.client.exporter.MetricsServlet;

import java.io.File;
import java.net.BindException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.TimeZone;

import no.fenreza.cloud.mediator.api.Envelope;
import no.fenreza.cloud.mediator.api.Mediator;
import no.fenreza.cloud.mediator.api.ServiceInfo;
import no.fenreza.cloud.mediator.api.ServiceRegistry;
import no.fenreza.cloud.mediator.cfg.ServiceConfig;
import no.fenreza.cloud.mediator.exceptions.MessageNotSentException;
import no.fenreza.cloud.mediator.impl.ServiceStatistics;
import no.fenreza.cloud.mediatorprotocol.MediatorMessage;
import no.fenreza.lib.data.DataGroupNode;
import no.fenreza.lib.data.DataHandle;
import no.fenreza.lib.data.DataNode;
import no.fenreza.lib.data.DataValueNode;
import no.fenreza.lib.data.model.DataModel;
import no.fenreza.lib.data.model.DataModelHandle;
import no.fenreza.lib.log.Flog;
import no.fenreza.lib.util.ResourceFinder;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class  ServiceComponent implements Mediator.MediatorListener {

    private static Logger LOG = LoggerFactory.getLogger(ServiceComponent.class);

    static {
        // Flog loggers, the data model's among them, write through SLF4J.
        Flog.addLogOutput(new SLF4JOutput(Flog.class.getName()));
    }

    /**
     * Both file names are looked up through resourceFinder, which is created from the service
     * name.
     */
    public static final String SERVICE_PROPERTIES = "service.properties";
    public static final String CONFIG_PROPERTIES = "config.properties";

    protected Mediator mediator;

    private Server server;

	protected DataHandle serviceConfig;
    /**
     * The static block above has already routed Flog output to SLF4J, so this model's logging goes
     * through logback.
     */
    protected DataModel dataModel = new DataModel(Flog.getLogger("no.fenreza.lib.data.model.DataModel"));
    protected DataModelHandle serviceData;
    protected ServiceStatistics statistics;

    protected ResourceFinder resourceFinder;

    /**
     * Read once in the constructor and returned by getConfigProperties.
     */
    private final Properties config;

    /**
     * Create service with given name. Name is used to locate resource files.
     * @param name name of service
     */
    public ServiceComponent(String name) {
        // The three top-level nodes are added in one transaction, with status starting at 0 until
        // the aggregator first runs.
        dataModel.initEmpty();
        serviceData = dataModel.getRootHandle();
        serviceData.startTransaction();

        serviceData.addNode(new DataGroupNode("serviceInfo"));
        serviceData.addNode(new DataGroupNode("statistics"));
        serviceData.addNode(new DataValueNode("status", Integer.valueOf(0)));

        serviceData.commitTransaction();

        // The processor is subscribed only to /serviceInfo/stateId, so a change to stateId
        // recomputes /status.
        List<String> subscr = new ArrayList<>();
        subscr.add("/serviceInfo/stateId");
        serviceData.addProcessor( new StatusAggregator(), subscr);
        resourceFinder = new ResourceFinder(name);
        // Runs before config.properties is read, so logback.xml, if found, is already in effect
        // for everything that follows.
        configureLogger();

        config = resourceFinder.getProperties(CONFIG_PROPERTIES);
    }

    public Server getServer() {
        return server;
    }

    public Mediator getMediator() {
        return mediator;
    }
    
    /**
     * Initialize service.
     * @param serviceConfig configuration for service
     * @throws Exception
     */
    public void init(
    		DataHandle serviceConfig, ServiceRegistry serviceReg
    ) throws Exception {
        // Only checked when assertions are enabled with -ea; otherwise a null fails later inside
        // initImpl.
        assert serviceConfig!=null : "Must give a non-null serviceConfig";

        initImpl(serviceConfig,serviceReg);
    }



    /**
     * serviceReg is passed as null here, so the mediator gets no registry on this path.
     */
    public void initFromConfig() throws Exception {
        ServiceConfig serviceConfig = new ServiceConfig (resourceFinder.getProperties(SERVICE_PROPERTIES));
        init(serviceConfig.getPropertiesAsNodes().getHandle(), null);
    }

    
    private void initImpl(
    		DataHandle serviceConfig, ServiceRegistry serviceReg
    ) throws Exception {
        this.serviceConfig = serviceConfig;
        // mediator.className must name a class with an accessible no-argument constructor; lookup
        // and instantiation errors propagate out of init.
        String className = serviceConfig.getString( "mediator.className");
        Class<Mediator> clazz = (Class<Mediator>) Class.forName(className);
        mediator = clazz.newInstance();
        
        DataHandle dh = dataModel.getDataHandle("serviceInfo");
        dh.startTransaction();
        // Copies the children of the configuration node into serviceInfo, so configuration keys
        // become readable over the HTTP API under /serviceInfo.
        List<DataNode> nodes = serviceConfig.getNode().getChildNodes(null,null);
        for (DataNode n: nodes) {
        	dh.addNode(n);
        }
        dh.commitTransaction();

        statistics = new ServiceStatistics(dataModel.getDataHandle("statistics"));

        // The mediator receives the root handle rather than a subtree, together with statistics
        // backed by the statistics group.
        mediator.initService(serviceData, serviceReg, statistics);
    }

    private void startHttpServer() {        
        // A port of 0 disables the API and leaves server null, which stop checks for.
        int port = serviceConfig.getInt("api.port",ServiceRegistry.CONF_API_PORT_DEFAULT);
        if (port==0) {
        	LOG.info("Service API disabled");
        	return;
        }
        LOG.info("Service API starting on port {}", port);
        // Failures are only logged, so start still goes on to start the mediator when the API
        // could not start. A bind failure is logged without a stack trace.
        try {
			server = new Server(port);
			ServletContextHandler context = new ServletContextHandler(ServletContextHandler.SESSIONS);
			context.setContextPath("/");
			server.setHandler(context);
			// The servlet resolves the path after /service against the root of the data tree.
			context.addServlet(new ServletHolder(new ServiceServlet(serviceData)), "/service/*");
			context.addServlet(MetricsServlet.class, "/metrics/*");
			server.start();
		} catch (BindException e) {
			LOG.error("Failed to bind service API to port {} ", port);
		} catch (Exception e) {
            LOG.error("Failed to start service API",e);
		}
        
    }
    
    /**
     * Each call registers another shutdown hook, and every hook runs stop once at JVM exit.
     */
    public void start() throws Exception {
    	startHttpServer();
        mediator.startMediator(this);
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            LOG.info("Stopping");
            try {
                stop();
            } catch (Exception e) {
                LOG.warn("Failed to stop", e);
            }
        }));
    }
    
    /**
     * The HTTP server is stopped before the mediator; mediator must already exist, so init must
     * have run.
     */
    public void stop() throws Exception {
        // No server exists when the service API is disabled
        if (server != null) {
            server.stop();
        }
        mediator.stopService();
        LOG.info("Stopped");
    }
    
    public ServiceInfo getServiceInfo() {
        return mediator.getService();
    }

    public Properties getConfigProperties() {
        return config;
    }

    public ResourceFinder getResourceFinder() {
        return resourceFinder;
    }

    /**
     * With no logback.xml the current logging setup is kept. Otherwise the context is reset and
     * rebuilt from that file, and errors go to stderr instead of being thrown.
     */
    protected void configureLogger() {
        try {
            File file = resourceFinder.getFile("logback.xml");
            if (file==null) {
                return;
            }
            LoggerContext context = (LoggerContext) LoggerFactory.getILoggerFactory();
            context.reset();
            JoranConfigurator configurator = new JoranConfigurator();
            configurator.setContext(context);
            configurator.doConfigure(file);
            StatusPrinter.printInCaseOfErrorsOrWarnings(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Changes defaults for the whole JVM, so formatting and dates do not depend on the host's
     * locale or time zone.
     */
    public static void initEnvironment() {
        Locale.setDefault(Locale.ROOT);
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
    }


    /**
     * The port name is read as a property of the mediator's ServiceInfo. A missing or empty value
     * drops the message, and only a debug line records it.
     */
    public void send(String portName, Long partitionKey, Envelope envelope) throws MessageNotSentException {


        String receiverServiceName = getMediator().getService().getProperty(portName);

        if (receiverServiceName == null || receiverServiceName.isEmpty()) {
            if (LOG.isDebugEnabled()) {
                // For the type "a.b.OrderCreated" the log shows "OrderCreated". A type of only
                // dots, such as "...", splits to nothing and logs "-".
                String[] parts = envelope.messageType.split("\\.");
                String type = parts.length>0 ? parts[parts.length-1] : "-";
                LOG.debug("Send to disabled port:{} type:{} pkey:{}", portName, type, partitionKey);
            }
        } else {
            getMediator().send(receiverServiceName, partitionKey, envelope);
        }
    }

    /**
     * The reply goes to the request's sender with callbackId set to the request's requestId, and
     * it keeps the same traceId.
     */
    public void reply(MediatorMessage message, Envelope request) throws MessageNotSentException {
        Envelope envelope = new Envelope(message);
        envelope.callbackId = request.requestId;
        envelope.traceId = request.traceId;
        getMediator().send(request.senderName, message.getShardingKey(), envelope);
    }

    /**
     * Each call creates a new Port that sends through this component's send.
     */
    public Port port(String portName) {
        return new Port(portName, this);
    }


}
