/*
 * Resolves which known beacon a device observation most likely came from, then moves the
 * observation onto that beacon's stored position and records the tag details on it. Each call to
 * apply reads the filter configuration, then looks up the database beacons for every observed tag
 * code. It updates those beacons' battery, last-seen and error counters, and picks a best beacon
 * by technology priority and corrected RSSI. Filter state set through set and read through get
 * links consecutive calls: GPS-only observations store the last GPS fix and are checked against
 * the last resolved beacon, and beacon observations are checked against the last GPS fix. Those
 * checks count position errors, may disable beacons and fire the onMaximumGpsDistance or
 * onMaximumGpsSpeed hooks.
 */
package no.fenreza.cloud.filterstore.devicefilter;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import no.fenreza.findit.cfg.HibernateUtil;
import no.fenreza.findit.dao.BeaconDAO;
import no.fenreza.findit.dao.hibernate.HibernateDAOFactory;
import no.fenreza.findit.domain.BeaconImpl;
import no.fenreza.findit.domain.FilterConfiguration;
import no.fenreza.findit.domain.Position;
import no.fenreza.findit.util.TrackingUtilities;

import org.hibernate.Query;
import org.hibernate.Session;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Device filter whose per-call work happens in apply; the private helpers run HQL against the
 * current Hibernate session, so a session must already be bound when apply runs.
 */
public class BeaconResolveFilter extends DeviceFilter {
    private static final Logger LOG = LoggerFactory.getLogger(BeaconResolveFilter.class);

    public BeaconResolveFilter() {
        super("beac");
    }

    /**
     * Declares each tunable parameter with its type and default, plus the two action hooks that
     * apply fires through perform.
     */
    @Override
    public FilterConfiguration getDefaultConfiguration() {
        FilterConfiguration fc = new FilterConfiguration();
        fc.getConfigurationParameters().put("minimumRssiEnabled", "boolean");
        fc.getConfigurationDefaults().put("minimumRssiEnabled", "false");
        fc.getConfigurationParameters().put("minimumRssi", "integer");
        fc.getConfigurationDefaults().put("minimumRssi", "0");

        // The -1 defaults leave the distance and speed checks off, because apply only runs them
        // when the parsed value is above zero.
        fc.getConfigurationParameters().put("maximumGpsDistance", "integer");
        fc.getConfigurationDefaults().put("maximumGpsDistance", "-1");

        fc.getConfigurationParameters().put("maximumGpsSpeed", "integer");
        fc.getConfigurationDefaults().put("maximumGpsSpeed", "-1");

        fc.getConfigurationParameters().put("techPriority", "string");
        fc.getConfigurationDefaults().put("techPriority", "");

        // errorsBeforeDisable at -1 never disables a beacon, and an empty gpsEventToAddErrors
        // means every event may add errors.
        fc.addParameter("errorsBeforeDisable", "integer", "-1");
        fc.addParameter("gpsEventToAddErrors", "string", "");

        fc.getActionHooks().add("onMaximumGpsDistance");
        fc.getActionHooks().add("onMaximumGpsSpeed");
        return fc;
    }

