/*
 * Takes the observed name/value pairs that arrived for one device identifier, finds the matching
 * active sensor devices, and runs each one through the device filters to get potential
 * observations. Each observation is saved as a position, and the sensor device or tag it belongs
 * to is updated with hand-built HQL updates. Each observation is then carried on to the linked or
 * positioned assets (properties, position, history), with events published to the subscription and
 * broadcast channels. Filter actions are sent afterwards, and one statistics event per device is
 * recorded. The saved positions gather in a map keyed by customer, which callers read through
 * getCreatedPositions after execute. Every step runs in the current Hibernate session, and each
 * stage's time goes to one Prometheus summary.
 */
package no.fenreza.cloud.filterstore.cmd;

import io.prometheus.client.Summary;

import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import no.fenreza.cloud.api.event.EventMessage;
import no.fenreza.cloud.filterstore.CircularPositionBuffer;
import no.fenreza.cloud.filterstore.FilterStoreServer;
import no.fenreza.cloud.filterstore.devicefilter.ActionToProtocolMessage;
import no.fenreza.cloud.filterstore.devicefilter.DeviceFilter;
import no.fenreza.cloud.filterstore.devicefilter.PotentialObservation;
import no.fenreza.cloud.mediator.exceptions.MessageNotSentException;
import no.fenreza.cloud.protocol.ProtocolMessage;
import no.fenreza.cloud.protocol.actions.ActionsMessage;
import no.fenreza.findit.cfg.HibernateUtil;
import no.fenreza.findit.cmd.CommandException;
import no.fenreza.findit.cmd.DataAccessCommand;
import no.fenreza.findit.cmd.FindCustomerWithAddrLookupDataCmd;
import no.fenreza.findit.common.device.DeviceLibrary;
import no.fenreza.findit.common.device.DevicePropertyDescription;
import no.fenreza.findit.dao.PositionDAO;
import no.fenreza.findit.dao.TagDAO;
import no.fenreza.findit.domain.Action;
import no.fenreza.findit.domain.Asset;
import no.fenreza.findit.domain.AssetDeviceLinkImpl;
import no.fenreza.findit.domain.AssetImpl;
import no.fenreza.findit.domain.AssetProperty;
import no.fenreza.findit.domain.AssetPropertyImpl;
import no.fenreza.findit.domain.AssetTypeProperty;
import no.fenreza.findit.domain.Carrier;
import no.fenreza.findit.domain.DomainFactory;
import no.fenreza.findit.domain.Position;
import no.fenreza.findit.domain.PositionImpl;
import no.fenreza.findit.domain.PositionProvider;
import no.fenreza.findit.domain.SensorDevice;
import no.fenreza.findit.domain.SensorDeviceImpl;
import no.fenreza.findit.domain.Tag;
import no.fenreza.findit.domain.TagImpl;
import no.fenreza.findit.domain.Tracking;
import no.fenreza.findit.services.ServiceException;
import no.fenreza.findit.services.ServiceFactory;
import no.fenreza.findit.services.cassandra.Event;
import no.fenreza.findit.services.cassandra.StatisticsCQLService;
import no.fenreza.findit.util.ObservationDataValue;
import no.fenreza.findit.util.Pair;

import org.hibernate.Query;
import org.hibernate.Session;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Command for updating position data to a given sensor.
 */
public class UpdateSensorPositionCmd extends DataAccessCommand {

        private static final Logger LOG = LoggerFactory.getLogger(UpdateSensorPositionCmd.class);

        static final long MAX_POSITIONS = 60L;

        /**
         * Identifier from the incoming message: matched first against the device uuid column, and
         * only if that finds nothing, against the primary-properties string.
         */
        private String uuid;


        /**
         * Passed unchanged, with permanentObservedValues, to DeviceFilter.applyAllFilters for
         * every matched device; the filters decide how they become observations.
         */
        private List<Pair<String, String>> transientObservedValues;
        private List<Pair<String, String>> permanentObservedValues;


        /**
         * Keyed by the customer id of the device being handled. Each entry pairs a saved position
         * with the uuid or tag code of the provider it was attributed to. Observations flagged
         * doNotPassOnToRuleEngine are never added, and the map is never cleared, so it holds
         * results from every device handled by this command.
         */
        private Map<Long, List<Pair<Position, List<String>>>> createdPositions;

        /**
         * One summary with a single "stage" label, whose values here are total, findSensorDevice,
         * handleDevice, statistics, filters, position, updateDevice and asset. A stage is recorded
         * only when its observeDuration call is reached.
         */
        private static final Summary latency = Summary.build("tellucloud_filterstore_updatesensorpositioncmd_latency_seconds",
                "UpdateSensorPositionCmd latency in seconds")
                .labelNames("stage")
                .register();

        /**
         * Create command. The given transientObservedValues and permanentObservedValues will be used to create the {@link no.fenreza.findit.domain.Position}
         * object. The rules will be applied to this object.
         *
         * @param uuid The uuid of the sensor device.
         * @param transientObservedValues The transient observation values
         * @param permanentObservedValues The permanent observation values.
         */
        public UpdateSensorPositionCmd(String uuid,
                List<Pair<String, String>> transientObservedValues,
                List<Pair<String, String>> permanentObservedValues) {
                this.uuid = uuid;
                this.transientObservedValues = transientObservedValues;
                this.permanentObservedValues = permanentObservedValues;
                // Starts empty; handleDevice adds a list for each customer the first time one of
                // its devices is handled.
                this.createdPositions = new HashMap<Long, List<Pair<Position, List<String>>>>();
        }

        /**
         * Returns the map itself, so the caller sees the positions of all handled devices grouped
         * by customer id, as filled during execute.
         */
        public Map<Long, List<Pair<Position, List<String>>>> getCreatedPositions() {
                return createdPositions;
        }

        @Override
        public void execute() throws CommandException {
                // The total stage is observed only at the very end, so an early return or an
                // exception leaves it unrecorded.
                Summary.Timer timerTotal = latency.labels("total").startTimer();
                /*
                 * Find sensor device by either device uuid or primary device
                 * property
                 */
                Summary.Timer timer = latency.labels("findSensorDevice").startTimer();
                // Both lookups go through findSensorDevice, which keeps only non-deleted, active
                // devices whose owner exists and is not deleted, and which gives each device its
                // owner.
                List<SensorDeviceImpl> list = findSensorDeviceByUuid(uuid);
                if (list.size() == 0) {
                        // The primary-property search is a LIKE query. It runs only when the exact
                        // uuid match returns no rows.
                        list = findSensorDeviceByPrimaryProperty(uuid);
                }
                timer.observeDuration();
                // An identifier that matches no device ends the command quietly: nothing is saved,
                // no statistics are written and no exception is raised.
                if (list.isEmpty()) {
                        return;
                }


                /* Modify the fetched device */
                timer = latency.labels("handleDevice").startTimer();
                try {
                        // Devices are handled one after another. A CommandException from one
                        // device stops the rest, while the finally block still records the
                        // handleDevice stage time.
                        for (SensorDeviceImpl initialDevice : list) {
                                handleDevice(initialDevice);
                        }
                } finally {
                        timer.observeDuration();
                }

                /* Update statistics for all devices */
                try {
                        timer = latency.labels("statistics").startTimer();
                        // Each matched device gets one "messageReceived" event stamped with the
                        // current time and value 0. Any failure, including creating the service,
                        // becomes a CommandException, so the caller sees a failed command even
                        // though the device updates already ran.
                        StatisticsCQLService ss = ServiceFactory.createStatisticsServiceNoSQL();
                        for (SensorDevice sd : list) {
                                ss.registerEvent(new Date(), "messageReceived", 0L, sd.getId());
                        }

                } catch (Exception e) {
                        throw new CommandException("Failed to log billing data", e);
                } finally {
                        timer.observeDuration();
                }
                LOG.trace("Updated sensor {}", uuid);
                timerTotal.observeDuration();
        }

