/*
 * Hibernate data access for recorded positions: all positions of a sensor device, recent valid
 * positions inside a time window, lookup by observation id, and the current valid position of a
 * device or tag found by its code and owner. The criteria queries use the inherited getSession();
 * the HQL lookup uses the session factory's current session.
 */
package no.fenreza.findit.dao.hibernate;

import java.util.Date;
import java.util.Iterator;
import java.util.List;

import no.fenreza.findit.cfg.HibernateUtil;
import no.fenreza.findit.dao.PositionDAO;
import no.fenreza.findit.domain.PositionImpl;
import no.fenreza.findit.domain.SensorDeviceImpl;

import org.hibernate.Criteria;
import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Restrictions;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PositionDAOHibernate extends GenericHibernateDAO<PositionImpl, Long> implements PositionDAO {
    private final static Logger LOG = LoggerFactory.getLogger(PositionDAOHibernate.class);

	@Override
	public List<PositionImpl> findAllBySensorDevice(SensorDeviceImpl sensorDevice) {
		List<PositionImpl> list = findByCriteria(
		    	Restrictions.eq("sensorDevice", sensorDevice)
		    );
		return list;
	}

	@SuppressWarnings("unchecked")
	@Override
	public List<PositionImpl> findRecentBySensorDevice(SensorDeviceImpl sensorDevice, int timespanInMinutes, int limit) {
		Criteria crit = getSession().createCriteria(PositionImpl.class);
        crit.add(Restrictions.eq("sensorDevice", sensorDevice));
        crit.add(Restrictions.eq("valid", true));
        // The cutoff is now minus the window in milliseconds; the 60L makes the multiplication
        // long so large windows don't overflow int, for example 30 minutes gives 1,800,000 ms
        // before now.
        crit.add(Restrictions.ge("timeStamp", new Date( (new Date()).getTime()-(timespanInMinutes*60L*1000))));
        // Ordering newest first means the limit keeps the most recent valid positions.
        crit.setMaxResults(limit);
        crit.addOrder(Order.desc("timeStamp"));
        return (List<PositionImpl>) crit.list();
	}

	@SuppressWarnings("unchecked")
	@Override
	public PositionImpl findPositionByObservationId(Integer observationId) {
		Criteria crit = getSession().createCriteria(PositionImpl.class);
        crit.add(Restrictions.eq("observationId", observationId));

        List<PositionImpl> list = (List<PositionImpl>) crit.list();
		// Returns null both when nothing matches and when more than one position has this
		// observation id.
		if(list.size()==1) return list.get(0);
		return null;
	}

	@SuppressWarnings("unchecked")
	@Override
	public PositionImpl findValidByCustomerIdAndCodeAndClass(
			Long customerId, 
			String code, 
			String className) {
		Session session = HibernateUtil.getSessionFactory().getCurrentSession();
		String hql = null;
		// className is compared ignoring case and picks the entity: SensorDeviceImpl matches on
		// uuid, TagImpl on tagCode; either way the position returned is the one that entity
		// references as myValidPosition.
		if(className.equalsIgnoreCase("SensorDeviceImpl")) {
		    hql = "from PositionImpl as pos where exists (" +
		    		"from SensorDeviceImpl as dev where dev.myValidPosition.id = pos.id " +
		    		"AND dev.uuid = :code " +
		    		"AND dev.owner.id = :customerId )";
		} else if(className.equalsIgnoreCase("TagImpl")) {
		    hql = "from PositionImpl as pos where exists (" +
		    		"from TagImpl as dev where dev.myValidPosition.id = pos.id " +
		    		"AND dev.tagCode = :code " +
		    		"AND dev.owner.id = :customerId )";
		}
		
		if(LOG.isDebugEnabled()) LOG.debug("Finding last valid for "+customerId+" "+code+" "+className+": "+hql);
		
    	Query query = session.createQuery(hql);
    	query.setString("code", code);
    	query.setLong("customerId", customerId);
    	
    	List<PositionImpl> positions = (List<PositionImpl>) query.list();
    	// Returns the first row if there is one; otherwise falls through to null.
    	for(Iterator<PositionImpl> iterator = positions.iterator(); iterator.hasNext();) {
        	return iterator.next();
        }
    	return null;
	}


}