    /**
     * Always returns through returnPotentialObservations, whether or not the filter is enabled;
     * when enabled it may first rewrite the observation's position, source, validity and
     * properties.
     */
    @Override
    public List<PotentialObservation> apply(PotentialObservation po) throws Exception {
        if (!isEnabled()) {
            return returnPotentialObservations(po);
        }

        boolean minimumRssiEnabled = false;
        double minimumRssi = 0;
        double maximumGpsDistance = -1;
        double maximumGpsSpeed = -1;
        long errorsBeforeDisable = -1;
        String gpsEventToAddErrors = "";

        // Only the exact string "true" turns the RSSI floor on; anything else, including "TRUE",
        // leaves it off.
        if (getConfiguration("minimumRssiEnabled") != null && getConfiguration("minimumRssiEnabled").equals("true")) {
            minimumRssiEnabled = true;
        }

        // Each numeric parameter that is missing or unparsable keeps the default set above instead
        // of failing the observation.
        try {
            minimumRssi = Double.parseDouble(getConfiguration("minimumRssi"));
        } catch (Exception ex) {}

        try {
            maximumGpsDistance = Double.parseDouble(getConfiguration("maximumGpsDistance"));
        } catch (Exception ex) {}

        try {
            maximumGpsSpeed = Double.parseDouble(getConfiguration("maximumGpsSpeed"));
        } catch (Exception ex) {}

        try {
            errorsBeforeDisable = Long.parseLong(getConfiguration("errorsBeforeDisable"));
        } catch (Exception ex) {}

        gpsEventToAddErrors = getConfiguration("gpsEventToAddErrors");
        if (gpsEventToAddErrors == null) {
            gpsEventToAddErrors = "";
        } else {
            gpsEventToAddErrors = gpsEventToAddErrors.trim();
        }

        // The observation's tag entries; an empty map means this is not a beacon observation, and
        // both the GPS-only branch and the beacon branch key off that.
        Map<String, ObservedTag> beacons = findObservedProperties(po, "tag");

        // GPS-only branch: speed checking is on, no tags were seen and the observation is valid,
        // so it is treated as a possible GPS fix.
        if (maximumGpsSpeed > 0 && beacons.isEmpty() && po.getObservation().getValid()) {
            // Does not look like a beacon obaservation, but is this event
            // conditioned?
            if (gpsEventToAddErrors.isEmpty() || simpleEventMatch(po, gpsEventToAddErrors)) {
                // Condition holds or is no existent
                Map<String, String> extraProperties = po.getObservation().getExtraProperties();
                // Only observations carrying a gps.position extra property are stored as the last
                // GPS fix for later beacon observations.
                if (extraProperties.containsKey("gps.position")) {
                    // Looks like a gps position observation
                    LOG.debug("Filter beacon resolve: is GPS position");

                    set("lastGpsLat", String.valueOf(po.getObservation().getLatitude()));
                    set("lastGpsLon", String.valueOf(po.getObservation().getLongitude()));
                    set("lastGpsTs", String.valueOf(po.getObservation().getTimeStamp().getTime()));

                    Double lastBeaconLat = null;
                    Double lastBeaconLon = null;
                    Long lastBeaconTs = null;
                    Long lastBeaconId = null;

                    // If any lastBeacon value was never stored, parsing it throws and the catch at
                    // the end of this block quietly skips the speed check.
                    try {
                        lastBeaconLat = Double.parseDouble(get("lastBeaconLat"));
                        lastBeaconLon = Double.parseDouble(get("lastBeaconLon"));
                        lastBeaconTs = Long.parseLong(get("lastBeaconTs"));
                        lastBeaconId = Long.parseLong(get("lastBeaconId"));

                        // A zero in any stored field also counts as no previous beacon.
                        if (lastBeaconLat != 0 && lastBeaconLon != 0 && lastBeaconTs != 0 && lastBeaconId != 0) {
                            // Compute speed by distance between last GPS
                            // observation and last beacon.
                            double distanceToBeacon = TrackingUtilities.distanceBetween(lastBeaconLat, lastBeaconLon,
                                    po.getObservation().getLatitude(), po.getObservation().getLongitude());

                            // Speed is the distance from the last beacon position to this fix
                            // divided by the elapsed milliseconds over 3600.0; the same scaling is
                            // used in the beacon branch so both compare against maximumGpsSpeed
                            // alike.
                            double speed = distanceToBeacon
                                    / ((po.getObservation().getTimeStamp().getTime() - lastBeaconTs) / 3600.0);

                            // The previously resolved beacon looks implausibly far away for the
                            // time passed, so it is charged with a position error.
                            if (speed > maximumGpsSpeed) {
                                // Violation!
                                BeaconImpl b = findBeaconById(lastBeaconId);

                                // findBeaconById returns null for deleted or already disabled
                                // beacons, so those are not charged again.
                                if (b != null) {
                                    // Increase "errors"
                                    b.setPositionErrors((b.getPositionErrors() != null
                                            ? b.getPositionErrors() + 1 : 1));

                                    // Disables once errors exceed the threshold: with
                                    // errorsBeforeDisable 3, the fourth error disables the beacon.
                                    if (errorsBeforeDisable > 0) if (b.getPositionErrors() > errorsBeforeDisable) {
                                        b.setDisabled(true);
                                    }

                                    // Writes the new error count and disabled flag with a bulk HQL
                                    // update instead of saving the loaded entity.
                                    setErrorsAndDisabledOnBeacon(b.getId(), b.getPositionErrors(), b.isDisabled());

                                    // Forget last beacon.
                                    set("lastBeaconId", null);
                                    set("lastBeaconLat", null);
                                    set("lastBeaconLon", null);
                                    set("lastBeaconTs", null);

                                    // Raise event.
                                    Map<String, String> r = new HashMap<String, String>();
                                    // Event payload for the hook: beacon identity, distance
                                    // rounded down, and speed floored to one decimal, e.g. 12.37
                                    // becomes 12.3.
                                    r.put("beacon.id", String.valueOf(b.getId()));
                                    r.put("beacon.name", String.valueOf(b.getName()));
                                    r.put("beacon.beaconCode", String.valueOf(b.getBeaconCode()));
                                    r.put("distance", String.valueOf(Math.floor(distanceToBeacon)));
                                    r.put("speed", String.valueOf(Math.floor(speed * 10.0) / 10.0));
                                    perform("onMaximumGpsSpeed", r);
                                }
                            }
                        }
                    } catch (Exception ex) {}
                }
            }
        }

        // Builds a rank per technology from the comma list, earlier entries ranking higher: "ble,
        // uwb, gps" gives ble=3, uwb=2, gps=1. Unlisted types later get -1.
        Map<String, Integer> technologyPriority = null;

        if (getConfiguration("techPriority") != null && !getConfiguration("techPriority").isEmpty()) {
            technologyPriority = new HashMap<String, Integer>();
            String[] techs = getConfiguration("techPriority").split(",");
            int n = 0;

            for (String s : techs) {
                technologyPriority.put(s.trim(), techs.length - n);
                n++;
            }
        }

        if (LOG.isDebugEnabled() && technologyPriority != null) {
            for (String k : technologyPriority.keySet()) {
                LOG.debug("TECH " + k + " " + technologyPriority.get(k));
            }
        }

        // Beacon branch: runs only when the observation carries at least one tag.
        if (beacons.size() > 0) {
            // Find any potential beacons
            HibernateDAOFactory hibernateDAOFactory = new HibernateDAOFactory();
            BeaconDAO beaconDao = hibernateDAOFactory.getBeaconDAO();

            BeaconImpl bestBeacon = null;
            ObservedTag bestBeaconTag = null;
            // Start values make the first eligible beacon win: any listed or unlisted priority is
            // at least -1, and any realistic corrected RSSI beats -999999.
            Integer bestBeaconPriority = -1;
            Double bestStrength = -999999D;

            // Per tag id, the last corrected RSSI and the priority computed for that tag, later
            // written into the indexed tag properties.
            Map<String, Double> calculatedBeacons = new HashMap<String, Double>();
            Map<String, Integer> calculatedBeaconPriorities = new HashMap<String, Integer>();

            if (LOG.isDebugEnabled()) {
                LOG.debug("Looking through beacons <" + beacons.toString() + ">");
            }

            for (ObservedTag ob : beacons.values()) {
                // True only when the device owner exists and has usePublicResources set to true;
                // it widens the lookup to PUBLIC beacons.
                boolean usePublicBeacons = (getDevice().getOwner() != null
                        && getDevice().getOwner().getUsePublicResources() != null
                        && getDevice().getOwner().getUsePublicResources()) ? true : false;

                if (LOG.isDebugEnabled()) {
                    LOG.debug("Finding beacons for code: <" + ob.getId() + ">, usePublicBeacons = " + usePublicBeacons);
                }

                // All non-deleted, non-disabled beacons with this code (case-insensitive) that the
                // device's customer may see.
                List<BeaconImpl> foundBeacons = findBeaconsByCustomerIdAndCode(getDevice().getCustomerId(),
                        ob.getId(), usePublicBeacons);

                if (LOG.isDebugEnabled()) {
                    LOG.debug("Beacons found for code: <" + (foundBeacons != null ? foundBeacons.toString() : "null")
                            + ">");
                }

                List<BeaconImpl> preferredBeacons = new ArrayList<BeaconImpl>();

                // Candidates are narrowed in tiers: the customer's own beacons first, otherwise
                // beacons whose owner is in the device's service provider, otherwise every found
                // beacon.
                if (preferredBeacons.isEmpty()) {
                    // Preferably from the customer's own beacons
                    for (BeaconImpl potentialBeacon : foundBeacons) {
                        if (potentialBeacon.getOwner().getId().equals(getDevice().getCustomerId())) {
                            preferredBeacons.add(potentialBeacon);
                        }
                    }
                }

                if (preferredBeacons.isEmpty()) {
                    // Preferably in the same service provider
                    for (BeaconImpl potentialBeacon : foundBeacons) {
                        if (potentialBeacon.getOwner().getServiceProvider().getId()
                                .equals(getDevice().getServiceProviderId())) {
                            preferredBeacons.add(potentialBeacon);
                        }
                    }
                }

                if (preferredBeacons.isEmpty()) {
                    // Accept all
                    preferredBeacons.addAll(foundBeacons);
                }

                // Check distance to GPS position and update beacon errors if
                // necessary
                if (maximumGpsDistance > 0 && po.getObservation().hasOutdoorPosition()) {
                    // A GPS position should be here to compare with
                    if (gpsEventToAddErrors.isEmpty() || simpleEventMatch(po, gpsEventToAddErrors)) {
                        // Condition holds or is no existent
                        for (BeaconImpl b : preferredBeacons) {
                            if (b.getPosition() != null && b.getPosition().getValid()) {
                                double distanceToBeacon = TrackingUtilities.distanceBetween(
                                        po.getObservation().getLatitude(), po.getObservation().getLongitude(),
                                        b.getPosition().getLatitude(), b.getPosition().getLongitude());

                                // Each candidate farther than maximumGpsDistance gets one more
                                // position error, saved with the beacon further down, and fires
                                // onMaximumGpsDistance.
                                if (distanceToBeacon > maximumGpsDistance) {
                                    Map<String, String> r = new HashMap<String, String>();
                                    r.put("beacon.id", String.valueOf(b.getId()));
                                    r.put("beacon.name", String.valueOf(b.getName()));
                                    r.put("beacon.beaconCode", String.valueOf(b.getBeaconCode()));
                                    r.put("distance", String.valueOf(Math.floor(distanceToBeacon)));

                                    b.setPositionErrors((b.getPositionErrors() != null
                                            ? b.getPositionErrors() + 1 : 1));

                                    // Raise onMaximumGpsDistance
                                    perform("onMaximumGpsDistance", r);
                                }
                            }
                        }
                    }
                }

                // Check distance to last GPS position
                if (maximumGpsSpeed > 0) {
                    // Speed check against the last stored GPS fix; missing or unparsable stored
                    // values throw and are swallowed by the catch below, which skips the check.
                    if (gpsEventToAddErrors.isEmpty() || simpleEventMatch(po, gpsEventToAddErrors)) {
                        Double lastGpsLat = null;
                        Double lastGpsLon = null;
                        Long lastGpsTs = null;

                        try {
                            lastGpsLat = Double.parseDouble(get("lastGpsLat"));
                            lastGpsLon = Double.parseDouble(get("lastGpsLon"));
                            lastGpsTs = Long.parseLong(get("lastGpsTs"));

                            // A zero latitude, longitude or timestamp counts as no stored fix.
                            if (lastGpsLat != 0 && lastGpsLon != 0 && lastGpsTs != 0) {
                                for (BeaconImpl b : preferredBeacons) {
                                    if (b.getPosition() != null && b.getPosition().getValid()) {
                                        double distanceToBeacon = TrackingUtilities.distanceBetween(lastGpsLat,
                                                lastGpsLon, b.getPosition().getLatitude(),
                                                b.getPosition().getLongitude());

                                        // Distance from the last GPS fix to the beacon's stored
                                        // position, divided by elapsed milliseconds over 3600.0,
                                        // as in the GPS-only branch.
                                        double speed = distanceToBeacon
                                                / ((po.getObservation().getTimeStamp().getTime() - lastGpsTs)
                                                        / 3600.0);

                                        // A beacon the device could not have reached in time gets
                                        // an error, and the stored GPS fix is cleared so it is not
                                        // reused for later comparisons.
                                        if (speed > maximumGpsSpeed) {
                                            Map<String, String> r = new HashMap<String, String>();
                                            r.put("beacon.id", String.valueOf(b.getId()));
                                            r.put("beacon.name", String.valueOf(b.getName()));
                                            r.put("beacon.beaconCode", String.valueOf(b.getBeaconCode()));
                                            r.put("distance", String.valueOf(Math.floor(distanceToBeacon)));
                                            r.put("speed", String.valueOf(Math.floor(speed * 10.0) / 10.0));

                                            // Update beacon
                                            b.setPositionErrors((b.getPositionErrors() != null
                                                    ? b.getPositionErrors() + 1 : 1));

                                            // Forget last GPS position.
                                            set("lastGpsLat", null);
                                            set("lastGpsLon", null);
                                            set("lastGpsTs", null);

                                            // Raise onMaximumGpsSpeed
                                            perform("onMaximumGpsSpeed", r);
                                        }
                                    }
                                }
                            }
                        } catch (Exception ex) {}
                    }
                }

                // Stays null when the tag has no candidate beacons, and then shows up as "?" in
                // the indexed properties.
                Double calculatedRssi = null;

                Integer beaconTechPriority = -1;

                // The tag's technology priority comes from its type; it is the same for every
                // candidate of this tag.
                if (ob.getType() != null && technologyPriority != null && technologyPriority.containsKey(ob.getType())
                        && technologyPriority.get(ob.getType()) != null) {
                    beaconTechPriority = technologyPriority.get(ob.getType());
                }

                for (BeaconImpl b : preferredBeacons) {
                    if (LOG.isDebugEnabled()) {
                        LOG.debug("Beacon : <" + b.getBeaconCode() + ">");
                    }
                    // Get rssi and calculate distance
                    Double spottedStrength = ob.getRssi();

                    // Per-beacon calibration of the observed RSSI: a modifier of 1.0 and an addend
                    // of 5 turn -80 into -75.
                    calculatedRssi = (b.getSignalStrengthModifier() * spottedStrength) + b.getSignalStrengthAddend();
                    if (LOG.isDebugEnabled()) {
                        LOG.debug("Calc : <" + calculatedRssi + ">");
                    }

                    // A candidate wins if its corrected RSSI is stronger and its priority is not
                    // lower, or if its priority is strictly higher regardless of strength. For
                    // example, priority 3 at -90 beats priority 2 at -70. It also needs a position
                    // that is either valid or has an indoor location.
                    if (((calculatedRssi > bestStrength && beaconTechPriority >= bestBeaconPriority)
                            || (beaconTechPriority > bestBeaconPriority)) && b.getPosition() != null && ((b
                                    .getPosition().getValid() != null && b.getPosition().getValid())
                                            || b.getPosition().getIndoorLocation() != null)) {

                        // With the RSSI floor on, a candidate must exceed minimumRssi to be
                        // chosen; the update below still runs either way.
                        if (!minimumRssiEnabled || (minimumRssiEnabled && calculatedRssi > minimumRssi)) {
                            bestBeacon = b;
                            bestBeaconTag = ob;
                            bestStrength = calculatedRssi;
                            bestBeaconPriority = beaconTechPriority;
                        }
                    }

                    // Update this beacon
                    if (ob.getBattery() != null) {
                        b.setBattery(ob.getBattery());
                        if (LOG.isDebugEnabled()) {
                            LOG.debug("Update beacon battery with <" + ob.getBattery() + ">");
                        }
                    }

                    // Last-seen fields are updated only when the beacon owner and the device's
                    // customer id are both known.
                    if (b.getOwner() != null && b.getOwner().getId() != null) {
                        if (getDevice().getCustomerId() != null) {
                            // The last-seen time only moves forward: an observation older than the
                            // stored time leaves it alone.
                            if (po.getObservation().getTimeStamp() != null && (b.getLastSeen() == null || (b
                                    .getLastSeen() != null
                                    && b.getLastSeen().getTime() < po.getObservation().getTimeStamp().getTime()))) {
                                b.setLastSeen(po.getObservation().getTimeStamp());
                                b.setFirstSeen(po.getObservation().getTimeStamp());
                                if (LOG.isDebugEnabled()) {
                                    LOG.debug("Update beacon last seen time with <"
                                            + po.getObservation().getTimeStamp() + ">");
                                }
                            }

                            if (LOG.isDebugEnabled()) {
                                LOG.debug("Update beacon last seen rssi from <" + beacons + ">");
                            }
                            b.setLastSeenRssi(ob.getRssi());
                            if (LOG.isDebugEnabled()) {
                                LOG.debug("Update beacon last seen rssi with <" + ob.getRssi() + ">");
                            }

                            if (getDevice() != null && getDevice().getId() != null) {
                                // lastSeenBy points at this device only for the customer's own
                                // beacons; for shared or public beacons it is cleared.
                                if (b.getOwner().getId().equals(getDevice().getCustomerId())) {
                                    b.setLastSeenBy(getDevice());
                                    if (LOG.isDebugEnabled()) {
                                        LOG.debug("Update beacon last seen by with <" + getDevice() + ">");
                                    }
                                } else {
                                    b.setLastSeenBy(null);
                                    if (LOG.isDebugEnabled()) {
                                        LOG.debug("Update beacon last seen by with <null>");
                                    }
                                }
                            }
                        } else {
                            LOG.warn("Beacon not updated with last seen values, device owner's id is null");
                        }
                    } else {
                        LOG.warn(
                                "Beacon not updated with last seen values, beacon owner is null or owner's id is null");
                    }

                    // Check if beacon should be disabled
                    if (errorsBeforeDisable > 0) if (b.getPositionErrors() != null
                            && b.getPositionErrors() > errorsBeforeDisable) {
                        b.setDisabled(true);
                    }

                    // Persists battery, last-seen, error and disabled changes through the DAO, one
                    // save per candidate beacon.
                    beaconDao.saveOrUpdate(b);
                }

                // Save an indexed list of all calc values per observed tag
                calculatedBeacons.put(ob.getId(), calculatedRssi);
                calculatedBeaconPriorities.put(ob.getId(), beaconTechPriority);
            }

            // Applies the winning beacon: its stored position, the source fields and the
            // tag.best.* transient properties all go onto the observation.
            if (bestBeacon != null) {
                // Steal all important properties from the best beacon
                Map<String, String> transientProperties = po.getObservation().getTransientProperties();
                // The timestamp is saved first so it can be restored after the position transfer
                // below.
                Date time = po.getObservation().getTimeStamp();

                bestBeacon.getPosition().transferPosition(po.getObservation());
                po.getObservation().setSource("beacon", bestBeacon.getId(), bestBeacon.getResourceId(),
                        bestBeacon.getName(), "beaconCode", bestBeacon.getBeaconCode());
                transientProperties.put("beacon", bestBeacon.getBeaconCode());
                transientProperties.put("tag.best.id", bestBeacon.getBeaconCode());

                // The observed tag type is used when the best beacon's code is also a key of the
                // tag map; otherwise the type defaults to "beacon".
                if (beacons.containsKey(bestBeacon.getBeaconCode())
                        && beacons.get(bestBeacon.getBeaconCode()).getType() != null) {
                    transientProperties.put("tag.best.type", beacons.get(bestBeacon.getBeaconCode()).getType());
                } else {
                    transientProperties.put("tag.best.type", "beacon");
                }

                po.getObservation().setTransientProperties(transientProperties);
                // A resolved beacon makes the observation valid with accuracy 0.
                po.getObservation().setValid(true);
                po.getObservation().setAccuracy(0.);
                po.getObservation().setTimeStamp(time); // Has most likely
                                                        // updated!

                if (bestBeaconTag != null) if (bestBeaconTag.getTime() != null) {
                    // Let us override the location timestamp with best beacons
                    // value
                    po.getObservation().setLocationTimeStamp(sanitizeDate(bestBeaconTag.getTime()));
                }

                // Also update the device itself
                getDevice().setLastBeaconUpdate(System.currentTimeMillis());

                // Set internal properties for beacon last seen
                set("lastBeaconId", String.valueOf(bestBeacon.getId()));
                set("lastBeaconLat", String.valueOf(bestBeacon.getPosition().getLatitude()));
                set("lastBeaconLon", String.valueOf(bestBeacon.getPosition().getLongitude()));
                set("lastBeaconTs", String.valueOf(
                        ((bestBeaconTag != null && bestBeaconTag.getTime() != null) ? bestBeaconTag.getTime() : time)
                                .getTime()));
            }

            // Written even when no beacon won, so every observed tag is recorded in the permanent
            // properties.
            appendIndexedBeaconProperties(po.getObservation(), beacons, bestBeaconTag, calculatedBeacons,
                    calculatedBeaconPriorities);
        }

        return returnPotentialObservations(po);
    }