        /**
         * Runs the filters for one device, then persists, updates and publishes each resulting
         * observation in order. It collects actions from both the device and asset filters in
         * actionsFromFilters and sends them at the end. initialDeviceSaved records whether the
         * loop already wrote this device's row; if not, the state is written once after the loop.
         */
        private void handleDevice(SensorDeviceImpl initialDevice) throws CommandException {
                Summary.Timer timer = latency.labels("filters").startTimer();
                LOG.debug("handleDevice uuid:{} device:{}", uuid, initialDevice.getId());
                List<DeviceFilter.ActionResult> actionsFromFilters = new ArrayList<DeviceFilter.ActionResult>();
                boolean initialDeviceSaved = false;
                // Only the in-memory counter changes here. The value reaches the database through
                // whichever update writes messagesPerTimeCounter for this device, either inside
                // the loop or at the end.
                initialDevice.incrementMessagesPerTimeCounter();

                // Guarantees the list exists, so the later get(...).add(...) on this customer id
                // never gets null.
                if (!createdPositions.containsKey(initialDevice.getCustomerId())) {
                        createdPositions.put(initialDevice.getCustomerId(), new ArrayList<Pair<Position, List<String>>>());
                }

                /*
                 * Create a Position object that will be back-bone for filtering
                 */
                PositionImpl initialObservation = (PositionImpl) DomainFactory.createPosition(0.0, 0.0, 0.0, 0.0, new Date(), false, Carrier.UNKNOWN, new java.util.HashMap());
                initialObservation.setReceptionTimeStamp(new Date());

                List<PotentialObservation> potentialObservations = new ArrayList<PotentialObservation>();
                try {
                        // If any filter throws, the error is only logged. potentialObservations
                        // then stays the empty list and no actions are added, so no position is
                        // saved, but the device state is still written after the loop.
                        DeviceFilter.DeviceFilterResult filterResult = DeviceFilter.applyAllFilters(initialDevice, initialObservation, transientObservedValues, permanentObservedValues);
                        potentialObservations = filterResult.potentialObservations;
                        actionsFromFilters.addAll(filterResult.actions);
                } catch (Exception e) {
                        LOG.error("Exception occured in one of the filters for customer {} and device uuid{} - id {}", initialDevice.getCustomerId(), initialDevice.getUuid(), initialDevice.getId(), e);
                } finally {
                        timer.observeDuration();
                }

                /*
                 * For each potential observation create a Position object and
                 * update database accordingly
                 */

                for (PotentialObservation po : potentialObservations) {
                        timer = latency.labels("position").startTimer();
                        final PositionImpl observation = po.getObservation();
                        Pair<Position, List<String>> positionWithProviderCodes = new Pair<Position, List<String>>(observation, new ArrayList<String>());
                        SensorDeviceImpl sensorDevice = null;
                        TagImpl tag = null;

                        LOG.trace("Observation: {}", po.getObservation());

                        // The provider decides which tables are touched. If it is neither a
                        // SensorDeviceImpl nor a TagImpl, both stay null and the position is saved
                        // with a generated id, with no device or tag update.
                        if (po.getAffectedProvider() instanceof SensorDeviceImpl) {
                                sensorDevice = (SensorDeviceImpl) po.getAffectedProvider();
                                LOG.debug("SensorDevice affected by observation: {}", sensorDevice.getUuid());
                        } else if (po.getAffectedProvider() instanceof TagImpl) {
                                tag = (TagImpl) po.getAffectedProvider();
                                // The tag's owner is filled in before publishing, because the tag
                                // branch of publishSubscription reads tag.getOwner().
                                enhanceTagWithOwnerData(initialDevice, tag);
                                LOG.debug("Tag affected by observation: {}", tag.getTagCode());
                        }

                        if (sensorDevice != null) {
                                // An observation whose location time is earlier than the device's
                                // last location time is flagged out of order. For example, a last
                                // location at 10:05 and an observation at 10:03 flags it. The
                                // first " position" in the event string becomes " position
                                // positionOutOfOrder", so an event string without " position"
                                // (with its leading space) is left unchanged.
                                if (sensorDevice.getLastLocationTimeStamp() != null && observation.getLocationTimeStamp() != null && sensorDevice.getLastLocationTimeStamp().getTime() > observation.getLocationTimeStamp().getTime()) {
                                        observation.setPositionOutOfOrder(true);
                                        observation.setEvent(observation.getEvent().replaceFirst(" position", " position positionOutOfOrder"));
                                }
                                observation.setSensorDevice(sensorDevice);
                                // The index is the provider's counter before this observation
                                // increments it further down.
                                observation.setIndex(sensorDevice.getCounter());
                                positionWithProviderCodes.getSecond().add(sensorDevice.getUuid());
                        } else if (tag != null) {
                                observation.setTag(tag);
                                observation.setIndex(tag.getCounter());
                                positionWithProviderCodes.getSecond().add(tag.getTagCode());
                        }

                        /*
                         * Save this position and position data. Save this first
                         * so our device can be updated with the id of this
                         * position. Save in positions table and later updated
                         * either tag or sensordevice tables
                         */

                        Long positionIndex = null;
                        if (sensorDevice != null) {
                                // The buffer may give back an existing position id to reuse for
                                // this provider; the third argument says whether the observation
                                // carries an outdoor or indoor location.
                                positionIndex = CircularPositionBuffer.getNextPositionIdentifier(sensorDevice.getId(), "sensorDevice", (observation.hasOutdoorPosition() || observation.hasIndoorLocation()));
                        } else if (tag != null) {
                                positionIndex = CircularPositionBuffer.getNextPositionIdentifier(tag.getId(), "tag", (observation.hasOutdoorPosition() || observation.hasIndoorLocation()));
                        }
                        PositionDAO positionDao = daoFactory.getPositionDAO();
                        // Without a reusable id, the row is inserted and flushed at once so that
                        // the generated id is available for the device's myPosition.id update
                        // below.
                        if (positionIndex == null) {
                                positionDao.saveOrUpdate(observation);
                                positionDao.flush();
                                positionIndex = observation.getId();
                        } else {
                                // With a reusable id, that id is assigned and saveOrUpdate writes
                                // over the existing row, so the device's position history does not
                                // grow past what the buffer hands out.
                                observation.setId(positionIndex);
                                positionDao.saveOrUpdate(observation);
                        }
                        timer.observeDuration();

                        timer = latency.labels("updateDevice").startTimer();

                        if (sensorDevice != null) {
                                LOG.trace("Updating sensor device");

                                // Marks that this loop writes the initial device's row, so the
                                // state update after the loop is skipped.
                                if (sensorDevice.getId().equals(initialDevice.getId())) {
                                        initialDeviceSaved = true;
                                }
                                // Outer test: the observation has no location, is out of order,
                                // has no timestamp, or is older than the device's last valid
                                // timestamp. Inner test: it lacks a location or is out of order,
                                // has a timestamp, and the device timestamp is not newer. Example:
                                // no location at t=100 with device timestamp 90 bumps the counter
                                // and moves myPosition. A located, in-order observation at 100
                                // with lastValid 120 fails the inner test, so only the state is
                                // written.
                                if ((!(observation.hasOutdoorPosition() || observation.hasIndoorLocation())) || observation.isPositionOutOfOrder() || observation.getTimeStamp() == null || (sensorDevice.getLastValidTimeStamp() != null && sensorDevice.getLastValidTimeStamp().getTime() > observation.getTimeStamp().getTime())) {
                                        if (((!(observation.hasOutdoorPosition() || observation.hasIndoorLocation())) || observation.isPositionOutOfOrder()) && observation.getTimeStamp() != null && (sensorDevice.getTimeStamp() == null || sensorDevice.getTimeStamp() <= observation.getTimeStamp().getTime())) {
                                                sensorDevice.incrementCounter();
                                                // This update cannot set myValidPosition, because
                                                // that column is written only for located, in-order
                                                // positions, which never reach this branch.
                                                updateSensorDeviceStateAndPosition(sensorDevice, observation.getTimeStamp().getTime(), observation);
                                        } else {
                                                updateSensorDeviceState(sensorDevice);
                                        }
                                } else {
                                        // A located, in-order, newer observation updates the
                                        // in-memory device first: location time, both counters,
                                        // embedded position and last valid time. The HQL update
                                        // that follows reads these values from the device.
                                        sensorDevice.setLastLocationTimeStamp(observation.getLocationTimeStamp());
                                        sensorDevice.incrementValidCounter();
                                        sensorDevice.incrementCounter();
                                        sensorDevice.setEmbeddedPosition(po.getObservation());
                                        sensorDevice.setLastValidTimeStamp(observation.getTimeStamp());
                                        updateSensorDeviceStateAndPosition(sensorDevice, observation.getTimeStamp().getTime(), observation);
                                }

                        } else if (tag != null) {
                                LOG.trace("Updating tag");
                                // A tag's counter increases on every observation, its valid
                                // counter only when the observation has a location. Embedded
                                // position and position are set either way before updateById
                                // writes the tag.
                                if (observation.hasOutdoorPosition() || observation.hasIndoorLocation()) {
                                        tag.incrementValidCounter();
                                        tag.incrementCounter();
                                } else {
                                        tag.incrementCounter();
                                }

                                tag.setEmbeddedPosition(po.getObservation());
                                tag.setPosition(po.getObservation());
                                TagDAO tagDao = daoFactory.getTagDAO();
                                tagDao.updateById(tag);
                        }

                        // Only observations not flagged doNotPassOnToRuleEngine are handed on
                        // through createdPositions; the position is saved either way.
                        if (!po.isDoNotPassOnToRuleEngine()) {
                                createdPositions.get(initialDevice.getCustomerId()).add(positionWithProviderCodes);
                        } else {
                                LOG.debug("Observation not passed to rule engine");
                        }
                        timer.observeDuration();

                        // The device event is broadcast only when a configuration exists and
                        // isPushDevice is Boolean TRUE; a null flag counts as false.
                        if (initialDevice.getSensorDeviceConfiguration() != null
                                && initialDevice.getSensorDeviceConfiguration().isPushDevice() != null
                                && initialDevice.getSensorDeviceConfiguration().isPushDevice().booleanValue()) {
                                publishDeviceEvent(po.getObservation());
                        }

                        // Every observation with a tag or sensor device also produces a
                        // subscription event. Its failures come back as CommandException, which
                        // ends handleDevice before any remaining observations and before the
                        // filter actions are sent.
                        if (tag != null) {
                                publishSubscription(po.getObservation(), null, null, tag);
                        } else if (sensorDevice != null) {
                                publishSubscription(po.getObservation(), null, sensorDevice, null);
                        }

                        // Owners marked device-only skip all asset handling.
                        if (!initialDevice.getOwner().isDeviceOnly()) {
                                /*
                                 * Fetch all assets linked to or positioned by this device.
                                 */
                                Set<AssetDeviceLinkImpl> adls = findAssetToDeviceLinks(po.getAffectedProvider().getId());

                                Set<AssetImpl> assets = findBySensorAndTracked(po.getAffectedProvider().getId(), adls);

                                // The same actionsFromFilters list is passed down, so actions from
                                // asset filters are sent together with the device filter actions
                                // at the end.
                                for (Asset asset : assets) {
                                        handleAsset(asset, po, initialDevice, observation, adls, actionsFromFilters);
                                }
                        }
                        // Device history is written only when the device's configuration sets a
                        // history TTL above zero.
                        if (sensorDevice != null && sensorDevice.getSensorDeviceConfiguration() != null && sensorDevice.getSensorDeviceConfiguration().getDeviceHistoryTTL() != null && sensorDevice.getSensorDeviceConfiguration().getDeviceHistoryTTL() > 0) {
                                ServiceFactory.createDeviceHistoryService().addObservation(sensorDevice, observation);
                        }
                }

                // The initial device may have produced no observation of its own, for example when
                // the filters failed or gave observations for tags. This still writes its filter
                // state, lastSeen and message-rate fields.
                if (!initialDeviceSaved) {
                        updateSensorDeviceState(initialDevice);
                }

                // Actions are converted for the initial device's customer. A send failure is
                // logged per message, and the remaining messages are still sent.
                List<ActionsMessage> actionsMessages = ActionToProtocolMessage.convert(actionsFromFilters, initialDevice.getCustomerId(), initialDevice);
                for (ActionsMessage msg : actionsMessages) {
                        try {
                                FilterStoreServer.service.actions.send(msg);
                        } catch (MessageNotSentException ex) {
                                LOG.error("Error while sending message {} to actions msg: {}\u030b", msg.actionName, msg.toString(), ex);
                        }
                }
        }

