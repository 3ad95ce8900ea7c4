/*
 * Turns tag readings in an observation into updates of stored tag records, and emits one extra
 * observation per tag. The tags come from the observed "tag" properties of type "ibutton" or
 * "tag", looked up by the device's customer id and tag code. When "sticky" is on, every tag
 * already stuck to this device is included too. Each tag's stuck-to device, battery, RSSI,
 * last-seen time and last-seen device are updated. A duplicate of the observation then carries the
 * tag's own or fallback position, and the original observation is always first in the returned
 * list.
 */
package no.fenreza.cloud.filterstore.devicefilter;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import no.fenreza.findit.cfg.HibernateUtil;
import no.fenreza.findit.dao.SensorDeviceDAO;
import no.fenreza.findit.dao.TagDAO;
import no.fenreza.findit.dao.hibernate.HibernateDAOFactory;
import no.fenreza.findit.domain.FilterConfiguration;
import no.fenreza.findit.domain.SensorDevice;
import no.fenreza.findit.domain.TagImpl;

import org.hibernate.Query;
import org.hibernate.Session;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TagResolveFilter extends DeviceFilter {

  private static final Logger LOG = LoggerFactory.getLogger(TagResolveFilter.class.getName());

  public TagResolveFilter() {
    super("tag");
  }

  @Override
  public FilterConfiguration getDefaultConfiguration() {
    FilterConfiguration fc = new FilterConfiguration();
    fc.getConfigurationParameters().put("sticky", "boolean");
    fc.getConfigurationDefaults().put("sticky", "false");

    fc.getConfigurationParameters().put("useDevicePosition", "boolean");
    fc.getConfigurationDefaults().put("useDevicePosition", "false");

    return fc;
  }

  @Override
  public List<PotentialObservation> apply(PotentialObservation po) throws Exception {
    if (!isEnabled()) {
      return returnPotentialObservations(po);
    }

    // Any value other than the exact string "true" leaves sticky mode off.
    boolean stickyDevice = false;
    if (getConfiguration("sticky") != null && getConfiguration("sticky").equals("true")) {
      stickyDevice = true;
    }

    boolean useDeviceValidPosition = false;
    if (getConfiguration("useDevicePosition") != null
        && getConfiguration("useDevicePosition").equals("true")) {
      useDeviceValidPosition = true;
    }

    // The map's keys are compared below with both ObservedTag.getId() and TagImpl.getTagCode(), so
    // a tag's code and its observed id must be the same string.
    Map<String, ObservedTag> tags = findObservedProperties(po, "tag");

    // One factory is created per call and used later to load the sensor device if a fallback
    // position is needed.
    HibernateDAOFactory hibernateDAOFactory = new HibernateDAOFactory();
    TagDAO tagDao = hibernateDAOFactory.getTagDAO();

    // Keyed by tag code, so a tag that is both stuck and observed is handled only once.
    Map<String, TagImpl> tagsToUpdate = new HashMap<String, TagImpl>();

    if (stickyDevice) {
      if (LOG.isDebugEnabled()) {
        LOG.debug("Tags stick to device");
      }
      // Sticky tags are added even if absent from this observation; for them ot is null later.
      List<TagImpl> affectedTags = findBySensor(this.getDevice().getId());
      for (TagImpl t : affectedTags) {
        if (LOG.isDebugEnabled()) {
          LOG.debug("Affected tag <" + t.getId() + ", " + t.getTagCode() + ">");
        }
        tagsToUpdate.put(t.getTagCode(), t);
      }
      if (LOG.isDebugEnabled()) {
        LOG.debug("Tags stick to device - done");
      }
    }

    for (ObservedTag ot : tags.values()) {
      if (!tagsToUpdate.containsKey(ot.getId())) {
        if (ot.getType() != null && (ot.getType().equalsIgnoreCase("ibutton")
            || ot.getType().equalsIgnoreCase("tag"))) {
          // If several records share the owner and code, each overwrites the previous one under
          // the same key, so only the last is updated.
          Set<TagImpl> foundTags =
              tagDao.findByOwnerAndTagCode(getDevice().getCustomerId(), ot.getId());
          for (TagImpl tag : foundTags) {
            tagsToUpdate.put(ot.getId(), tag);
          }
        }
      }
    }

    List<PotentialObservation> resultingObservations = new ArrayList<PotentialObservation>();
    resultingObservations.add(po);

    for (TagImpl tag : tagsToUpdate.values()) {
      if (tag == null) {
        continue;
      }

      // Null for sticky tags that were not in this observation. Such tags get the observation's
      // timestamp and keep their battery and RSSI unchanged.
      ObservedTag ot = tags.get(tag.getTagCode());

      Date tagObservationTime = null;
      if (ot != null) {
        if (ot.getTime() != null) {
          tagObservationTime = ot.getTime();
        }
      }
      if (tagObservationTime == null) {
        tagObservationTime = po.getObservation().getTimeStamp();
      }
      tagObservationTime = sanitizeDate(tagObservationTime);

      if (LOG.isDebugEnabled()) {
        LOG.debug("Tag : <" + tag.getTagCode() + ">");
      }

      // Outside sticky mode every processed tag is released from any device.
      if (stickyDevice) {
        if (LOG.isDebugEnabled()) {
          LOG.debug("Tag <" + tag.getTagCode() + "> sticks to device, updating relation");
        }
        tag.setStuckTo(this.getDevice());
      } else {
        tag.setStuckTo(null);
      }

      if (ot != null && ot.getBattery() != null) {
        tag.setBattery(ot.getBattery());
        if (LOG.isDebugEnabled()) {
          LOG.debug("Update tag battery with <" + ot.getBattery() + ">");
        }
      }

      if (ot != null) {
        tag.setLastSeenRssi(ot.getRssi());
        if (LOG.isDebugEnabled()) {
          LOG.debug("Update tag last seen rssi with <" + ot.getRssi() + ">");
        }
      }

      if (tagObservationTime != null) {
        // Last-seen only moves forward, so an older, out-of-order observation never sets an
        // earlier time.
        if (tag.getLastSeen() == null
            || (tag.getLastSeen() != null && tag.getLastSeen().getTime() < tagObservationTime
                .getTime())) {
          tag.setLastSeen(tagObservationTime);
          if (LOG.isDebugEnabled()) {
            LOG.debug("Update tag last seen time with <" + tagObservationTime + ">");
          }
        }
      }

      if (getDevice() != null && getDevice().getId() != null) {
        tag.setLastSeenBy(getDevice());
        if (LOG.isDebugEnabled()) {
          LOG.debug("Update tag last seen by with <" + getDevice() + ">");
        }
      }

      // Changes go to the duplicate, so po, already first in the result list, keeps its own
      // position.
      PotentialObservation tagPo = po.duplicate();

      tagPo.setAffectedProvider(tag);

      // The tag's own coordinates are used unless the observation has a "beacon" extra property. A
      // latitude or longitude of exactly 0 is treated as having no position.
      if (ot != null && !tagPo.getObservation().getExtraProperties().containsKey("beacon")) {
        if (ot.getLatitude() != null && (ot.getLatitude()) != 0d 
            && ot.getLongitude() != null && ot.getLongitude() != 0d) {
          tagPo.getObservation().setLatitude(ot.getLatitude());
          tagPo.getObservation().setLongitude(ot.getLongitude());
          if (ot.getAltitude() != null) {
            tagPo.getObservation().setAltitude(ot.getAltitude().intValue());
          }
          tagPo.getObservation().setValid(true);
        }
      }

      if (tagObservationTime != null) {
        tagPo.getObservation().setTimeStamp(tagObservationTime);
      }

      if (tagPo.getObservation().getValid() != null && tagPo.getObservation().getValid()) {
        if (LOG.isDebugEnabled()) {
          LOG.debug("Valid position");
        }
      } else {
        // Only reached when the duplicate has no valid position. The device is loaded again by id
        // to read its last valid position, which is copied into the tag's observation.
        if (useDeviceValidPosition) {
          if (LOG.isDebugEnabled()) {
            LOG.debug("Invalid position");
          }
          LOG.debug("Invalid position. getting last valid position from sensor");
          SensorDeviceDAO sdao = hibernateDAOFactory.getSensorDeviceDAO();
          SensorDevice completeDevice = sdao.findById(this.getDevice().getId());
          if (completeDevice.getLastValidPosition() != null) {
            LOG.debug("Found sensor's valid position");
            completeDevice.getLastValidPosition().transferPosition(tagPo.getObservation());
          } else {
            LOG.debug("Sensor does not have a valid position");
          }
        }
      }

      if (LOG.isDebugEnabled()) {
        LOG.debug("Tag will get position: <" + tagPo.getObservation().toString() + ">");
      }

      resultingObservations.add(tagPo);
    }

    return resultingObservations;
  }

  /**
   * Loads the tags stuck to the given sensor that are not deleted, using a constructor projection
   * of id, tag code, counters and owner id. It relies on a Hibernate session already bound to the
   * current context.
   */
  private List<TagImpl> findBySensor(Long sensorId) {
    Session session = HibernateUtil.getSessionFactory().getCurrentSession();
    String hql =
        "select new TagImpl(tag.id, tag.tagCode, tag.counter, tag.validCounter,"
            + " tag.owner.id) from TagImpl " + "as tag where tag.stuckTo = :sensorId AND deleted = false";
    Query query = session.createQuery(hql);
    query.setLong("sensorId", sensorId);
    return (List<TagImpl>) query.list();
  }

}
