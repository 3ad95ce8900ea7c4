/*
 * Turns a device's raw key/value readings into structured observation fields and property maps,
 * then decides whether the observation holds a usable position fix. The second apply walks the
 * transient list first and the permanent list second. Each recognised key is parsed into the
 * observation, or into the device for battery, and kept out of the maps; other keys go into the
 * map of the list they came from. After the loop it sets validity from the gps.position status and
 * the coordinates, assigns an id if none arrived, and records the device as the affected provider.
 * The first apply copies an asset's valid position onto the given position only when no earlier
 * filter positioned the asset.
 */
package no.fenreza.cloud.filterstore.devicefilter;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import no.fenreza.findit.domain.Asset;
import no.fenreza.findit.domain.Carrier;
import no.fenreza.findit.domain.Customer;
import no.fenreza.findit.domain.FilterConfiguration;
import no.fenreza.findit.domain.Position;
import no.fenreza.findit.util.Pair;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BasicPositionFilter extends DeviceFilter {

    protected static final Logger LOG = LoggerFactory.getLogger(BasicPositionFilter.class);

    public BasicPositionFilter() { super("pos"); }

    @Override
    public FilterConfiguration getDefaultConfiguration() {

        FilterConfiguration fc = new FilterConfiguration();
        fc.setHidden(true);
        return fc;
    }

    @Override
    public Position apply(Map<String, Object> intraFilterData, Customer owner, Position p, Asset asset) {

        /**
         * Only transfer position data if the previous filter did not make the position.
         */
        if (asset.getPositionedBy() == null && asset.getMyValidPosition() != null) {
            asset.getMyValidPosition().transferPosition(p);
        }

        return p;
    }

    @Override
    public List<PotentialObservation> apply(PotentialObservation po) throws Exception {

        // A disabled filter hands the observation on untouched, so none of its fields or property
        // maps are filled in.
        if (!isEnabled()) return returnPotentialObservations(po);


        Pair<String, String> gpsPosition = null;

        Map<String, String> transientProperties = new HashMap<String, String>();
        Map<String, String> permanentProperties = new HashMap<String, String>();

        // Index 0 must be the transient list and index 1 the permanent list, because the loop
        // below derives isTransient and isPermanent from the index to pick the target map.
        List<List<Pair<String, String>>> allObservedValues = new ArrayList<List<Pair<String, String>>>();
        allObservedValues.add(po.getTransientObservedValues());
        allObservedValues.add(po.getPermanentObservedValues());

        for(int i = 0; i < 2; i++) {

            boolean isTransient = i == 0;
            boolean isPermanent = i == 1;

            for (Pair<String, String> kv : allObservedValues.get(i)) {

                // Pairs with a null value are skipped entirely: they set no field and reach
                // neither property map.
                if (kv.getSecond() != null) {

                    // Each parse branch sets this only after parsing succeeds, so a value such as
                    // latitude "abc" is logged and then kept as an ordinary property.
                    boolean dontAddToProps = false;

                    if (matchKey(kv, "originalMessage")) {
                        po.getObservation().setOriginalMessage((kv.getSecond()));
                        dontAddToProps = true;
                    } else if (matchKey(kv, "observationId")) {
                        // Only the int hashCode of the incoming id string is stored, not the text
                        // itself.
                        po.getObservation().setObservationId( (kv.getSecond().hashCode()));
                        dontAddToProps = true;
                    } else if (matchKey(kv, "latitude")) {
                        try {
                            po.getObservation().setLatitude(Double.valueOf(kv.getSecond()));
                            dontAddToProps = true;
                        } catch (Exception e) {
                            LOG.warn("Exception while parsing LATITUDE: " + getDevice().getUuid() + " : " + kv.getSecond(), e);
                        }
                    } else if (matchKey(kv, "longitude")) {
                        try {
                            po.getObservation().setLongitude(Double.valueOf(kv.getSecond()));
                            dontAddToProps = true;
                        } catch (Exception e) {
                            LOG.warn("Exception while parsing LONGITUDE: " + getDevice().getUuid() + " : " + kv.getSecond(), e);
                        }
                    } else if (matchKey(kv, "floor")) {
                        try {
                            po.getObservation().setFloor(Long.valueOf(kv.getSecond()));
                            dontAddToProps = true;
                        } catch (Exception e) {
                            LOG.warn("Exception while parsing FLOOR: " + getDevice().getUuid() + " : " + kv.getSecond(), e);
                        }
                    } else if (matchKey(kv, "accuracy", "location.accuracy")) {
                        try {
                            po.getObservation().setAccuracy(Double.valueOf(kv.getSecond()));
                            dontAddToProps = true;
                        } catch (Exception e) {
                            LOG.warn("Exception while parsing ACCURACY: " + getDevice().getUuid() + " : " + kv.getSecond(), e);
                        }
                    } else if (matchKey(kv, "altitude")) {
                        try {
                            String altAsString = kv.getSecond();
                            // The fractional text is cut off before parsing as an integer, so
                            // "123.9" becomes 123 and "-4.5" becomes -4.
                            if (altAsString.contains(".")) altAsString = altAsString.split("\\.")[0];
                            po.getObservation().setAltitude(Integer.valueOf(altAsString));
                            dontAddToProps = true;
                        } catch (Exception e) {
                            LOG.warn("Exception while parsing ALTITUDE: " + getDevice().getUuid() + " : " + kv.getSecond(), e);
                        }
                    } else if (matchKey(kv, "course", "direction")) {
                        try {
                            String courseAsString = kv.getSecond();
                            // Course is truncated the same way as altitude, so "270.6" is stored
                            // as 270.
                            if (courseAsString.contains(".")) courseAsString = courseAsString.split("\\.")[0];
                            po.getObservation().setCourse(Integer.valueOf(courseAsString));
                            dontAddToProps = true;
                        } catch (Exception e) {
                            LOG.warn("Exception while parsing COURSE: " + getDevice().getUuid() + " : " + kv.getSecond(), e);
                        }
                    } else if (matchKey(kv, "speed")) {
                        try {
                            String speedAsString = kv.getSecond();
                            po.getObservation().setSpeed(Double.valueOf(speedAsString));
                            dontAddToProps = true;
                        } catch (Exception e) {
                            LOG.warn("Exception while parsing SPEED: " + getDevice().getUuid() + " : " + kv.getSecond(), e);
                        }
                    } else if (matchKey(kv, "battery.level", "battery", "battery_level")) {

                        // The battery level goes to the device, not the observation. This branch
                        // never sets dontAddToProps, so the raw value is also kept as a property.
                        // Blank values are not parsed.
                        if(!kv.getSecond().trim().isEmpty()) {
                            try {
                                // The regex removes leading zeros but keeps a lone "0", and the
                                // decimals are dropped only when the dot is not the first
                                // character. For example "085.7" becomes "85.7", then "85", then
                                // 85.
                                String batteryString = kv.getSecond().replaceFirst("^0+(?!$)", "");
                                if(batteryString.indexOf(".") > 0) {
                                    batteryString = batteryString.substring(0, batteryString.indexOf("."));
                                }
                                getDevice().setBattery(Integer.parseInt(batteryString));


                            } catch (Exception e) {
                                LOG.warn("Exception while parsing device battery status: " + getDevice().getUuid() + " : " + kv.getSecond(), e);
                            }
                        }

                    } else if(kv.getFirst().equalsIgnoreCase("observationTime")) {

                        // The value is read as epoch milliseconds. There is no try here, so a
                        // non-numeric value makes Long.valueOf throw out of apply.
                        Date timestamp = new Date(Long.valueOf(kv.getSecond()));

                        // The unsanitized time is kept in the transient map under "originalTime"
                        // before it is replaced.
                        if(dateMustBeSanitized(timestamp)) {
                            transientProperties.put("originalTime", timestamp.toString());
                            timestamp = sanitizeDate(timestamp);
                        }

                        po.getObservation().setTimeStamp(timestamp);

                        dontAddToProps = true;

                    } else if(kv.getFirst().equalsIgnoreCase("location.time") || kv.getFirst().equalsIgnoreCase("locationTimestamp")) {

                        // When parseTime returns null, dontAddToProps stays false and the raw text
                        // is kept as a property.
                        Date timestamp = parseTime(kv.getSecond());

                        if(timestamp != null) {

                            if(dateMustBeSanitized(timestamp)) {
                                transientProperties.put("originalLocationTime", timestamp.toString());
                                timestamp = sanitizeDate(timestamp);
                            }

                            po.getObservation().setLocationTimeStamp(timestamp);

                            dontAddToProps = true;
                        }
                    } else if(matchKey(kv, "gps.position")) {
                        // The status is only remembered here for the validity check after the
                        // loop, and it is also stored as a property. If the key appears in both
                        // lists, the permanent one wins because it is read last.
                        gpsPosition = kv;
                    } else if(matchKey(kv, "carrier")) {
                        // Carrier names are matched case-insensitively against the enum constants.
                        // An unmatched name leaves the carrier unset but is still kept out of the
                        // properties.
                        for(Carrier carrier : Carrier.values()) {
                            if(carrier.toString().equalsIgnoreCase(kv.getSecond())) {
                                po.getObservation().setCarrier(carrier);
                                break;
                            }
                        }
                        dontAddToProps = true;
                    }

                    // These tag, blob and location keys are never copied into the property maps,
                    // even though nothing in this method parses them.
                    if(!dontAddToProps && matchKey(kv, "tag.id", "tag.rssi", "tag.battery", "tag.time", "tag.type")) dontAddToProps = true;
                    if(!dontAddToProps && matchKey(kv, "tag.latitude", "tag.longitude", "tag.altitude")) dontAddToProps = true;
                    if(!dontAddToProps && matchKey(kv, "originalMessage", "blob", "observationTime")) dontAddToProps = true;
                    if(!dontAddToProps && matchKey(kv, "location.id", "location.x", "location.y", "location.z")) dontAddToProps = true;

                    if (!dontAddToProps && isTransient) {
                        transientProperties.put(kv.getFirst(), kv.getSecond());
                    } else if (!dontAddToProps && isPermanent) {
                        permanentProperties.put(kv.getFirst(), kv.getSecond());
                    }
                }
            }
        }

        // Valid needs a gps.position of "valid" or "retrieved" and both coordinates present and
        // non-zero. For example latitude 59.9 with longitude 0.0 gives false.
        boolean valid =
            gpsPosition != null && matchValue(gpsPosition, "valid", "retrieved") &&
            po.getObservation().getLatitude() != null &&
            po.getObservation().getLongitude() != null &&
            !po.getObservation().getLatitude().equals(0d) &&
            !po.getObservation().getLongitude().equals(0d);

        po.getObservation().setValid(valid);

        // A source is attached only to valid observations.
        if(valid) po.getObservation().setSource("sensorDevice", getDevice().getId(), getDevice().getResourceId(), getDevice().getName());

        po.getObservation().setTransientProperties(transientProperties);
        po.getObservation().setPermanentProperties(permanentProperties);

        // A fallback id comes from the hash of a random double when no observationId key was
        // parsed, so it is not guaranteed to be unique.
        if(po.getObservation().getObservationId() == null) po.getObservation().setObservationId( new Double(Math.random()).hashCode());

        po.setAffectedProvider(getDevice());

        return returnPotentialObservations(po);
    }
}