        /**
         * Updates one asset from one potential observation. It may refilter the asset's own valid
         * position, then patches device-sourced asset properties and writes the asset row. After
         * that it publishes events and, when tracking applies, writes asset and property history.
         */
        private void handleAsset(final Asset asset, final PotentialObservation po, final SensorDeviceImpl initialDevice, PositionImpl observation, Set<AssetDeviceLinkImpl> adls,
                List<DeviceFilter.ActionResult> actionsFromFilters) throws CommandException {
                Summary.Timer timer = latency.labels("asset").startTimer();
                /*
                 * Build formal, historic and current position
                 */
                final PositionImpl assetObservation = po.getObservation();

                // Only assets with no positioning provider but with their own valid position take
                // this path. A duplicate of the observation goes through the asset filters, and on
                // failure the unfiltered duplicate is used. The result is passed to
                // transferPosition for both the observation and the asset's valid position, and
                // that valid position is then saved.
                if (asset.getPositionedBy() == null && asset.getMyValidPosition() != null) {
                        Position tempAssetObservation = po.getObservation().duplicate();
                        try {
                                DeviceFilter.AssetFilterResult filterResult = DeviceFilter.applyAllFilters(initialDevice.getOwner(), asset, tempAssetObservation);
                                tempAssetObservation = filterResult.observation;
                                for (Action a : filterResult.actions) {
                                        actionsFromFilters.add(new DeviceFilter.ActionResult(a));
                                }
                        } catch (Exception e) {
                                LOG.error("Error applying device filters to asset observation", e);
                        }
                        tempAssetObservation.transferPosition(assetObservation);
                        tempAssetObservation.transferPosition(asset.getMyValidPosition());

                        PositionDAO positionDao = daoFactory.getPositionDAO();
                        positionDao.saveOrUpdate(((PositionImpl) asset.getMyValidPosition()));

                }


                /*
                 * Fetch asset properties from observation
                 */

                Set<AssetProperty> assetProperties = asset.getAssetProperties();
                //add only what is persisted to history
                List<AssetProperty> changedAssetProperties = new ArrayList<AssetProperty>();

                if (asset.getType() != null) {
                        // Only type properties of type "device" (ignoring case) are fed from
                        // observed values; all other type properties are left alone.
                        for (AssetTypeProperty atp : asset.getType().getTypeProperties()) {
                                if ("device".equalsIgnoreCase(atp.getType())) {

                                        for (Pair<String, String> obs : po.getObservedValues()) {
                                                /*
                                                 * Check if device observation
                                                 * matches asset type property
                                                 * observation
                                                 */
                                                if (obs.getFirst().equalsIgnoreCase(atp.getObservationType()) || DeviceLibrary.matchesDeviceProperty(obs.getFirst(), atp.getObservationType())) {

                                                        /*
                                                         * Find existing
                                                         * asset-property and
                                                         * patch, or create new
                                                         * asset-property from
                                                         * asset-type-property
                                                         */

                                                        AssetPropertyImpl ap = null;
                                                        // The existing property is found by name, ignoring
                                                        // case; the first match is used.
                                                        for (AssetProperty api : assetProperties) {
                                                                if (atp.getName().equalsIgnoreCase(api.getName())) {
                                                                        ap = (AssetPropertyImpl) api;
                                                                        break;
                                                                }
                                                        }
                                                        if (ap != null) {
                                                                // A property bound exclusively to one provider is
                                                                // updated only from that provider, meaning the same
                                                                // type code and the same id. Otherwise this observed
                                                                // value is skipped and the loop moves to the next
                                                                // one.
                                                                if (ap.getExclusivelyFrom() != null && (!ap.getExclusivelyFrom().getTypeCode().equalsIgnoreCase(po.getAffectedProvider().getTypeCode()) || !ap.getExclusivelyFrom().getId().equals(po.getAffectedProvider().getId()))) {
                                                                        //property is not updated from this sensor
                                                                        continue;
                                                                }
                                                        } else {
                                                                // If the asset has no such property yet, it is
                                                                // created from the type property and linked to the
                                                                // asset.
                                                                ap = new AssetPropertyImpl();
                                                                ap.setAsset(asset);
                                                                ap.setName(atp.getName());
                                                                ap.setValueType(atp.getValueType());
                                                                ap.setTypePropertyIdentifier(atp.getTypePropertyIdentifier());
                                                                ap.setPropertyTypeIdentifier(atp.getPropertyTypeIdentifier());
                                                                assetProperties.add(ap);
                                                        }

                                                        ap.setObservationType(atp.getObservationType());
                                                        ap.setType(atp.getType());
                                                        ap.setUnit(atp.getUnit());

                                                        // Set numeric value, if possible

                                                        if ("numeric".equalsIgnoreCase(atp.getValueType()) || "coordinate".equalsIgnoreCase(atp.getValueType())) {
                                                                try {
                                                                        ap.setNumberValue(Double.parseDouble(obs.getSecond()));
                                                                } catch (Exception e) {
                                                                        LOG.warn(new StringBuilder("Failed to parse <").append(obs.getSecond()).append("> as double when attempting to update asset property ").append(atp.getName()).append(" for asset ").append(asset.getId()).toString());
                                                                }
                                                        }

                                                        ap.setTextValue(obs.getSecond().trim());
                                                        ap.setLastUpdated(new Date());

                                                        // Each matching observed value saves the property
                                                        // and adds it to the changed list, which is what the
                                                        // property history receives later.
                                                        daoFactory.getAssetPropertyDAO().saveOrUpdate(ap);
                                                        changedAssetProperties.add(ap);
                                                }
                                        }
                                }
                        }
                }

                /*
                 * With all fresh data available, we may update our asset
                 * record.
                 */

                updateAsset(asset, po, assetObservation, adls);


                /* Push observation too if requested */

                if (initialDevice.getSensorDeviceConfiguration() == null || initialDevice.getSensorDeviceConfiguration().isPushAsset()) {
                        publishAssetEvent(asset, assetObservation);
                }


                // The asset is passed, so publishSubscription takes its asset branch; the initial
                // device is ignored there.
                publishSubscription(assetObservation, asset, initialDevice, null);



                /*
                 * Push history data to tracking service
                 */

                if (asset.getTracking() == Tracking.ALWAYS || (asset.isTracked() && (asset.getTracking() == Tracking.MANUAL || asset.getTracking() == null))) {

                        // The TTL ends up in seconds. A customer value in milliseconds is divided
                        // by 1000, so 86,400,000 becomes 86,400. Otherwise the service provider
                        // default, counted in days, is multiplied by 86,400, so 30 becomes
                        // 2,592,000. If both are null, ttl stays null.
                        Long ttl = initialDevice.getOwner().getHistoryTimeToLiveInMillis();

                        if (ttl != null) {
                                ttl = ttl / 1000;
                        } else {
                                ttl = initialDevice.getOwner().getServiceProvider().getHistoryTimeToLiveDefault();
                                if (ttl != null) {
                                        ttl = ttl * 24 * 60 * 60;
                                }
                        }

                        LOG.trace("Tracking/history enabled on asset with ttl {}", ttl);
                        
                        Map<String, String> sourceInfo = new HashMap<String, String>();
                        // The source is identified by the provider id of the observation, which
                        // may be a sensor device or a tag.
                        sourceInfo.put("id", String.valueOf(po.getAffectedProvider().getId()));
                        Map<String, String> prop = new HashMap<String, String>();
                        // Add some properties
                        prop.put("carrier", observation.getCarrier().toString());
                        // The carrier comes from the observation's Carrier field here, while the
                        // event publishers take "carrier" from the extra properties.
                        prop.put("edge", observation.getExtraProperties().get("edge"));
                        String obsEvents = assetObservation.getEvent();
                        prop.put("_events", obsEvents);
                        List<Object> data = new ArrayList<Object>();
                        data.add(observation);
                        Position assetPosition = null;
                        // The asset position goes into history only when the asset's embedded
                        // position has a location. The observation's full zone list is copied onto
                        // it first.
                        if (
                               asset.getEmbeddedPosition() != null && (asset.getEmbeddedPosition().hasIndoorLocation() || asset.getEmbeddedPosition().hasOutdoorPosition())
                             ) {
                                assetPosition = asset.getEmbeddedPosition();
                                assetPosition.setInsideZonesFull(assetObservation.getInsideZonesFull()); //Add info of every zone the observation is inside
                         }
                        // Both history calls use the observation timestamp. Property history also
                        // gets the reception time and only the properties changed in this call.
                        ServiceFactory.createHistoryDatabaseService().addToAssetHistory("observation", asset, assetPosition, "device", sourceInfo, data, prop, assetObservation.getTimeStamp(), ttl);
                        ServiceFactory.createHistoryDatabaseService().addPropertyHistory(asset, changedAssetProperties, assetObservation.getTimeStamp(), assetObservation.getReceptionTimeStamp(), ttl);
                }
                timer.observeDuration();
        }

