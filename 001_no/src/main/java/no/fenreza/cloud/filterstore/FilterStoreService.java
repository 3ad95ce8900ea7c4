/*
 * Runs as the "filterstore" mediator component. The constructor reads configuration and loads the
 * common device files. init creates the message handlers, and start launches DeviceFilterService,
 * a background reload of the common files and, if one was built, an embedded Jetty server.
 * Envelopes reach onMessage, which decodes the JSON body by message type and hands it to the
 * matching handler, timing each message in a Prometheus histogram. ObservationHandler reaches this
 * instance through FilterStoreServer.service and sends through its droolsfive port.
 */
package no.fenreza.cloud.filterstore;

import io.prometheus.client.Histogram;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import no.fenreza.cloud.filterstore.devicecommand.DeviceCommandObservationRequestHandler;
import no.fenreza.cloud.filterstore.devicecommand.DeviceCommandRequestHandler;
import no.fenreza.cloud.filterstore.devicecommand.DeviceCommandResponseHandler;
import no.fenreza.cloud.filterstore.devicefilter.DeviceFilterService;
import no.fenreza.cloud.mediator.Port;
import no.fenreza.cloud.mediator.ServiceComponent;
import no.fenreza.cloud.mediator.api.Envelope;
import no.fenreza.cloud.mediator.api.ServiceRegistry;
import no.fenreza.cloud.mediator.exceptions.MessageNotSentException;
import no.fenreza.cloud.protocol.ProtocolMessage;
import no.fenreza.cloud.protocol.filterstore.DeviceCommandObservationRequestMessage;
import no.fenreza.cloud.protocol.filterstore.DeviceCommandResponseMessage;
import no.fenreza.cloud.protocol.filterstore.DeviceCommandToAssetRequestMessage;
import no.fenreza.cloud.protocol.filterstore.DeviceCommandToDeviceRequestMessage;
import no.fenreza.cloud.protocol.filterstore.DeviceCommandToTypePropertyRequestMessage;
import no.fenreza.cloud.protocol.filterstore.ObservationMessage;
import no.fenreza.findit.cmd.CommandException;
import no.fenreza.findit.common.FenrezaCommonLoader;
import no.fenreza.findit.domain.Customer;
import no.fenreza.findit.services.ServiceFactory;
import no.fenreza.lib.data.DataHandle;

