/*
 * Records a device's statistics: a received-message count per observation, plus state changes for
 * uptime, availability, external power and "in use", all sent to the statistics service. apply()
 * handles each incoming observation and marks states as entered, storing flags and last-event
 * times through set(). timeout() runs separately and reads those same flags ("reporting",
 * "available", "inUse") and times ("lastAvailable", "lastUse") to mark states as left once their
 * timeouts expire. The end time it records is backdated to the last event plus the timeout, not
 * the moment the check runs.
 */
package no.fenreza.cloud.filterstore.devicefilter;

import java.util.Date;
import java.util.List;

import no.fenreza.findit.domain.Carrier;
import no.fenreza.findit.domain.FilterConfiguration;
import no.fenreza.findit.services.ServiceFactory;
import no.fenreza.findit.services.cassandra.StatisticsCQLService;
import no.fenreza.findit.util.Pair;

public class StatisticsFilter extends DeviceFilter {

  /**
   * Both apply() and timeout() use this service for every registerState and registerEvent call.
   */
  private StatisticsCQLService statisticsService = ServiceFactory.createStatisticsServiceNoSQL();

  protected StatisticsFilter() {
    super("sf");
  }

  @Override
  public FilterConfiguration getDefaultConfiguration() {
    FilterConfiguration fc = new FilterConfiguration();
    // Timeouts are given in seconds; the getters below turn them into milliseconds.
    fc.addParameter("timeout", "integer", "900", false, true);
    fc.addParameter("a-timeout", "integer", "900", false, true);
    fc.addParameter("u-timeout", "integer", "-1", false, true);
    fc.addParameter("becomeAvailableEvent", "string", "");
    fc.addParameter("becomeUnavailableEvent", "string", "");
    fc.addParameter("becomeInUseEvent", "string", "");
    fc.addParameter("becomeUnusedEvent", "string", "");
    return fc;
  }

  /**
   * Returns the uptime timeout in milliseconds, for example "900" gives 900000. If the setting is
   * missing or cannot be parsed, it returns -60000; because both callers only act when the value
   * is above zero, that turns uptime tracking off.
   */
  private long getTimeout() {
    long timeoutInMillis = -60000;
    if (getConfiguration("timeout") != null) {
      try {
        long t = Long.parseLong(getConfiguration("timeout").trim());
        // convert from seconds to milliseconds
        t = t * 1000;
        timeoutInMillis = t;
      } catch (Exception e) {
        // ignore
      }
    }
    return timeoutInMillis;
  }

  private long getAvailableTimeout() {
    // The fallback is 15 minutes (900000 ms), so availability tracking stays on even when
    // "a-timeout" is missing or cannot be parsed.
    long timeoutInMillis = 60000 * 15;
    if (getConfiguration("a-timeout") != null) {
      try {
        long t = Long.parseLong(getConfiguration("a-timeout").trim());
        // convert from seconds to milliseconds
        t = t * 1000;
        timeoutInMillis = t;
      } catch (Exception e) {
        // ignore
      }
    }
    return timeoutInMillis;
  }

  private long getUseTimeout() {
    // The default config value "-1" becomes -1000 ms, which, like this -60000 fallback, leaves
    // in-use expiry turned off.
    long timeoutInMillis = -60000;
    if (getConfiguration("u-timeout") != null) {
      try {
        long t = Long.parseLong(getConfiguration("u-timeout").trim());
        // convert from seconds to milliseconds
        t = t * 1000;
        timeoutInMillis = t;
      } catch (Exception e) {
        // ignore
      }
    }
    return timeoutInMillis;
  }

  /**
   * The customer id falls back to the owner's id when the device has none, just as for the uptime
   * "down" record.
   */
  private void setUnavailable(Date time) {
    set("available", "false");
    statisticsService.registerState(time,
        "available", "false",
        (getDevice().getCustomerId() != null) ? getDevice().getCustomerId()
            : getDevice().getOwner().getId(),
        getDevice().getId(), null);
  }

  private void setNotInUse(Date time) {
    set("inUse", "false");
    statisticsService.registerState(time,
        "inUse", "false",
        getDevice().getCustomerId(),
        getDevice().getId(), null);
  }