        /**
         * Faster update asset 
         */
        private void updateAsset(Asset asset, PotentialObservation po, Position position, Set<AssetDeviceLinkImpl> adls) {
                Session session = HibernateUtil.getSessionFactory().getCurrentSession();

                StringWriter hql = new StringWriter();
                hql.write("UPDATE AssetImpl as asset SET asset.timeStamp = :timeStamp");

                Long posById = null;
                if (position.hasOutdoorPosition() || position.hasIndoorLocation()) {
                        if (!position.isPositionOutOfOrder()) {
                                // The in-memory asset is updated first because the bound
                                // parameters are read back from these getters, such as
                                // getInsideZonesString.
                                asset.setInsideZones(position.getInsideZones());
                                asset.setInsideZonesFull(position.getInsideZonesFull());
                                asset.setEmbeddedPosition(position);
                                asset.setLastValidTimeStamp(position.getTimeStamp());

                                hql.write(", asset.insideZonesString = :insideZonesString");
                                hql.write(", asset.insideZonesFullString = :insideZonesFullString");
                                hql.write(", asset.lastValidTimeStamp = :lastValidTimeStamp");
                                // The embedded columns are written only when the asset reports its
                                // embedded position as set.
                                if (asset.isEmbeddedPositionSet()) {
                                        hql.write(", asset.embeddedLatitude = :embeddedLatitude");
                                        hql.write(", asset.embeddedLongitude = :embeddedLongitude");
                                        hql.write(", asset.embeddedAccuracy = :embeddedAccuracy");
                                        hql.write(", asset.embeddedFloor = :embeddedFloor");
                                        hql.write(", asset.embeddedAddress = :embeddedAddress");
                                        hql.write(", asset.embeddedTextual = :embeddedTextual");
                                        hql.write(", asset.embeddedTimestamp = :embeddedTimestamp");

                                        hql.write(", asset.embeddedLocationId = :embeddedLocationId");
                                        hql.write(", asset.embeddedLocationX = :embeddedLocationX");
                                        hql.write(", asset.embeddedLocationY = :embeddedLocationY");
                                        hql.write(", asset.embeddedLocationZ = :embeddedLocationZ");

                                }

                                // positionedBy changes when the asset has neither a positioning
                                // provider nor a valid position of its own, or when a different
                                // provider positions it. An asset with its own valid position and
                                // no provider keeps positionedBy untouched.
                                if ((asset.getPositionedBy() == null && asset.getMyValidPosition() == null) || ((asset.getPositionedBy() != null && !asset.getPositionedBy().getId().equals(po.getAffectedProvider().getId())))) {
                                        LOG.debug(new StringBuilder("Different position provider, changing! ").append(asset.getPositionedBy()).append(" ").append(po.getAffectedProvider().getId()).toString());
                                        posById = po.getAffectedProvider().getId();
                                        hql.write(", asset.positionedBy = :posById");
                                }

                                // If no active link to the observing provider was loaded, one is
                                // created. A provider that positions an asset is thereby always
                                // linked to it after a located, in-order observation.
                                boolean hasADL = false;
                                for (AssetDeviceLinkImpl adl : adls) {
                                        if (adl.getDevice().getId().equals(po.getAffectedProvider().getId())) {
                                                hasADL = true;
                                                break;
                                        }
                                }
                                if (!hasADL) {
                                        AssetDeviceLinkImpl adl = new AssetDeviceLinkImpl();
                                        adl.setAsset(asset);
                                        adl.setDateCreated(new Date());
                                        adl.setCustomer(asset.getOwner());
                                        adl.setDevice(po.getAffectedProvider());
                                        daoFactory.getAssetDeviceLinkDAO().saveOrUpdate(adl);
                                }
                        }
                }

                hql.write(" WHERE asset.id= :id");

                Query query = session.createQuery(hql.toString());

                // The position must have a timestamp here; the caller's observation is used as it
                // is.
                query.setLong("timeStamp", position.getTimeStamp().getTime());

                query.setLong("id", asset.getId());
                if ((position.hasOutdoorPosition() || position.hasIndoorLocation()) && !position.isPositionOutOfOrder()) {
                        query.setString("insideZonesString", asset.getInsideZonesString());
                        query.setString("insideZonesFullString", asset.getInsideZonesFullString());
                        query.setTimestamp("lastValidTimeStamp", asset.getLastValidTimeStamp());

                        if (asset.isEmbeddedPositionSet()) {
                                Position p = asset.getEmbeddedPosition();
                                query.setTimestamp("embeddedTimestamp", p.getTimeStamp());
                                // setDouble and setLong take primitives, so missing coordinates,
                                // accuracy and floor are written as 0 instead of null.
                                query.setDouble("embeddedLatitude", p.getLatitude() == null ? 0 : p.getLatitude());
                                query.setDouble("embeddedLongitude", p.getLongitude() == null ? 0 : p.getLongitude());
                                query.setDouble("embeddedAccuracy", p.getAccuracy() == null ? 0 : p.getAccuracy());
                                query.setLong("embeddedFloor", p.getFloor() == null ? 0 : p.getFloor());
                                query.setString("embeddedTextual", p.getTextual());
                                query.setString("embeddedAddress", p.getAddress());

                                query.setString("embeddedLocationId", p.getIndoorLocation() != null ? p.getIndoorLocation().getLocationId() : null);
                                query.setDouble("embeddedLocationX", p.getX() == null ? 0 : p.getX());
                                query.setDouble("embeddedLocationY", p.getY() == null ? 0 : p.getY());
                                query.setDouble("embeddedLocationZ", p.getZ() == null ? 0 : p.getZ());

                        }
                        // posById is non-null only when the positionedBy fragment was added above,
                        // which keeps the named parameters in step with the query text.
                        if (posById != null) {
                                query.setLong("posById", posById);
                        }
                }

                query.executeUpdate();
        }

