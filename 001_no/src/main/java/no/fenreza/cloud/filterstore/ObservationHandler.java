/*
 * Turns an incoming observation into stored positions and forwards them to the rules engine. The
 * message form of handleData splits the observation into permanent and transient key/value pairs,
 * dropping any entry named observationTime or receptionTime, and passes them to the uuid form.
 * That form runs UpdateSensorPositionCmd at most four times when failures look like deadlocks, and
 * it drops duplicates flagged by an md5 constraint message. It then sends one droolsfive
 * ObservationMessage per created position for each customer and counts each send per customer.
 */
package no.fenreza.cloud.filterstore;

import io.prometheus.client.Counter;

import java.sql.BatchUpdateException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import no.fenreza.cloud.filterstore.cmd.UpdateSensorPositionCmd;
import no.fenreza.cloud.mediator.exceptions.MessageNotSentException;
import no.fenreza.cloud.protocol.filterstore.Entry;
import no.fenreza.cloud.protocol.filterstore.ObservationMessage;
import no.fenreza.findit.cmd.CommandException;
import no.fenreza.findit.domain.Position;
import no.fenreza.findit.services.ServiceException;
import no.fenreza.findit.services.ServiceFactoryProviderImpl;
import no.fenreza.findit.util.Pair;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ObservationHandler {
    private static final Logger LOG = LoggerFactory.getLogger(ObservationHandler.class);

    /**
     * Labelled by customer ID, so each customer gets its own time series.
     */
    private static final Counter observations = Counter.build()
            .name("tellucloud_filterstore_observations_total")
            .help("Observations sent to rules engine")
            .labelNames("customerId")
            .register();

    protected void handleData(ObservationMessage observation)
            throws ServiceException, MessageNotSentException, InterruptedException {
        List<Pair<String, String>> transientObservedValues = new ArrayList<>();
        List<Pair<String, String>> permanentObservedValues = new ArrayList<>();
        String deviceId = observation.deviceId;

        if (deviceId == null) {
            // This observation did not contain a device ID, skip it
            LOG.debug("Observation without deviceId: {}", observation);
            return;
        }

        // Construct our list of property values
        if (observation.originalMessage != null) {
            // Values from the message fields are added first. The observationTime added here is
            // the only one that survives, since entries with that key are skipped below.
            transientObservedValues.add(new Pair<>("originalMessage", observation.originalMessage));
        }
        if (observation.observationTime != null) {
            transientObservedValues.add(new Pair<>("observationTime", Long.toString(observation.observationTime.getTime())));
        }

        List<Entry> o = observation.permanentObservations;
        if (o != null) {
            for (Entry entry : o) {
                String key = entry.getKey();
                String value = entry.getValue();
                // The match ignores case, so ObservationTime or RECEPTIONTIME are dropped too.
                if (key.equalsIgnoreCase("observationTime") || key.equalsIgnoreCase("receptionTime")) {
                    // external observations may not override the observation or reception time
                    continue;
                }
                permanentObservedValues.add(new Pair<>(key, value));
            }
        }

        o = observation.transientObservations;
        if (o != null) {
            for (Entry entry : o) {
                String key = entry.getKey();
                String value = entry.getValue();
                if (key.equalsIgnoreCase("observationTime") || key.equalsIgnoreCase("receptionTime")) {
                    // external observations may not override the observation or reception time
                    continue;
                }
                transientObservedValues.add(new Pair<>(key, value));
            }
        }
        handleData(deviceId, permanentObservedValues, transientObservedValues, false);
    }

    /**
     * Stores the values for the device and forwards the resulting positions. An empty result or no
     * customers returns quietly, an md5 duplicate returns with a warning, and a deadlock-like
     * failure sleeps 50 ms and retries. Any other failure propagates as a ServiceException.
     * Example: three deadlocks followed by success sends normally, while a fourth deadlock is
     * rethrown.
     */
    protected void handleData(String uuid, List<Pair<String, String>> permanentProperties, List<Pair<String, String>> transientProperties, boolean createReturnData)
            throws ServiceException, MessageNotSentException, InterruptedException {
        // Counts deadlock failures; the fourth one ends the retries.
        int numAttempts = 0;
        // Added once to a copy, so retries reuse the same list and the caller's list is untouched.
        List<Pair<String, String>> permanentWithUuid = new ArrayList<>(permanentProperties);
        permanentWithUuid.add(new Pair<>("uuid", uuid));
        // Declared outside the loop so the send phase after the try can read the result of the
        // last successful run.
        Map<Long, List<Pair<Position, List<String>>>> result = null;
        Set<Long> customers = null;
        while (true) {
            try {
                try {
                    // A new command is built on every attempt, so a retry does not reuse state
                    // from the failed run.
                    UpdateSensorPositionCmd c = new UpdateSensorPositionCmd(uuid, transientProperties, permanentWithUuid);
                    ServiceFactoryProviderImpl.getCommandHandler().executeCommand(c);
                    result = c.getCreatedPositions();
                } catch (CommandException e) {
                    // Wrapping keeps the cause chain, which the md5 and deadlock checks walk to
                    // find the batch failure.
                    throw new ServiceException(e);
                }

                if (result.isEmpty()) {
                    LOG.debug("Could not find any devices for UUID: {}", uuid);
                    return;
                }
                customers = result.keySet();
            } catch (ServiceException e) {
                if (isMD5Constraint(e)) {
                    // Duplicate insert, just skip this message
                    LOG.warn("Duplicate observation from device {}", uuid);
                    return;
                } else if (isDeadlock(e)) {
                    LOG.warn("Possible deadlock - attempt {}", numAttempts, e);
                    numAttempts++;
                    if (numAttempts >= 4) {
                        throw e;
                    }
                    // Wait 50ms and try again
                    Thread.sleep(50);
                } else {
                    throw e;
                }
                continue;
            }

            if (customers == null || customers.size() == 0) {
                LOG.warn("No customers found for device {}", uuid);
                return;
            }

            for (Long customerId : customers) {
                List<Pair<Position, List<String>>> list = result.get(customerId);
                // One message is sent per pair of position and object-ID list, so a customer with
                // two new positions gets two messages and its counter rises by two.
                for (Pair<Position, List<String>> positionAndObjectIds : list) {
                    List<String> objectIds = positionAndObjectIds.getSecond();
                    Position position = positionAndObjectIds.getFirst();

                    no.fenreza.cloud.protocol.droolsfive.ObservationMessage observation = ObservationEncoder.create(customerId, objectIds, position);
                    // Sends through the static service reference set in FilterStoreServer.main, so
                    // the process must have been started there.
                    FilterStoreServer.service.droolsfive.send(observation);

                    observations.labels(customerId.toString()).inc();
                }
            }
            // Leaves the retry loop once every customer's positions are sent.
            break;
        }
    }

    /**
     * Walks at most 100 links of the cause chain, so a cyclic chain cannot loop forever. It
     * returns true when any BatchUpdateException's next exception has a message containing md5, in
     * any case.
     */
    private boolean isMD5Constraint(Throwable e) {
        Throwable current = e;
        for (int i = 0; i < 100; i++) {
            if (current instanceof BatchUpdateException) {
                if (((BatchUpdateException) current).getNextException() != null
                        && ((BatchUpdateException) current).getNextException().getMessage().toLowerCase().contains("md5"))
                    return true;
            }
            if (current.getCause() == null) {
                break;
            }
            current = current.getCause();
        }
        return false;
    }

    /**
     * Indicates this exception is possibly deadlock related, by walking the cause chain for a batch update failure mentioning a deadlock.
     */
    private boolean isDeadlock(Throwable e) throws InterruptedException {
        // Uses the same bounded walk as isMD5Constraint but matches "dead" instead of "md5", so a
        // message such as "deadlock detected" qualifies.
        Throwable current = e;
        for (int i = 0; i < 100; i++) {
            if (current instanceof BatchUpdateException) {
                if (((BatchUpdateException) current).getNextException() != null
                        && ((BatchUpdateException) current).getNextException().getMessage().toLowerCase().contains("dead"))
                    return true;
            }
            if (current.getCause() == null) {
                break;
            }
            current = current.getCause();
        }
        return false;
    }

}
