/*
 * Hibernate data access for locations: finds the locations a customer can reach by owning them,
 * through a PUBLIC share level, or through a bundle the customer can access, along with owner
 * lookups, bulk delete and a count. The HQL finders build their query text by concatenation, then
 * bind named parameters on the session factory's current session, so a current session must be
 * open when they are called. The position-based findByOwner and findByOwnerPlusPublic overloads
 * all end in findAccessible and differ only in whether public locations are added. Results are
 * returned as new HashSets.
 */
package no.fenreza.findit.dao.hibernate;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import no.fenreza.findit.cfg.HibernateUtil;
import no.fenreza.findit.dao.LocationDAO;
import no.fenreza.findit.domain.Customer;
import no.fenreza.findit.domain.CustomerImpl;
import no.fenreza.findit.domain.LocationImpl;
import no.fenreza.findit.domain.Position;
import no.fenreza.findit.domain.ShareLevel;

import org.hibernate.Criteria;
import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.criterion.Projections;
import org.hibernate.criterion.Restrictions;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LocationDAOHibernate extends GenericHibernateDAO<LocationImpl, Long> implements LocationDAO {
    protected static final Logger LOG = LoggerFactory.getLogger(LocationDAOHibernate.class);


    @SuppressWarnings("unchecked")
	@Override
	public Set<LocationImpl> findByOwnerWithIds(CustomerImpl owner, Set<Long> allowedIds) {

		// A null or empty id set returns an empty set without a query, so no HQL is built with an
		// empty " AND ()" id group.
		if(allowedIds==null || allowedIds.size()==0) {
			if(LOG.isDebugEnabled()) {
				LOG.debug("SKIPPING LOCATIONS, set of allowed ids is null or empty");
			}
			return new HashSet<LocationImpl>();
		}
    	Session session = HibernateUtil.getSessionFactory().getCurrentSession();
        String hql = "from LocationImpl as b where b.deleted = false";

        hql+=" AND (";
        hql+=" b.owner.id = :customerId";
        // Besides direct ownership, a location is reachable when it is a member of a bundle for
        // which the customer has a CustomerBundleAccessImpl row; one :customerId parameter serves
        // both checks.
        hql+=" OR EXISTS (FROM BundleMembershipImpl bm WHERE bm.memberId = b.id AND EXISTS (FROM CustomerBundleAccessImpl cba WHERE cba.customer.id  = :customerId AND bm.bundle.id = cba.bundle.id))";
        hql+=")";
        
        String allowedIdHql = " AND (";
        // Adds one numbered placeholder per id, joined by OR: three ids give "b.id = :locid0 OR
        // b.id = :locid1 OR b.id = :locid2".
        for(int n=0; n<allowedIds.size(); n++) {
        	if(n>0) allowedIdHql+=" OR ";
        	allowedIdHql+="b.id = :locid"+n;
        }
        allowedIdHql += ")";
        
        hql+=allowedIdHql;
        
        if(LOG.isDebugEnabled()) {
            LOG.debug("HQL: " + hql);
            for(Long allowedId : allowedIds) LOG.debug("allowedId: "+allowedId);
        }

        Query query = session.createQuery(hql);
        query.setLong("customerId", owner.getId().longValue());
        // This counter runs over the same set size as the placeholder loop, so every locid
        // placeholder gets exactly one id; which id gets which number does not matter inside an OR
        // list.
        int n=0;
        for(Long allowedId : allowedIds) {
        	query.setLong("locid"+n, allowedId.longValue());
        	n++;
        }
        return new HashSet<LocationImpl>(query.list());
	}


    @SuppressWarnings("unchecked")
	@Override
	public Set<LocationImpl> findByOwnerWithTypeIds(CustomerImpl owner, Set<Long> allowedIds) {

		// Same guard as the id variant: no type ids means an empty result and no query.
		if(allowedIds==null || allowedIds.size()==0) {
			if(LOG.isDebugEnabled()) {
				LOG.debug("SKIPPING LOCATIONS, set of allowed type ids is null or empty");
			}
			return new HashSet<LocationImpl>();
		}
    	Session session = HibernateUtil.getSessionFactory().getCurrentSession();
        String hql = "from LocationImpl as b where b.deleted = false";

        hql+=" AND (";
        hql+=" b.owner.id = :customerId";
        hql+=" OR EXISTS (FROM BundleMembershipImpl bm WHERE bm.memberId = b.id AND EXISTS (FROM CustomerBundleAccessImpl cba WHERE cba.customer.id  = :customerId AND bm.bundle.id = cba.bundle.id))";
        // Extra access path: a location is also reachable when its type, not the location itself,
        // is a member of a bundle the customer can access.
        hql+=" OR EXISTS (FROM BundleMembershipImpl bm WHERE bm.memberId = b.type.id AND EXISTS (FROM CustomerBundleAccessImpl cba WHERE cba.customer.id  = :customerId AND bm.bundle.id = cba.bundle.id))";
        hql+=")";
        
        String allowedIdHql = " AND (";
        for(int n=0; n<allowedIds.size(); n++) {
        	if(n>0) allowedIdHql+=" OR ";
        	// Filters on the location's type id, with placeholders locTypeId0, locTypeId1 and so
        	// on, bound in the loop below.
        	allowedIdHql+="b.type.id = :locTypeId"+n;
        }
        allowedIdHql += ")";
        
        hql+=allowedIdHql;
        
        if(LOG.isDebugEnabled()) {
            LOG.debug("HQL: " + hql);
            for(Long allowedId : allowedIds) LOG.debug("allowedId: "+allowedId);
        }

        Query query = session.createQuery(hql);
        query.setLong("customerId", owner.getId().longValue());
        int n=0;
        for(Long allowedId : allowedIds) {
        	query.setLong("locTypeId"+n, allowedId.longValue());
        	n++;
        }
        return new HashSet<LocationImpl>(query.list());
	}


    @SuppressWarnings("unchecked")
    @Override
	public Set<LocationImpl> findByOwnerWithLogicType(CustomerImpl owner) {
    	Session session = HibernateUtil.getSessionFactory().getCurrentSession();
        String hql = "from LocationImpl as b where b.deleted = false";
        // Only locations the customer owns directly count here, not bundle-shared ones, and only
        // if their type has includeInLogic set.
        hql += " AND b.owner.id = :customerId AND b.type.includeInLogic = true";
        if(LOG.isDebugEnabled()) {
            LOG.debug("HQL: " + hql);
        }
        Query query = session.createQuery(hql);
        query.setLong("customerId", owner.getId().longValue());
        // Caps the result at 200 rows; there is no ORDER BY, so when more match, the database
        // decides which 200 come back.
        query.setMaxResults(200);
        return new HashSet<LocationImpl>(query.list());
    }

    @Override
	public Set<LocationImpl> findByOwner(CustomerImpl owner) {
    	// Criteria lookup: only direct ownership and non-deleted rows count here, not bundle
    	// access.
    	List<LocationImpl> list = findByCriteria(
		    	Restrictions.eq("owner", owner),
		    	Restrictions.eq("deleted", false)
		    );
		return new HashSet<LocationImpl>(list);
	}

    @Override
	public Set<LocationImpl> findByOwner(CustomerImpl owner, Boolean deleted) {
    	// Like findByOwner(owner), but the caller chooses whether deleted or non-deleted locations
    	// come back.
    	List<LocationImpl> list = findByCriteria(
		    	Restrictions.eq("owner", owner),
		    	Restrictions.eq("deleted", deleted)
		    );
		return new HashSet<LocationImpl>(list);
	}

    @Override
    public Set<LocationImpl> findByOwner(CustomerImpl owner, Position position, Boolean deleted) {
        // Delegation chain: this passes the id on, the next overload fixes barebone to false, and
        // the four-argument form calls findAccessible with excludePublic true.
        return findByOwner(owner.getId(),position,deleted);
	}

    @Override
    public Set<LocationImpl> findByOwner(Long ownerId, Position position, Boolean deleted) {
        return findByOwner(ownerId, position, deleted, false);
    }

    @Override
    public Set<LocationImpl> findByOwner(Long ownerId, Position position, Boolean deleted, boolean barebone) {
        // A CustomerImpl is built from the id alone, because findAccessible reads nothing from it
        // but getId().
        return findAccessible(new CustomerImpl(ownerId), position, deleted, barebone, true);
    }

    @SuppressWarnings("unchecked")
    @Override
    public Set<LocationImpl> findAccessible(Customer owner, Position position, Boolean deleted, boolean barebone, boolean excludePublic) {
        // Builds the WHERE clause first and puts the select prefix on it afterwards.
        Session session = HibernateUtil.getSessionFactory().getCurrentSession();
        String hql;
        barebone = false;

        // Only non-deleted locations are matched.
        hql = "WHERE b.deleted = false";

        // Applies only when both coordinates are present, and keeps locations whose bounding box
        // holds the point; for example, lat 59.9 passes a location with minLatitude 59.8 and
        // maxLatitude 60.0.
        if(position != null && position.getLatitude() != null && position.getLongitude() != null){
            //Check if position is in rectangle
            hql += " AND :lat <= b.maxLatitude";
            hql += " AND :lat >= b.minLatitude";
            hql += " AND :lon <= b.maxLongitude";
            hql += " AND :lon >= b.minLongitude";
        };

        hql+=" AND (";

        // When excludePublic is true, only owned locations match; when false, any location whose
        // shareLevel is PUBLIC also matches, whoever owns it.
        if(excludePublic) {
            hql+=" b.owner.id = :customerId";
        } else {
            hql+=" b.owner.id = :customerId OR b.shareLevel = :shareLevel";
        }

        // Bundle access is always ORed in, inside the same parentheses, so it stays subject to the
        // deleted and position conditions.
        hql+=" OR EXISTS (FROM BundleMembershipImpl bm WHERE bm.memberId = b.id AND EXISTS (FROM CustomerBundleAccessImpl cba WHERE cba.customer.id  = :customerId AND bm.bundle.id = cba.bundle.id))";
        hql+=")";

        if (barebone) {
            hql="SELECT new LocationImpl(b.id, b.myPosition, b.deleted, b.singleLevel, b.activeLevelsString, b.geometryString, " +
                    "b.geometryStringProjection,b.utmBaseLatitude, b.utmBaseLongitude, b.maxLatitude, b.minLatitude, b.maxLongitude, " +
                    "b.minLongitude, b.owner.id) FROM LocationImpl AS b LEFT JOIN b.myPosition " + hql;
        } else {
            hql="from LocationImpl as b " + hql;
        }

        LOG.debug("Find locations query: "+hql);

        Query query = session.createQuery(hql);
        query.setLong("customerId", owner.getId().longValue());

        // The :shareLevel placeholder exists only when public locations are included, so it is
        // bound only then, as the text PUBLIC.
        if (!excludePublic) {
            query.setString("shareLevel", "PUBLIC");
        }

        // Must repeat the position test used when building the clause exactly; binding :lat or
        // :lon without the clause, or leaving them unbound with it, makes the query fail.
        if(position != null && position.getLatitude() != null && position.getLongitude() != null){
            query.setDouble("lat", position.getLatitude());
            query.setDouble("lon", position.getLongitude());

        }
        return new HashSet<LocationImpl>(query.list());
    }
    
    @Override
	public Set<LocationImpl> findByOwnerPlusPublic(CustomerImpl owner, Boolean deleted) {
    	// Criteria form: the deleted flag as given, and either shareLevel PUBLIC or owned by the
    	// customer; bundle access is not considered.
    	List<LocationImpl> list = findByCriteria(
		    	Restrictions.eq("deleted", deleted),
		    	Restrictions.or(
		    		Restrictions.eq("shareLevel", ShareLevel.PUBLIC), 
		    		Restrictions.eq("owner", owner)
		    	)
		    );
		return new HashSet<LocationImpl>(list);
	}


    @Override
	public Set<LocationImpl> findByOwnerPlusPublic(CustomerImpl owner,Position position, Boolean deleted) {
		return findByOwnerPlusPublic(owner.getId(),position,deleted);
	}



    @Override
    public Set<LocationImpl> findByOwnerPlusPublic(Long ownerId, Position position, Boolean deleted) {
        return findByOwnerPlusPublic(ownerId, position, deleted, false);
    }

    @Override
    public Set<LocationImpl> findByOwnerPlusPublic(Long ownerId, Position position, Boolean deleted, boolean barebone) {
        // Same path as the position-based findByOwner, but with excludePublic false, so public
        // locations are added.
        return findAccessible(new CustomerImpl(ownerId), position, deleted, barebone, false);
    }

    @Override
	public LocationImpl findByNameAndOwner(String name, CustomerImpl owner) {
		// A single non-deleted location matched by exact name within one owner.
		return findByCriteriaUniqueResult(
				Restrictions.eq("owner", owner),
				Restrictions.eq("name", name),
				Restrictions.eq("deleted", false)
		    );
	}

	@Override
	public void deleteAllByOwner(CustomerImpl owner) {
    	Session session = HibernateUtil.getSessionFactory().getCurrentSession();
        // A bulk delete keyed on the owner_id column removes every row of that owner, including
        // rows already flagged deleted, without loading them into the session.
        String hql = "delete from LocationImpl where owner_id = :id";
        Query query = session.createQuery(hql);
        query.setLong("id", owner.getId().longValue());
        query.executeUpdate();
	}

	@Override
	public Long countLocations() {
    	Session session = HibernateUtil.getSessionFactory().getCurrentSession();
        Criteria criteria = session.createCriteria(LocationImpl.class);
        criteria.add(Restrictions.eq("deleted", false));
        criteria.setProjection(Projections.rowCount());
        // Counts non-deleted rows with a rowCount projection and turns the result into a Long
        // through its string form.
        return Long.valueOf(criteria.uniqueResult().toString());
	}



}