  /**
   * Called apart from apply(). It closes states whose timeouts have passed, using stored
   * timestamps and the device's last-seen time rather than the time of this call.
   */
  @Override
  public void timeout() throws Exception {
    if (!isEnabled()) {
      return;
    }

    /*
     * Device uptime
     */

    long timeoutInMillis = getTimeout();

    // Makes sure a device that has never reported has a stored "reporting" value.
    if (get("reporting") == null) {
      set("reporting", "false");
    }

    boolean currentlyReporting = (get("reporting") != null && get("reporting").equals("true"));
    if (currentlyReporting && timeoutInMillis > 0) {
      Date lastSeen = getDevice().getLastSeen();
      Date now = new Date();
      // Example: last seen at time t with a 900000 ms timeout and now past t+900000. "reporting"
      // becomes false and "down" is recorded at t+900000, when the device actually went silent.
      if (now.getTime() - lastSeen.getTime() > timeoutInMillis) {
        set("reporting", "false");
        statisticsService.registerState(new Date(lastSeen.getTime() + timeoutInMillis), "uptime", "down",
            (getDevice().getCustomerId() != null) ? getDevice().getCustomerId()
                : getDevice().getOwner().getId(),
            getDevice().getId(), null);
      }
    }

    /*
     * Become unavailable
     */
    long availabilityTimeoutInMillis = getAvailableTimeout();

    boolean currentlyAvailable =
        (get("available") != null && get("available").equals("true"));

    if (currentlyAvailable && availabilityTimeoutInMillis > 0) {
      if (get("lastAvailable") != null) {
        // "lastAvailable" holds epoch milliseconds as a string, as written by apply().
        Date lastAvailable = new Date(Long.parseLong(get("lastAvailable")));
        Date now = new Date();
        if (now.getTime() - lastAvailable.getTime() > availabilityTimeoutInMillis) {
          // The change to unavailable is dated at the last availability plus the timeout, not now.
          setUnavailable(new Date(lastAvailable.getTime() + availabilityTimeoutInMillis));
        }
      }
    }

    /*
     * Become not "in use"
     */
    long useTimeoutInMillis = getUseTimeout();

    boolean currentlyInUse =
        (get("inUse") != null && get("inUse").equals("true"));

    if (currentlyInUse && useTimeoutInMillis > 0) {
      if (get("lastUse") != null) {
        Date lastUse = new Date(Long.parseLong(get("lastUse")));
        Date now = new Date();
        if (now.getTime() - lastUse.getTime() > useTimeoutInMillis) {
          // As with availability, "not in use" is dated at lastUse plus the timeout.
          setNotInUse(new Date(lastUse.getTime() + useTimeoutInMillis));
        }
      }
    }
  }

