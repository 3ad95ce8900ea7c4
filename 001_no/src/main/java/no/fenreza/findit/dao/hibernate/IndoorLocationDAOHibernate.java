/*
 * Reads and bulk-deletes the indoor locations of one customer, working through the session
 * factory's current session.
 */
package no.fenreza.findit.dao.hibernate;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import no.fenreza.findit.cfg.HibernateUtil;
import no.fenreza.findit.dao.IndoorLocationDAO;
import no.fenreza.findit.domain.CustomerImpl;
import no.fenreza.findit.domain.IndoorLocationImpl;

import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.criterion.Restrictions;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class IndoorLocationDAOHibernate extends GenericHibernateDAO<IndoorLocationImpl, Long> implements IndoorLocationDAO {
  protected static final Logger LOG =
    LoggerFactory.getLogger(IndoorLocationDAOHibernate.class);


  @Override
  public Set<IndoorLocationImpl> findByOwner(CustomerImpl owner) {
    // Both restrictions apply together, so locations flagged deleted are left out. Copying into a
    // HashSet drops entries that are equal under the entity's equals.
    List<IndoorLocationImpl> list = findByCriteria(Restrictions.eq("owner", owner), Restrictions.eq("deleted", false));
    return new HashSet<IndoorLocationImpl>(list);
  }

  public void deleteAllByOwner(CustomerImpl owner) {
    Session session = HibernateUtil.getSessionFactory().getCurrentSession();
    // This bulk HQL delete removes every row of the owner, whether or not it is flagged deleted.
    // It does not cascade or update entities already loaded in the session.
    String hql = "delete from IndoorLocationImpl where owner_id = :id";
    Query query = session.createQuery(hql);
    query.setLong("id", owner.getId());
    query.executeUpdate();
  }
}