        /**
         * Loads the non-deleted links for the given device id; collecting them in a set keeps each
         * link once.
         */
        private Set<AssetDeviceLinkImpl> findAssetToDeviceLinks(Long sensorId) {
                Set<AssetDeviceLinkImpl> adls = new HashSet<AssetDeviceLinkImpl>();
                Session session = HibernateUtil.getSessionFactory().getCurrentSession();

                String adlHql = "from AssetDeviceLinkImpl as adl where adl.device = :sensorId AND adl.deleted = false";
                Query adlQuery = session.createQuery(adlHql);
                adlQuery.setLong("sensorId", sensorId);
                adls.addAll(adlQuery.list());

                return adls;
        }

        /**
         * Combines two sources. Every non-deleted asset reached through the links is kept, along
         * with every non-deleted asset positioned by this provider that is not already linked.
         * Linked assets that are deleted still go into idsFromAdl, so the second query cannot
         * bring them back.
         */
        private Set<AssetImpl> findBySensorAndTracked(Long sensorId, Set<AssetDeviceLinkImpl> adls) {
                Set<AssetImpl> relevantAssets = new HashSet<AssetImpl>();
                Set<Long> idsFromAdl = new HashSet<Long>();
                for (AssetDeviceLinkImpl adl : adls) {
                        AssetImpl asset = (AssetImpl) adl.getAsset();
                        // Reading a property makes Hibernate initialize the asset if it is a
                        // proxy, while the session is open.
                        asset.getName();
                        idsFromAdl.add(asset.getId());
                        if (!asset.isDeleted()) {
                                relevantAssets.add(asset);
                        }
                }

                Session session = HibernateUtil.getSessionFactory().getCurrentSession();

                // The NOT IN clause and its parameter list are added only when there are linked
                // ids to bind.
                String hql = new StringBuilder("from AssetImpl as asset where asset.positionedBy = :sensorId AND asset.deleted = false").append(idsFromAdl.size() > 0 ? " AND asset.id NOT IN (:ids)" : "").toString();

                Query query = session.createQuery(hql);
                if (idsFromAdl.size() > 0) {
                        query.setParameterList("ids", idsFromAdl);
                }
                query.setLong("sensorId", sensorId);
                // The result may be served from Hibernate's query cache when that cache is
                // enabled.
                query.setCacheable(true);
                relevantAssets.addAll(query.list());


                return relevantAssets;
        }