  /**
   * Updates the stored state from a single observation. It always returns the observation through
   * returnPotentialObservations, whether or not it was processed.
   */
  @Override
  public List<PotentialObservation> apply(PotentialObservation po) throws Exception {
    if (!isEnabled()) {
      return returnPotentialObservations(po);
    }

    Date now = new Date();

    // A missing carrier is counted as UNKNOWN, so the per-carrier event name is never built from
    // null.
    Carrier carrier = po.getObservation().getCarrier();
    if (carrier == null) {
      carrier = Carrier.UNKNOWN;
    }

    // register received messages before checking the "enabled" configuration
    statisticsService.registerEvent(new Date(), "messageReceived",
        getDevice().getCustomerId(), getDevice().getId());
    // A second counter per carrier, named "messageReceived-" followed by the carrier's toString().
    statisticsService.registerEvent(new Date(), "messageReceived"
        + "-" + carrier.toString(),
        getDevice().getCustomerId(), getDevice().getId());

    if (getConfiguration("enabled") != null && getConfiguration("enabled").equals("false")) {
      return returnPotentialObservations(po);
    }

    // Without an explicit "enabled" setting, the filter's default decides; only the message
    // counters above are recorded.
    if (getConfiguration("enabled") == null && !isEnabledByDefault()) {
      return returnPotentialObservations(po);
    }

    /*
     * Device uptime
     */

    long timeoutInMillis = getTimeout();

    boolean currentlyReporting = (get("reporting") != null && get("reporting").equals("true"));

    // "up" is recorded only when the device moves from not reporting to reporting, so repeated
    // messages do not repeat it.
    if (!currentlyReporting && timeoutInMillis > 0) {
      statisticsService.registerState(new Date(), "uptime", "up",
          getDevice().getCustomerId(), getDevice().getId(), null);
      set("reporting", "true");
    }

    // The timeout is pushed forward on every message as an absolute time (now plus timeout). A
    // disabled, negative timeout gives a time in the past.
    setNextTimeout("reporting", timeoutInMillis + System.currentTimeMillis());

    /*
     * Availability
     */

    // check if "user.state"/"available" was set or becomeAvailableEvent/becomeUnavailableEvent was matched
    Boolean isAvailable = null;
    for (Pair<String, String> kv : po.getObservedValues()) {
      // Both keys and values are compared case-insensitively. If the observation carries several
      // matching pairs, the last recognised value wins, and other values leave the earlier result
      // in place.
      if (kv.getFirst().equalsIgnoreCase("user.state") || kv.getFirst().equalsIgnoreCase("available")) {
        if (kv.getSecond() != null) {
          if (kv.getSecond().equalsIgnoreCase("available")) {
            isAvailable = true;
          } else if (kv.getSecond().equalsIgnoreCase("unavailable")) {
            isAvailable = false;
          }
          if (kv.getSecond().equalsIgnoreCase("true")) {
            isAvailable = true;
          } else if (kv.getSecond().equalsIgnoreCase("false")) {
            isAvailable = false;
          }
        }
      }
    }

    // become available
    if (isAvailable == null) {
      if (getConfiguration("becomeAvailableEvent") != null
          && !getConfiguration("becomeAvailableEvent").isEmpty()
          && simpleEventMatch(po, getConfiguration("becomeAvailableEvent"))) {
        isAvailable = true;
      }
    }

    // become unavailable
    if (isAvailable == null) {
      if (getConfiguration("becomeUnavailableEvent") != null
          && !getConfiguration("becomeUnavailableEvent").isEmpty()
          && simpleEventMatch(po, getConfiguration("becomeUnavailableEvent"))) {
        isAvailable = false;
      }
    }

    if (isAvailable != null && isAvailable == true) {
      long availabilityTimeoutInMillis = getAvailableTimeout();

      boolean currentlyAvailable = (get("available") != null && get("available").equals("true"));

      // The "available" change is recorded only on the move from unavailable, and only when
      // availability tracking is on. "lastAvailable" and the next timeout are refreshed on every
      // available observation.
      if (!currentlyAvailable && availabilityTimeoutInMillis > 0) {
        statisticsService.registerState(new Date(), "available", "true",
            getDevice().getCustomerId(), getDevice().getId(), null);
        set("available", "true");
      }
      set("lastAvailable", String.valueOf(now.getTime()));
      setNextTimeout("available", availabilityTimeoutInMillis + System.currentTimeMillis());
    } else if (isAvailable != null && isAvailable == false) {
      boolean currentlyAvailable = (get("available") != null && get("available").equals("true"));
      // An explicit unavailable result is recorded only if the device was marked available;
      // otherwise nothing changes.
      if (currentlyAvailable) {
        setUnavailable(new Date());
      }
    }

    /*
     * External power
     */

    boolean currentlyOnExternalPower = (get("extPwr") != null && get("extPwr").equals("true"));
    Boolean observationOnExternalPower = null;
    for (Pair<String, String> kv : po.getObservedValues()) {
      // As above, the last recognised on/off value wins; other values are ignored.
      if (kv.getFirst().equalsIgnoreCase("state.externalPower") && kv.getSecond() != null) {
        if (kv.getSecond().equalsIgnoreCase("on")) {
          observationOnExternalPower = true;
        } else if (kv.getSecond().equalsIgnoreCase("off")) {
          observationOnExternalPower = false;
        }
      }
    }
    if (observationOnExternalPower != null) {
      // A change is recorded only when the new reading differs from the stored "extPwr". The first
      // reading is recorded only if it is "on", because a missing flag counts as off.
      if (currentlyOnExternalPower && !observationOnExternalPower) {
        statisticsService.registerState(new Date(), "externalPower", "off",
            getDevice().getCustomerId(), getDevice().getId(), null);
      } else if (!currentlyOnExternalPower && observationOnExternalPower) {
        statisticsService.registerState(new Date(), "externalPower", "on",
            getDevice().getCustomerId(), getDevice().getId(), null);
      }

      if (observationOnExternalPower) {
        set("extPwr", "true");
      } else {
        set("extPwr", "false");
      }
    }

    /*
     * Become "in use"
     */

    boolean currentlyInUse =
        (get("inUse") != null && get("inUse").equals("true"));

    Boolean observationInUse = null;

    // check if "inUse" was set or becomeInUseEvent/becomeUnusedEvent was matched

    for (Pair<String, String> kv : po.getObservedValues()) {
      // Only the literal values true and false (in any case) count. Configured events below are
      // used only when neither is present.
      if (kv.getFirst().equalsIgnoreCase("inUse") && kv.getSecond() != null) {
        if (kv.getSecond().equalsIgnoreCase("true")) {
          observationInUse = true;
        } else if (kv.getSecond().equalsIgnoreCase("false")) {
          observationInUse = false;
        }
      }
    }

    // in use
    if (observationInUse == null) {
      if (getConfiguration("becomeInUseEvent") != null
          && !getConfiguration("becomeInUseEvent").isEmpty()
          && simpleEventMatch(po, getConfiguration("becomeInUseEvent"))) {
        observationInUse = true;
      }
    }

    // unused
    if (observationInUse == null) {
      if (getConfiguration("becomeUnusedEvent") != null
          && !getConfiguration("becomeUnusedEvent").isEmpty()
          && simpleEventMatch(po, getConfiguration("becomeUnusedEvent"))) {
        observationInUse = false;
      }
    }

    if (observationInUse != null) {
      // Each in-use observation updates "lastUse", which timeout() later reads, and schedules the
      // next in-use expiry.
      if (observationInUse == true) {
        set("lastUse", String.valueOf(now.getTime()));
        setNextTimeout("inuse", System.currentTimeMillis() + getUseTimeout());
      }
      // Moving to not in use is dated now; moving to in use stores the flag and records "true". No
      // record is made when the state does not change.
      if (currentlyInUse && !observationInUse) {
        setNotInUse(now);
      } else if (!currentlyInUse && observationInUse) {
        set("inUse", "true");
        statisticsService.registerState(new Date(), "inUse", "true",
            getDevice().getCustomerId(), getDevice().getId(), null);
      }
    }

    return returnPotentialObservations(po);
  }

}
