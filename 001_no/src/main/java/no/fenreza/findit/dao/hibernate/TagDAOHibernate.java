/*
 * Reads, deletes and updates tag rows. Lookups filter out tags flagged deleted, while the two bulk
 * deletes remove rows regardless of that flag. updateById writes a tag's position, last-seen data,
 * counters and optional embedded position in one HQL UPDATE. Its SET clause and bound parameters
 * are assembled from which of the tag's fields are present, so the text and the bindings must
 * change together.
 */
package no.fenreza.findit.dao.hibernate;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import no.fenreza.findit.cfg.HibernateUtil;
import no.fenreza.findit.dao.TagDAO;
import no.fenreza.findit.domain.Customer;
import no.fenreza.findit.domain.Position;
import no.fenreza.findit.domain.TagImpl;

import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.criterion.Restrictions;

public class TagDAOHibernate extends GenericHibernateDAO<TagImpl,Long> implements
TagDAO {

	@SuppressWarnings("unchecked")
	@Override
	public Set<TagImpl> findByOwner( Customer owner) {
		List<TagImpl> list = findByCriteria(Restrictions.eq("owner", owner), Restrictions.eq("deleted", false));
		// Copied into a HashSet, so duplicates collapse according to TagImpl's equals and
		// hashCode.
		return new HashSet<TagImpl>(list);
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public Set<TagImpl> findByOwnerAndTagCode(Long customerId, String tagCode) {
		Session session = HibernateUtil.getSessionFactory().getCurrentSession();

		// The constructor expression builds partial TagImpl objects holding only id, tag code, the
		// two counters and the owner id, so it depends on TagImpl having a constructor with
		// exactly those parameters.
		String hql = "select new TagImpl(tag.id, tag.tagCode, tag.counter, tag.validCounter, tag.owner.id) "
				+ "from TagImpl as tag "
				+ "where tag.owner.id = :id AND tag.tagCode = :tagCode AND deleted = false";

		Query query = session.createQuery(hql);
       		query.setLong("id",customerId);
       		query.setString("tagCode", tagCode);
		List<TagImpl> list = query.list();

		return new HashSet<TagImpl>(list);
	}

	@Override
	public void deleteAllByOwner(Customer owner) {
		Session session = HibernateUtil.getSessionFactory().getCurrentSession();

		// A bulk HQL delete runs straight against the table and removes deleted-flagged tags too.
		String hql = "delete from TagImpl where owner_id = :id";

		Query query = session.createQuery(hql);
       	query.setLong("id", owner.getId());
		query.executeUpdate();
	}
	
	
	@Override
	public void updateById(TagImpl tag) {
		Session session = HibernateUtil.getSessionFactory().getCurrentSession();
               
                // myPosition is always replaced and positionedBy cleared. myValidPosition moves to
                // the same position only when that position has an indoor location or an outdoor
                // position, so an empty position leaves the last valid one in place.
                String pos = "tag.myPosition.id = :positionId, tag.positionedBy = null, ";
                pos += (!tag.getMyPosition().hasIndoorLocation() && !tag.getMyPosition().hasOutdoorPosition()) ? "" : "tag.myValidPosition.id = :positionId, ";
		
                // A missing stuckTo is written as null, detaching the tag, rather than left
                // unchanged.
                if (tag.getStuckTo()!=null) {
                	pos += "tag.stuckTo.id = :stuckToId, ";
                } else {
                	pos += "tag.stuckTo = null, ";
                }
		
		
		String hql =  "UPDATE TagImpl as tag SET " + pos + " tag.lastSeenBy.id = :lastSeenBy, tag.lastSeen = :lastSeen" + 
				(tag.getLastSeenRssi() != null ?  ", tag.lastSeenRssi = :lastSeenRssi" : "") + 
				(tag.getBattery() != null ? ", tag.battery = :battery" : "") +
				", tag.counter = :counter, tag.validCounter = :validCounter";

		if (tag.isEmbeddedPositionSet()) { //Safe copy of embedded Position
			hql += ", tag.embeddedLatitude = :embeddedLatitude";
			hql += ", tag.embeddedLongitude = :embeddedLongitude";
			hql += ", tag.embeddedAccuracy = :embeddedAccuracy";
			hql += ", tag.embeddedFloor = :embeddedFloor";
			hql += ", tag.embeddedAddress = :embeddedAddress";
			hql += ", tag.embeddedTextual = :embeddedTextual";
			hql += ", tag.embeddedTimestamp = :embeddedTimestamp";
			hql += ", tag.embeddedLocationId = :embeddedLocationId";
			hql += ", tag.embeddedLocationX = :embeddedLocationX";
			hql += ", tag.embeddedLocationY = :embeddedLocationY";
			hql += ", tag.embeddedLocationZ = :embeddedLocationZ";

		}
			
		hql += " where tag.id = :id";
		
		Query query = session.createQuery(hql);
		query.setLong("id",tag.getId());
		// getMyPosition must be non-null, as its id is read unconditionally; the same positionId
		// feeds both myPosition and myValidPosition.
		query.setLong("positionId",tag.getMyPosition().getId());
		
		if (tag.isEmbeddedPositionSet()) { //Safe copy of embedded Position
			Position p = tag.getEmbeddedPosition();
			query.setTimestamp("embeddedTimestamp", p.getTimeStamp());
			// Null coordinates and accuracy are stored as 0, not as null.
			query.setDouble("embeddedLatitude", p.getLatitude() == null ? 0 : p.getLatitude());
			query.setDouble("embeddedLongitude", p.getLongitude() == null ? 0 : p.getLongitude());
			query.setDouble("embeddedAccuracy", p.getAccuracy() == null ? 0 : p.getAccuracy());
			query.setLong("embeddedFloor", p.getZ() == null ? 0 : p.getFloor());
			query.setString("embeddedTextual", p.getTextual());
			query.setString("embeddedAddress", p.getAddress());
			query.setString("embeddedLocationId", p.getIndoorLocation() != null ? p.getIndoorLocation().getLocationId() : null );
			query.setDouble("embeddedLocationX", p.getX() == null ? 0 : p.getX());
			query.setDouble("embeddedLocationY", p.getY() == null ? 0 : p.getY());
			query.setDouble("embeddedLocationZ", p.getZ() == null ? 0 : p.getZ());
			
		}

               // Each optional parameter is bound under the same condition that added its clause;
               // binding a name that is not in the query, or leaving one unbound, makes Hibernate
               // reject the statement.
               if (tag.getStuckTo()!=null) {
                       query.setLong("stuckToId", tag.getStuckTo().getId());
               }
               
		query.setTimestamp("lastSeen", tag.getLastSeen());
               if (tag.getLastSeenRssi() != null) {
                       query.setDouble("lastSeenRssi",tag.getLastSeenRssi());
               }
               
               // lastSeenBy must be non-null; its id is read without a check.
               query.setLong("lastSeenBy",tag.getLastSeenBy().getId());
               query.setLong("counter", tag.getCounter());
               query.setLong("validCounter", tag.getValidCounter());
               if (tag.getBattery() != null) {
                       query.setInteger("battery", tag.getBattery());
               }
               
               query.executeUpdate();
	}


	@Override
	public void deleteByOwnerAndTag(Long customerId, String tagCode) {
		Session session = HibernateUtil.getSessionFactory().getCurrentSession();

		// Removes the tag whether or not it is flagged deleted.
		String hql = "delete from TagImpl where owner_id = :id AND tagcode = :tagCode";

		Query query = session.createQuery(hql);
       		query.setLong("id",customerId);
       		query.setString("tagCode", tagCode);
		query.executeUpdate();
		
		
	}

	
}