    /**
     * Builds an HQL query matching the code case-insensitively among non-deleted beacons whose
     * disabled flag is false or null, limited to beacons the customer can access.
     */
    private List<BeaconImpl> findBeaconsByCustomerIdAndCode(Long customerId, String beaconCode,
            boolean usePublicBeacons) {
        Session session = HibernateUtil.getSessionFactory().getCurrentSession();

        String hql = "from BeaconImpl as b where UPPER(b.beaconCode) = UPPER(:beaconCode) "
                + "AND b.deleted = false AND (b.disabled = false OR b.disabled IS NULL)";

        hql += " AND (";

        // Without public access, only the customer's own beacons match; with it, beacons shared as
        // PUBLIC match as well.
        if (!usePublicBeacons) {
            hql += " b.owner.id = :customerId ";
        } else {
            hql += " b.owner.id = :customerId OR b.shareLevel = :shareLevel ";
        }

        // Beacons belonging to a bundle the customer has access to also match, with or without
        // public access.
        hql += " OR EXISTS (FROM BundleMembershipImpl bm WHERE bm.memberId = b.id AND EXISTS (FROM CustomerBundleAccessImpl cba WHERE cba.customer.id  = :customerId AND bm.bundle.id = cba.bundle.id))";

        hql += ")";

        Query query = session.createQuery(hql);
        query.setLong("customerId", customerId);
        query.setString("beaconCode", beaconCode);

        // shareLevel is bound only when the query text uses it.
        if (usePublicBeacons) {
            query.setString("shareLevel", "PUBLIC");
        }

        return (List<BeaconImpl>) query.list();
    }