        /**
         * Find {@link no.fenreza.findit.domain.SensorDevice} based on uuid-field.
         * These should be globally unique.
         *
         * @param uuid
         * @return
         */
        private List<SensorDeviceImpl> findSensorDeviceByUuid(String uuid) {
                return findSensorDevice("dev.uuid = :searchTerm", uuid);

        }

        /**
         * Find {@link no.fenreza.findit.domain.SensorDevice} based on primary-key property.
         * These should be globally unique.
         *
         * @param primaryProperty
         * @return
         */
        private List<SensorDeviceImpl> findSensorDeviceByPrimaryProperty(String primaryProperty) {
                // The search pattern puts '|' before the value and '}' after it, with wildcards
                // around both. For "abc" it is "%|abc}%", matched without regard to case. Any % or
                // _ inside the value also acts as a LIKE wildcard.
                return findSensorDevice("lower(dev.primaryPropertiesString) like lower(:searchTerm)", new StringBuilder("%|").append(primaryProperty).append("}%").toString());
        }

        private List<SensorDeviceImpl> findSensorDevice(String searchHQL, String searchTerm) {
                Session session = HibernateUtil.getSessionFactory().getCurrentSession();

                // The constructor projection loads only the listed columns into new
                // SensorDeviceImpl objects. The owner is not among them and is set separately
                // below.
                String hql = new StringBuilder("select new SensorDeviceImpl(dev.id, dev.name, dev.uuid, dev.sensorDeviceConfiguration, dev.owner.id, dev.serviceProvider.id, dev.tracked, dev.timeStamp, dev.counter, dev.validCounter, dev.delayBeforeGpsTrust, dev.lastBeaconUpdate, dev.nextTimeoutPerFilterString, dev.nextFilterTimeout, dev.filterConfigString, dev.filterStateString, dev.sensorDeviceType, dev.accumulatedPropertiesString, dev.transitiveToPermanentMode, dev.transitiveToPermanentEndTime, dev.lastSeen, dev.lastValidTimeStamp, dev.messagesPerHour, dev.messagesPerTimeMeasurement, dev.messagesPerTimeCounter, dev.primaryPropertiesString, dev.lastLocationTimeStamp, dev.resourceId, dev.description) from SensorDeviceImpl as dev left join dev.sensorDeviceConfiguration where ").append(searchHQL).append(" AND dev.deleted = faLse AND dev.owner.deleted = false AND dev.owner.id IS NOT NULL AND dev.active = true").toString();

                Query query = session.createQuery(hql);
                query.setString("searchTerm", searchTerm);

                List<SensorDeviceImpl> devices = query.list();

                Map<Long, Boolean> foundDevices = new HashMap<Long, Boolean>();

                // Walking backwards keeps removal by index from shifting elements not yet visited,
                // and keeps the last copy of each id. Example: ids [5,7,5]. At n=2, 5 is kept. At
                // n=1, 7 is kept. At n=0, the second 5 is removed, leaving [7,5].
                for (int n = devices.size() - 1; n >= 0; n--) {
                        if (foundDevices.get(devices.get(n).getId()) == null) {
                                foundDevices.put(devices.get(n).getId(), true);
                        } else {
                                devices.remove(n);
                        }
                }

                for (SensorDeviceImpl d : devices) {
                        // Every returned device gets its owner from a lookup by customer id.
                        // handleDevice and the publishers rely on getOwner being filled.
                        d.setOwner(FindCustomerWithAddrLookupDataCmd.findCustomer(d.getCustomerId()));
                }
                return devices;

        }

        /**
         * A tag of the same customer reuses the device's owner without another lookup. A tag of
         * another customer gets its owner looked up. A tag with no customer id keeps whatever
         * owner it had.
         */
        private void enhanceTagWithOwnerData(SensorDeviceImpl initialDevice, TagImpl tag) {
                if (tag.getCustomerId() != null && initialDevice.getCustomerId() != null && tag.getCustomerId().equals(initialDevice.getCustomerId())) {
                        tag.setOwner(initialDevice.getOwner());
                } else if (tag.getCustomerId() != null) {
                        tag.setOwner(FindCustomerWithAddrLookupDataCmd.findCustomer(tag.getCustomerId()));
                }
        }