import org.eclipse.jetty.server.Connector;
import org.eclipse.jetty.server.NCSARequestLog;
import org.eclipse.jetty.server.NetworkTrafficServerConnector;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.handler.RequestLogHandler;
import org.eclipse.jetty.webapp.WebAppContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FilterStoreService extends ServiceComponent {
    private static final Logger LOG = LoggerFactory.getLogger(FilterStoreService.class);

    /**
     * Records the wall time of each onMessage call, including failed ones, because the timer is
     * closed in a finally block. It is registered with the default Prometheus registry when the
     * service is constructed.
     */
    private final Histogram processLatency = Histogram
            .build("tellucloud_filterstore_process_latency_seconds", "Process latency in seconds")
            .register();

    private ObservationHandler observationHandler;
    private DeviceCommandRequestHandler deviceCommandRequestHandler;
    private DeviceCommandResponseHandler deviceCommandResponseHandler;
    private DeviceCommandObservationRequestHandler deviceCommandObservationRequestHandler;

    // Embedded HTTP server
    private int serverPort;
    private Server server;
    /**
     * Runs the periodic common-file reload. start replaces it when a previous stop has shut it
     * down, because a shut-down executor rejects new tasks.
     */
    private ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();
    /**
     * Delay in seconds between the end of one reload and the start of the next.
     */
    private static final long commonReloadInterval = 30L;

    // Ports
    public Port edge = port("port.edge");
    public Port droolsfive = port("port.droolsfive");
    public Port subscription = port("port.subscription");
    public Port filterstore = port("port.filterstore");
    public Port broadcast = port("port.broadcast");
    public Port actions = port("port.actions");
    public Port web = port("port.web");
    
    private Configuration config;
    
    /**
     * Registers under the name filterstore, then reads configuration and loads the common device
     * files, so they are in place before init or start runs.
     */
    public FilterStoreService() {
        super("filterstore");
        this.config = new Configuration(getConfigProperties());
        config.configureCommon();
    }
    
    public Configuration getConfig() {
        return config;
    }

    /**
     * Builds, without starting, a Jetty server with one connector on the given port and a web app
     * at the root path, wrapped with a request log handler. start and stop act on the server only
     * when it has been built.
     */
    private void initHttpServer(int serverPort) {
        assert serverPort != 0;
        this.serverPort = serverPort;
        server = new Server();

        NetworkTrafficServerConnector c = new NetworkTrafficServerConnector(server);
        c.setPort(this.serverPort);
        server.setConnectors(new Connector[] { c });

        WebAppContext root = new WebAppContext();
        root.setServer(server);
        root.setContextPath("/");

        RequestLogHandler requestLogHandler = new RequestLogHandler();
        // Jetty replaces yyyy_mm_dd in the file name with the current date, giving one appended
        // file per day, kept for 90 days, with times in UTC.
        NCSARequestLog requestLog = new NCSARequestLog("./jetty-yyyy_mm_dd.request.log");
        requestLog.setRetainDays(90);
        requestLog.setAppend(true);
        requestLog.setExtended(true);
        requestLog.setLogTimeZone("UTC");
        requestLogHandler.setRequestLog(requestLog);

        root.insertHandler(requestLogHandler);
        server.setHandler(root);

        LOG.info("HTTP server started on port {}", c.getPort());
    }
    
    public void destroy() {
        server.destroy();
    }

    @Override
    public void init(DataHandle serviceConfig, ServiceRegistry serviceReg) throws Exception {
        super.init(serviceConfig, serviceReg);
        observationHandler = new ObservationHandler();
        deviceCommandRequestHandler = new DeviceCommandRequestHandler();
        deviceCommandResponseHandler = new DeviceCommandResponseHandler();
        deviceCommandObservationRequestHandler = new DeviceCommandObservationRequestHandler();
    }

    @Override
    public void start() throws Exception {
        super.start();
        DeviceFilterService.start();
        
        if (scheduler.isShutdown()) {
            scheduler = Executors.newSingleThreadScheduledExecutor();
        }
        scheduler.scheduleWithFixedDelay(() -> {
            // Exceptions are caught inside the task because one that escaped would cancel all
            // later runs of a fixed-delay schedule.
            try {
                FenrezaCommonLoader.reload();
                LOG.info("Device library loaded");
            } catch (Exception e) {
                LOG.error("Failed to reload common", e);
            }
        }, 0, commonReloadInterval, TimeUnit.SECONDS);
        
        if (server != null) {
            server.start();
        }
        
        LOG.info("Service started");
    }

    @Override
    public void stop() throws Exception {
        super.stop();
        // shutdownNow interrupts a reload in progress and drops pending runs. The next start
        // creates a fresh executor.
        scheduler.shutdownNow();
        if (server != null) {
            server.stop();
        }
    }
    
    @Override
    public boolean onMediatorReady() {
        return true;
    }
    
    @Override
    public void onMediatorHalted() {
    }

    @Override
    public void onMessage(Envelope envelope) {
        Histogram.Timer timer = processLatency.startTimer();
        try {
            if (envelope.isMessageType(ObservationMessage.class)) {
                ObservationMessage observation = ProtocolMessage.fromJson(ObservationMessage.class, envelope.message);
                observationHandler.handleData(observation);
                
            } else if (envelope.isMessageType(DeviceCommandToAssetRequestMessage.class)) {
                DeviceCommandToAssetRequestMessage dcr = ProtocolMessage.fromJson(DeviceCommandToAssetRequestMessage.class, envelope.message);
                deviceCommandRequestHandler.handle(dcr, envelope);

            } else if (envelope.isMessageType(DeviceCommandToDeviceRequestMessage.class)) {
                DeviceCommandToDeviceRequestMessage dcr = ProtocolMessage.fromJson(DeviceCommandToDeviceRequestMessage.class, envelope.message);
                deviceCommandRequestHandler.handle(dcr, envelope);

            } else if (envelope.isMessageType(DeviceCommandToTypePropertyRequestMessage.class)) {
                DeviceCommandToTypePropertyRequestMessage dcr = ProtocolMessage.fromJson(DeviceCommandToTypePropertyRequestMessage.class, envelope.message);
                deviceCommandRequestHandler.handle(dcr, envelope);

            } else if (envelope.isMessageType(DeviceCommandResponseMessage.class)) {
                DeviceCommandResponseMessage dcr = ProtocolMessage.fromJson(DeviceCommandResponseMessage.class, envelope.message);
                deviceCommandResponseHandler.handle(dcr);

            } else if (envelope.isMessageType(DeviceCommandObservationRequestMessage.class)) {
                DeviceCommandObservationRequestMessage dcr = ProtocolMessage.fromJson(DeviceCommandObservationRequestMessage.class, envelope.message);
                handle(dcr);
                
            } else {
                LOG.warn("Ignoring message of type {}", envelope.messageType);
            }
        } catch (Exception e) {
            LOG.error(new StringBuilder("Failed to handle message: ").append(envelope).toString(), e);

        } finally {
            timer.observeDuration();
        }
    }
    
    
    /**
     * Returns false whenever the service-wide serviceMuted flag is off, without touching the
     * database. Otherwise it loads the customer and reports muted when override actions are not
     * enabled.
     */
    public boolean isCustomerMuted(Long customerId) {
        if (!config.isServiceMuted())
            return false;
        
        Customer customer = ServiceFactory.createDatabaseService().getCustomer(customerId);
        return !customer.getOverrideActionsEnabled();
    }
    
    /**
     * Package-private delegate to the observation request handler. It declares its checked
     * exceptions so that onMessage's catch block logs them.
     */
    void handle(DeviceCommandObservationRequestMessage dcr) throws MessageNotSentException, CommandException {
        deviceCommandObservationRequestHandler.handle(dcr);
    }
}