    /**
     * Loads a beacon by id with the same deleted and disabled filters as the code lookup,
     * returning null when none matches.
     */
    private BeaconImpl findBeaconById(Long id) {
        Session session = HibernateUtil.getSessionFactory().getCurrentSession();

        String hql = "from BeaconImpl as b where b.id = :id AND b.deleted = false AND (b.disabled = false OR b.disabled IS NULL)";

        Query query = session.createQuery(hql);
        query.setLong("id", id);

        List<BeaconImpl> l = (List<BeaconImpl>) query.list();

        return (l.size() > 0 ? l.get(0) : null);
    }

    /**
     * Bulk HQL update of the error count and disabled flag for one beacon id; the caller passes
     * the values it just set on its loaded copy.
     */
    private void setErrorsAndDisabledOnBeacon(Long beaconId, Long errors, Boolean disabled) {
        Session session = HibernateUtil.getSessionFactory().getCurrentSession();

        String hql = "UPDATE BeaconImpl b SET b.positionErrors = :errors, b.disabled = :disabled WHERE b.id = :id";

        Query query = session.createQuery(hql);
        query.setLong("id", beaconId);
        query.setLong("errors", errors);
        query.setBoolean("disabled", disabled);

        query.executeUpdate();
    }

    /**
     * Writes one tag's fields into the property map with the given suffix; a null calc, or a null
     * or negative priority, is written as "?", and optional fields are written only when present.
     */
    private void appendIndexedBeaconProperties(Map<String, String> p, String suffix, ObservedTag t, Double calc,
            Integer priority) {
        if (t == null) {
            return;
        }

        p.put("tag.id" + suffix, t.getId());
        p.put("tag.rssi" + suffix, String.valueOf(t.getRssi()));
        p.put("tag.rssi.calc" + suffix, (calc != null ? String.valueOf(calc) : "?"));
        p.put("tag.rssi.pri" + suffix, (priority != null && priority >= 0 ? String.valueOf(priority) : "?"));
        if (t.getBattery() != null) {
            p.put("tag.battery" + suffix, String.valueOf(t.getBattery()));
        }
        if (t.getType() != null) {
            p.put("tag.type" + suffix, t.getType());
        }
        if (t.getTime() != null) {
            p.put("tag.time" + suffix, String.valueOf(t.getTime()));
        }
        if (t.getLatitude() != null) {
            p.put("tag.latitude" + suffix, String.valueOf(t.getLatitude()));
        }
        if (t.getLongitude() != null) {
            p.put("tag.longitude" + suffix, String.valueOf(t.getLongitude()));
        }
        if (t.getAltitude() != null) {
            p.put("tag.altitude" + suffix, String.valueOf(t.getAltitude()));
        }

        // Each extra entry of the tag becomes tag.<key><suffix>, cast to String.
        for (String k : t.getExtra().keySet()) {
            p.put("tag." + k + suffix, (String) t.getExtra().get(k));
        }
    }

    /**
     * The best tag is written without a suffix, then every tag, the best one included, is written
     * with suffixes -1, -2 and so on, following the map's iteration order.
     */
    private void appendIndexedBeaconProperties(Position position, Map<String, ObservedTag> tags, ObservedTag bestTag,
            Map<String, Double> beaconCalculatedRssi, Map<String, Integer> calculatedBeaconPriorities) {
        Map<String, String> p = position.getPermanentProperties();

        if (bestTag != null) {
            appendIndexedBeaconProperties(p, "", bestTag, beaconCalculatedRssi.get(bestTag.getId()),
                    calculatedBeaconPriorities.get(bestTag.getId()));
        }

        int c = 0;

        for (ObservedTag t : tags.values()) {
            c++;
            appendIndexedBeaconProperties(p, "-" + c, t, beaconCalculatedRssi.get(t.getId()),
                    calculatedBeaconPriorities.get(t.getId()));
        }

        // The updated map is set back on the position after all entries are written.
        position.setPermanentProperties(p);
    }
}