        /**
         * Writes the device's position pointer and full state in one update. positionedBy is
         * cleared and lastSeen becomes now. myValidPosition and the embedded columns are set only
         * when the position has a location and is in order.
         */
        private void updateSensorDeviceStateAndPosition(SensorDevice device, Long timeStamp, Position position) {
                Session session = HibernateUtil.getSessionFactory().getCurrentSession();
                boolean valid = (position.hasIndoorLocation() || position.hasOutdoorPosition()) && !position.isPositionOutOfOrder();
                String validPosition = (valid ? ", dev.myValidPosition.id = :positionId" : "");
                // Beacon and battery columns are added only when the device holds a value, so a
                // null in memory never overwrites a stored value.
                String beaconUpdate = (device.getLastBeaconUpdate() != null ? ", dev.lastBeaconUpdate = :lastBeaconUpdate" : "");
                String batteryUpdate = (device.getBattery() != null ? ", dev.battery = :batteryLevel" : "");
                StringWriter hql = new StringWriter();
                hql.write(new StringBuilder("UPDATE SensorDeviceImpl  as dev SET dev.myPosition.id = :positionId, dev.positionedBy = null, dev.lastSeen = :lastSeen, dev.timeStamp = :timeStamp").append(validPosition).append(beaconUpdate).append(batteryUpdate).append(", dev.tracked = :tracked , dev.counter = :counter, dev.validCounter = :validCounter, dev.filterStateString = :filterState").append(", dev.nextTimeoutPerFilterString = :nextTimeoutPerFilterString, dev.nextFilterTimeout = :nextFilterTimeout").append(", dev.accumulatedPropertiesString = :accumulatedProperties, dev.lastValidTimeStamp = :lastValidTimeStamp, dev.lastLocationTimeStamp = :lastLocationTimeStamp").append(", dev.messagesPerHour = :messagesPerHour, dev.messagesPerTimeMeasurement = :messagesPerTimeMeasurement, dev.messagesPerTimeCounter = :messagesPerTimeCounter").toString());
                if (valid && device.isEmbeddedPositionSet()) {
                        hql.write(", dev.embeddedLatitude = :embeddedLatitude");
                        hql.write(", dev.embeddedLongitude = :embeddedLongitude");
                        hql.write(", dev.embeddedAccuracy = :embeddedAccuracy");
                        hql.write(", dev.embeddedFloor = :embeddedFloor");
                        hql.write(", dev.embeddedAddress = :embeddedAddress");
                        hql.write(", dev.embeddedTextual = :embeddedTextual");
                        hql.write(", dev.embeddedTimestamp = :embeddedTimestamp");
                        
                        hql.write(", dev.embeddedLocationId = :embeddedLocationId");
                        hql.write(", dev.embeddedLocationX = :embeddedLocationX");
                        hql.write(", dev.embeddedLocationY = :embeddedLocationY");
                        hql.write(", dev.embeddedLocationZ = :embeddedLocationZ");
                        
                }
                hql.write(" WHERE dev.id= :id");

                Query query = session.createQuery(hql.toString());
                query.setString("filterState", device.getFilterStateString());
                query.setString("nextTimeoutPerFilterString", device.getNextTimeoutPerFilterString());
                query.setParameter("nextFilterTimeout", device.getNextFilterTimeout());
                query.setString("accumulatedProperties", device.getAccumulatedPropertiesString());
                // The position must already have an id, which is why the insert-and-flush or the
                // id assignment happens before this call.
                query.setLong("positionId", position.getId());
                query.setBoolean("tracked", device.isTracked());
                query.setLong("timeStamp", timeStamp);
                query.setLong("counter", device.getCounter());
                query.setLong("validCounter", device.getValidCounter());
                query.setLong("messagesPerTimeCounter", device.getMessagesPerTimeCounter());
                query.setTimestamp("messagesPerTimeMeasurement", device.getMessagesPerTimeMeasurement());
                query.setDouble("messagesPerHour", device.getMessagesPerHour() == null ? 0 : device.getMessagesPerHour());
                query.setLong("id", device.getId());
                query.setTimestamp("lastSeen", new Date());
                query.setTimestamp("lastValidTimeStamp", device.getLastValidTimeStamp());
                query.setTimestamp("lastLocationTimeStamp", device.getLastLocationTimeStamp());
                
                if (valid && device.isEmbeddedPositionSet()) {
                        Position p = device.getEmbeddedPosition();
                        query.setTimestamp("embeddedTimestamp", p.getTimeStamp());
                        query.setDouble("embeddedLatitude", p.getLatitude() == null ? 0 : p.getLatitude());
                        query.setDouble("embeddedLongitude", p.getLongitude() == null ? 0 : p.getLongitude());
                        query.setDouble("embeddedAccuracy", p.getAccuracy() == null ? 0 : p.getAccuracy());
                        query.setLong("embeddedFloor", p.getFloor() == null ? 0 : p.getFloor());
                        query.setString("embeddedTextual", p.getTextual());
                        query.setString("embeddedAddress", p.getAddress());
                        
                        query.setString("embeddedLocationId", p.getIndoorLocation() != null ? p.getIndoorLocation().getLocationId() : null);
                        query.setDouble("embeddedLocationX", p.getX() == null ? 0 : p.getX());
                        query.setDouble("embeddedLocationY", p.getY() == null ? 0 : p.getY());
                        query.setDouble("embeddedLocationZ", p.getZ() == null ? 0 : p.getZ());
                        
                }
                

                // Bound only when the matching fragment was added, because binding a parameter
                // that is not in the query fails.
                if (!beaconUpdate.isEmpty()) {
                        query.setLong("lastBeaconUpdate", device.getLastBeaconUpdate());
                }
                if (!batteryUpdate.isEmpty()) {
                        query.setLong("batteryLevel", device.getBattery());
                }
                query.executeUpdate();

        }

        /**
         * A lighter update used when the position pointer and counters must not move. It writes
         * tracking, filter state, message-rate fields and, when present, beacon and battery.
         * lastSeen here is the device's own value, not now.
         */
        private void updateSensorDeviceState(SensorDevice device) {
                Session session = HibernateUtil.getSessionFactory().getCurrentSession();

                String beaconUpdate = (device.getLastBeaconUpdate() != null ? ", dev.lastBeaconUpdate = :lastBeaconUpdate" : ""); //to make sure the column is preserved
                String batteryUpdate = (device.getBattery() != null ? ", dev.battery = :batteryLevel" : ""); //to make sure the column is preserved
                String hql = new StringBuilder("UPDATE SensorDeviceImpl  as dev SET dev.tracked = :tracked, dev.lastSeen = :lastSeen, dev.filterStateString = :filterState").append(beaconUpdate).append(batteryUpdate).append(", dev.messagesPerHour = :messagesPerHour, dev.messagesPerTimeMeasurement = :messagesPerTimeMeasurement, dev.messagesPerTimeCounter = :messagesPerTimeCounter").append(" WHERE dev.id= :id").toString();

                Query query = session.createQuery(hql);
                query.setString("filterState", device.getFilterStateString());
                query.setBoolean("tracked", device.isTracked());
                query.setLong("id", device.getId());
                query.setTimestamp("lastSeen", device.getLastSeen());
                if (!beaconUpdate.isEmpty()) {
                        query.setLong("lastBeaconUpdate", device.getLastBeaconUpdate());
                }
                if (!batteryUpdate.isEmpty()) {
                        query.setLong("batteryLevel", device.getBattery());
                }
                query.setLong("messagesPerTimeCounter", device.getMessagesPerTimeCounter());
                query.setTimestamp("messagesPerTimeMeasurement", device.getMessagesPerTimeMeasurement());
                query.setDouble("messagesPerHour", device.getMessagesPerHour());


                query.executeUpdate();

        }

