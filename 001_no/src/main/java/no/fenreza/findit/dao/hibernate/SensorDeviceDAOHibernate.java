/*
 * Hibernate data access for sensor devices: lookups by uuid, name and owner that skip deleted
 * rows, a batch query for devices whose filter timeout has passed, bulk delete by owner, and a
 * count of non-deleted devices.
 */
package no.fenreza.findit.dao.hibernate;

import java.util.ArrayList;
import java.util.List;

import no.fenreza.findit.cfg.Environment;
import no.fenreza.findit.cfg.HibernateUtil;
import no.fenreza.findit.dao.SensorDeviceDAO;
import no.fenreza.findit.domain.CustomerImpl;
import no.fenreza.findit.domain.SensorDeviceImpl;

import org.hibernate.Criteria;
import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.criterion.Projections;
import org.hibernate.criterion.Restrictions;

public class SensorDeviceDAOHibernate extends GenericHibernateDAO<SensorDeviceImpl, Long> implements SensorDeviceDAO {

	@Override
	public List<SensorDeviceImpl> findByUuid(String uuid) {
		// The uuid match ignores case, and the result is a list because several non-deleted
		// devices may share a uuid.
		return findByCriteria(Restrictions.eq("uuid",uuid).ignoreCase(),
				Restrictions.eq("deleted", false));
	}

	@Override
	public SensorDeviceImpl findByNameAndOwner(String name, CustomerImpl owner) {
		return findByCriteriaUniqueResult(
				Restrictions.eq("owner", owner),
				Restrictions.eq("name", name),
				Restrictions.eq("deleted", false)
		    );
	}
	
	@Override
	public List<SensorDeviceImpl> findByOwner(CustomerImpl owner) {
		return findByCriteria(
				Restrictions.eq("owner", owner),
				Restrictions.eq("deleted", false)
		    );
	}

	@SuppressWarnings("unchecked")
	@Override
	public List<SensorDeviceImpl> findAllDueForFilterTimeout() {
		String actionDisabledHql = "";
		// When actions are disabled globally, only devices whose owner has overrideActionsEnabled
		// set are returned.
		if(!Environment.getActionsEnabled()) {
			actionDisabledHql+=" AND d.owner.overrideActionsEnabled = true";
		}
    	Session session = HibernateUtil.getSessionFactory().getCurrentSession();
        String hql = "from SensorDeviceImpl as d where d.active = true AND d.deleted = false";
        // nextFilterTimeout is compared with System.currentTimeMillis(), so a device due at 1000
        // is picked when now is 1500; the earliest timeouts come first, at most 200 per call.
        hql += " AND d.nextFilterTimeout IS NOT NULL AND d.nextFilterTimeout < :now"+actionDisabledHql+" ORDER BY d.nextFilterTimeout ASC";
        Query query = session.createQuery(hql);
        query.setLong("now", System.currentTimeMillis());
        query.setMaxResults(200);
        return new ArrayList<SensorDeviceImpl>(query.list());
	}


	@Override
	public void deleteAllByOwner(CustomerImpl owner) {
    	Session session = HibernateUtil.getSessionFactory().getCurrentSession();
        String hql = "delete from SensorDeviceImpl where owner_id = :id";
        Query query = session.createQuery(hql);
        query.setLong("id", owner.getId().longValue());
        query.executeUpdate();
	}

	@Override
	public Long countSensorDevices() {
    	Session session = HibernateUtil.getSessionFactory().getCurrentSession();
        Criteria criteria = session.createCriteria(SensorDeviceImpl.class);
        criteria.add(Restrictions.eq("deleted", false));
        criteria.setProjection(Projections.rowCount());
        // Counts non-deleted devices and turns the result into a Long through its string form.
        return Long.valueOf(criteria.uniqueResult().toString());
	}

}
