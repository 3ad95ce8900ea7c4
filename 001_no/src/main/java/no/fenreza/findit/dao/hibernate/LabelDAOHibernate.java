/*
 * Finds labels either by owner and item type or by pairs of item id and type. It builds HQL whose
 * OR clauses grow with the number of arguments and binds each value as a named parameter.
 */
package no.fenreza.findit.dao.hibernate;

import java.util.ArrayList;
import java.util.List;

import no.fenreza.findit.cfg.HibernateUtil;
import no.fenreza.findit.dao.LabelDAO;
import no.fenreza.findit.domain.LabelImpl;

import org.hibernate.Query;
import org.hibernate.Session;

public class LabelDAOHibernate extends GenericHibernateDAO<LabelImpl, Long> implements LabelDAO {


  @Override
  public List<LabelImpl> findByCustomerId(Long customerId, String... itemTypes) {

    Session session = HibernateUtil.getSessionFactory().getCurrentSession();
    String hql = "from LabelImpl as lbl where lbl.owner.id = :ownerId";
    // With itemTypes {"a","b"}, the query becomes "... lbl.owner.id = :ownerId AND (lbl.itemType =
    // :itemType0 OR lbl.itemType = :itemType1)". The parentheses keep the owner filter applied to
    // every alternative. With no item types, the query returns all labels of the owner.
    if (itemTypes.length > 0) {
      hql += " AND (";
    }
    for (int n = 0; n < itemTypes.length; n++) {
      if (n > 0) {
        hql += " OR ";
      }
      hql += "lbl.itemType = :itemType" + n;
    }
    if (itemTypes.length > 0) {
      hql += ")";
    }

    Query query = session.createQuery(hql);
    query.setLong("ownerId", customerId);
    for (int n = 0; n < itemTypes.length; n++) {
      query.setString("itemType" + n, itemTypes[n]);
    }

    List<LabelImpl> list = new ArrayList<LabelImpl>();
    list.addAll(query.list());
    return list;
  }

  @Override
  public List<LabelImpl> findByItemTypeAndItemId(ItemIdType... itemIdTypes) {
    // The early return is needed because with no pairs the query would end in a bare "where",
    // which is not valid HQL.
    if (itemIdTypes.length == 0) {
      return new ArrayList<LabelImpl>();
    }

    Session session = HibernateUtil.getSessionFactory().getCurrentSession();
    String hql = "from LabelImpl as lbl where ";
    for (int n = 0; n < itemIdTypes.length; n++) {
      if (n > 0) {
        hql += " OR ";
      }
      // Each pair is bracketed so that an id matches only together with its own type; two pairs
      // give "(itemId0 AND itemType0) OR (itemId1 AND itemType1)".
      hql += "(lbl.itemId = :itemId" + n + " AND lbl.itemType = :itemType" + n + ")";
    }

    Query query = session.createQuery(hql);
    for (int n = 0; n < itemIdTypes.length; n++) {
      query.setLong("itemId" + n, itemIdTypes[n].getId());
      query.setString("itemType" + n, itemIdTypes[n].getType());
    }

    List<LabelImpl> list = new ArrayList<LabelImpl>();
    list.addAll(query.list());
    return list;
  }
}