        /**
         * The provider comes from the observation, the sensor device first and otherwise the tag.
         * The branch is chosen by what is passed: an asset, else a tag, else a device. The event
         * created by the database service is parsed from its JSON into an EventMessage and sent to
         * the subscription channel. Any failure becomes a CommandException; a send failure also
         * logs the JSON.
         */
        private void publishSubscription(Position observation, Asset asset, SensorDevice device, Tag tag) throws CommandException {
                try {

                        PositionProvider posProvider = observation.getSensorDevice();

                        if (posProvider == null) {
                                posProvider = observation.getTag();
                        }
                        Map<String, String> sourceData = new HashMap<String, String>();
                        sourceData.put("id", String.valueOf(posProvider.getId()));
                        sourceData.put("resourceId", String.valueOf(posProvider.getResourceId()));
                        sourceData.put("identifierCode", posProvider.getIdentifierCode());
                        
                        List<Object> data = new ArrayList<Object>();
                        populateObservationData(observation, data);
                        Map<String, String> properties = new HashMap<String, String>();
                        //Add some properties
                        properties.put("carrier", observation.getExtraProperties().get("carrier"));
                        properties.put("edge", observation.getExtraProperties().get("edge"));
                        Event e = null;
                        if (asset != null) {
                                e = ServiceFactory.createDatabaseService().createEvent("observation", observation.getEvent(), asset, "asset", asset.getId(), observation, asset.getOwner().getId(), asset.getOwner().getServiceProvider().getId(), "", properties, sourceData, posProvider.getTypeCode(), data, observation.getTimeStamp());
                        } else if (tag != null) {
                                e = ServiceFactory.createDatabaseService().createEvent("observation", observation.getEvent(), tag, "tag", tag.getId(), observation, tag.getOwner().getId(), tag.getOwner().getServiceProviderId(), "", properties, sourceData, posProvider.getTypeCode(), data, observation.getTimeStamp());
                        } else {
                                e = ServiceFactory.createDatabaseService().createEvent("observation", observation.getEvent(), device, "device", device.getId(), observation, device.getOwner().getId(), device.getOwner().getServiceProviderId(), "", properties, sourceData, posProvider.getTypeCode(), data, observation.getTimeStamp());
                        }

                        String json = e.getData();
                        try {
                                FilterStoreServer.service.subscription.send(ProtocolMessage.fromJson(EventMessage.class, json));
                        } catch (Exception ee) {
                                LOG.error(new StringBuilder("Send EventMessage to subscription failed: ").append(json).toString(), ee);
                                throw ee;
                        }

                } catch (ServiceException e) {
                        throw new CommandException("Exception while creating or publishing subscription event", e);
                } catch (Exception e) {
                        throw new CommandException("Exception while creating or publishing subscription event", e);
                }
        }

        /* Handle publish events */
        private void publishAssetEvent(Asset asset, Position observation) {

                PositionProvider posProvider = observation.getSensorDevice();

                if (posProvider == null) {
                        posProvider = observation.getTag();
                }
                Map<String, String> sourceData = new HashMap<String, String>();
                sourceData.put("id", String.valueOf(posProvider.getId()));
                sourceData.put("resourceId", String.valueOf(posProvider.getResourceId()));
                if (posProvider != null) {
                        sourceData.put("identifierCode", posProvider.getIdentifierCode());
                }

                List<Object> data = new ArrayList<Object>();
                populateObservationData(observation, data);
                Map<String, String> properties = new HashMap<String, String>();
                //Add some properties
                properties.put("carrier", observation.getExtraProperties().get("carrier"));
                properties.put("edge", observation.getExtraProperties().get("edge"));

                try {
                        // The event is owned by the asset's owner and that owner's service
                        // provider, with the provider's type code as source type.
                        Event e = ServiceFactory.createDatabaseService().saveAndPublishEvent("observation", observation.getEvent(), asset, "asset", asset.getId(), observation, asset.getOwner().getId(), asset.getOwner().getServiceProvider().getId(), "", properties, sourceData, posProvider.getTypeCode(), data, observation.getTimeStamp(), true);
                        String json = e.getData();
                        FilterStoreServer.service.broadcast.send(ProtocolMessage.fromJson(EventMessage.class, json));
                } catch (Exception e) {
                        LOG.error("Publish device event failed", e);
                }

        }

        /**
         * Turns permanent properties that the device library marks as data values into
         * ObservationDataValue entries, with their type name, value and unit. Properties unknown
         * to the library are skipped. A NUMBER value that is not numeric makes Double.valueOf
         * throw NumberFormatException out of this method. Types other than NUMBER and TEXT give an
         * entry with no value.
         */
        private void populateObservationData(Position observation, List<Object> data) {
                // Add permanent properties that are described as data values in the device library to the data list.
                Map<String, String> props = observation.getPermanentProperties();
                for (String key : props.keySet()) {
                        DevicePropertyDescription dpd = DeviceLibrary.findDeviceProperty(key);
                        if (dpd != null && dpd.isDataValue()) {
                                ObservationDataValue v = new ObservationDataValue();
                                v.setType(dpd.getName());
                                if (dpd.getType() != null && dpd.getType().equals(DevicePropertyDescription.DevicePropertyType.NUMBER)) {
                                        v.setValueType("numeric");
                                        v.setNumericValue(Double.valueOf(props.get(key)));
                                } else if (dpd.getType() != null && dpd.getType().equals(DevicePropertyDescription.DevicePropertyType.TEXT)) {
                                        v.setValueType("text");
                                        v.setTextValue(props.get(key));
                                }
                                if (dpd.getUnit() != null) {
                                        v.setUnit(dpd.getUnit().getName());
                                }
                                data.add(v);
                        }
                }
        }

        /**
         * The source type is "device" when the observation has a sensor device, otherwise "tag".
         * The customer and service provider ids come from the owner of whichever is set. The event
         * is saved and broadcast like the asset event, and its failures are only logged.
         */
        private void publishDeviceEvent(Position observation) {

                String posProviderType = "device";
                PositionProvider posProvider = observation.getSensorDevice();
                SensorDevice device = observation.getSensorDevice();
                Tag tag = null;
                if (posProvider == null) {
                        posProvider = observation.getTag();
                        tag = observation.getTag();
                        posProviderType = "tag";
                }

                Long customerId = null;
                Long serviceProviderId = null;

                // When the observation has no sensor device, the tag's owner supplies the customer
                // and service provider; if it has neither, both ids stay null.
                if (device != null) {
                        customerId = device.getOwner().getId();
                        serviceProviderId = device.getOwner().getServiceProviderId();
                }
                if (tag != null) {
                        customerId = tag.getOwner().getId();
                        serviceProviderId = tag.getOwner().getServiceProviderId();
                }
                Map<String, String> sourceData = new HashMap<String, String>();
                sourceData.put("id", String.valueOf(posProvider.getId()));
                sourceData.put("resourceId", String.valueOf(posProvider.getResourceId()));
                sourceData.put("identifierCode", posProvider.getIdentifierCode());
                List<Object> data = new ArrayList<Object>();
                populateObservationData(observation, data);
                Map<String, String> properties = new HashMap<String, String>();
                //Add some properties
                properties.put("carrier", observation.getExtraProperties().get("carrier"));
                properties.put("edge", observation.getExtraProperties().get("edge"));

                try {

                        Event e = ServiceFactory.createDatabaseService().saveAndPublishEvent("observation", observation.getEvent(), posProvider, posProviderType, posProvider.getId(), observation, customerId, serviceProviderId, "", properties, sourceData, posProvider.getTypeCode(), data, observation.getTimeStamp(), true);
                        String json = e.getData();

                        FilterStoreServer.service.broadcast.send(ProtocolMessage.fromJson(EventMessage.class, json));

                } catch (Exception e) {
                        LOG.error("Publish device event failed", e);
                }

        }
}
