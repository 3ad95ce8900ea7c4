/*
 * Keeps a per-device battery state of "ok" or "low" and runs the onLow or onRestore action hook
 * only when that state changes. Each call reads the stored state, checks the observation against
 * the configured low and restore event names, and parses the battery reading. The reading is
 * compared with the lowPct and restorePct thresholds. Repeated low readings therefore fire onLow
 * once until a restore happens.
 */
package no.fenreza.cloud.filterstore.devicefilter;

import java.util.List;

import no.fenreza.findit.domain.FilterConfiguration;
import no.fenreza.findit.util.Pair;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BatteryFilter extends DeviceFilter {

    private static final Logger LOG = LoggerFactory.getLogger(BatteryFilter.class);

    /**
     * Modes are ok, low.
     */
    public BatteryFilter() {
        super("batt");
    }

    @Override
    public FilterConfiguration getDefaultConfiguration() {

        FilterConfiguration fc = new FilterConfiguration();

        fc.getActionHooks().add("onLow");
        fc.getActionHooks().add("onRestore");

        fc.addParameter("lowPct", "integer", "30");
        fc.addParameter("restorePct", "integer", "85");

        fc.addParameter("lowEvent", "string", "batteryLow");
        fc.addParameter("restoreEvent", "string", "batteryOk");

        fc.setEnabled(false);

        return fc;
    }

    @Override
    public List<PotentialObservation> apply(PotentialObservation po) throws Exception {

        // A disabled filter, which is the default configuration, passes the observation through
        // and leaves the stored state unchanged.
        if (!isEnabled()) return returnPotentialObservations(po);

        String currentState = "ok";

        // Any stored value other than "ok" or "low", including none, is treated as "ok".
        if (get("batt") != null && (get("batt").equals("ok") || get("batt").equals("low"))) {
            currentState = get("batt");
        }

        boolean restoreEvent = false, lowEvent = false;

        if (getConfiguration("lowEvent") != null) {
            lowEvent = simpleEventMatch(po, getConfiguration("lowEvent"));
        }

        if (getConfiguration("restoreEvent") != null) {
            restoreEvent = simpleEventMatch(po, getConfiguration("restoreEvent"));
        }

        Double batteryLevel = null;

        // If several battery keys are present, the last one that parses wins. Unlike the position
        // filter, the fraction is kept as a double.
        for (Pair<String, String> kv : po.getObservedValues()) {


            if (kv.getSecond() != null && matchKey(kv,"battery.level", "battery", "battery_level")) {

                if (!kv.getSecond().trim().isEmpty()) {
                    try {
                        String batteryString = kv.getSecond().replaceFirst("^0+(?!$)", "");
                        batteryLevel = Double.parseDouble(batteryString);
                    } catch (Exception e) {
                        LOG.warn("Exception while parsing device battery status: " + getDevice().getUuid() + " : " + kv.getSecond(), e);
                    }
                }
            }
        }

        // With the defaults of 30 and 85, a reading of 20 flags low, 90 flags restore and 50 flags
        // neither, which gives a gap between the two thresholds. A threshold of zero or below, or
        // one that does not parse, turns its check off. These checks only add events and never
        // clear one already set by event matching.
        if (batteryLevel != null) {

            Double lowPct = null, restorePct = null;

            if (getConfiguration("lowPct") != null) try {
                lowPct = Double.parseDouble(getConfiguration("lowPct"));
            } catch (Exception e) {
                LOG.warn("Exception while parsing lowPct: " + getDevice().getUuid() + " : " + getConfiguration("lowPct"), e);
            }

            if (getConfiguration("restorePct") != null) try {
                restorePct = Double.parseDouble(getConfiguration("restorePct"));
            } catch (Exception e) {
                LOG.warn("Exception while parsing restorePct: " + getDevice().getUuid() + " : " + getConfiguration("restorePct"), e);
            }

            if( lowPct != null && lowPct > 0 && batteryLevel < lowPct){
                lowEvent = true;
            } else if( restorePct != null && restorePct > 0 && batteryLevel > restorePct){
                restoreEvent = true;
            }
        }

        if (lowEvent && currentState.equals("ok")) {
            set("batt", "low");
            perform("onLow");
        }

        // "Not ok" here can only mean "low", because the state read above is always one of those
        // two values.
        if (restoreEvent && !currentState.equals("ok")) {
            set("batt", "ok");
            perform("onRestore");
        }

        return returnPotentialObservations(po);
    }
}
