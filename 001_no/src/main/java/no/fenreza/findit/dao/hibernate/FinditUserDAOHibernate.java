/*
 * Looks up and deletes FinditUserImpl records, each of which can link to a BaseUser holding its
 * username and email address. Lookups by email or username first find the BaseUser with a criteria
 * query, then the FinditUserImpl whose baseUser property points to it. The deletes read the linked
 * BaseUser ids before running bulk HQL deletes, remove the FinditUserImpl rows first and the
 * BaseUser rows after them.
 */
package no.fenreza.findit.dao.hibernate;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import no.fenreza.findit.cfg.HibernateUtil;
import no.fenreza.findit.dao.FinditUserDAO;
import no.fenreza.findit.domain.CustomerImpl;
import no.fenreza.findit.domain.FinditUserImpl;
import no.fenreza.security.jpa.BaseUser;

import org.hibernate.Criteria;
import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.criterion.Restrictions;

public class FinditUserDAOHibernate extends GenericHibernateDAO<FinditUserImpl, Long> implements FinditUserDAO {

    @Override
    public Set<FinditUserImpl> findByPhoneNumber(String phoneNumber) {
        return new HashSet<>(findByCriteria(Restrictions.eq("phoneNumber", phoneNumber)));
    }

    @Override
    public FinditUserImpl findByEmail(String email) {
        Criteria crit = getSession().createCriteria(BaseUser.class);
        crit.add(Restrictions.eq("emailAddress", email));
        // uniqueResult gives null when no BaseUser has this email and throws if more than one
        // does.
        BaseUser bu = (BaseUser)crit.uniqueResult();

        return findByCriteriaUniqueResult(Restrictions.eq("baseUser", bu));
    }

    @Override
    public FinditUserImpl findByUsername(String username) {
        Criteria crit = getSession().createCriteria(BaseUser.class);
        crit.add(Restrictions.eq("username", username));
        BaseUser bu = (BaseUser)crit.uniqueResult();
        return findByCriteriaUniqueResult(Restrictions.eq("baseUser", bu));
    }

    @Override
    public List<FinditUserImpl> findByCustomer(CustomerImpl customer) {
        return findByCriteria(Restrictions.eq("customer", customer));
    }

    @Override
    public void deleteAllByCustomer(CustomerImpl customer) {
        Session session = HibernateUtil.getSessionFactory().getCurrentSession();
        List<FinditUserImpl> users = findByCustomer(customer);
        // The ids are gathered before the delete because the bulk statement removes the rows they
        // are read from.
        List<Long> baseUserids = new ArrayList<>();
        for (FinditUserImpl user : users)
            baseUserids.add(((BaseUser) user.getBaseUser()).getId());
        users = null;

        String hql1 = "delete from FinditUserImpl where customer_id = :id";
        Query query1 = session.createQuery(hql1);
        query1.setLong("id", customer.getId());
        query1.executeUpdate();
        // Each BaseUser is deleted in its own statement after its FinditUserImpl rows are gone.
        for (Long baseUserId: baseUserids) {
            String hql2 = "delete from BaseUser where id = :id";
            Query query2 = session.createQuery(hql2);
            query2.setLong("id", baseUserId);
            query2.executeUpdate();
        }
    }

    @Override
    public void deleteMultiple(List<Long> ids) {
        Session session = HibernateUtil.getSessionFactory().getCurrentSession();
        for (Long id : ids) {
            // Each id is loaded first so its BaseUser link can be read. Ids with no matching user
            // are skipped.
            FinditUserImpl user = findByCriteriaUniqueResult(Restrictions.eq("id", id));
            if (user != null) {
                // -1 means the user has no linked BaseUser, and then the second delete is skipped.
                Long baseId = -1L;
                if (user.getBaseUser() != null) {
                    baseId = ((BaseUser) user.getBaseUser()).getId();
                }

                String hql1 = "delete from FinditUserImpl where id = :id";
                Query query1 = session.createQuery(hql1);
                query1.setLong("id", id);
                query1.executeUpdate();
                
                if (baseId > -1) {
                    // The linked BaseUser is removed explicitly
                    String hql2 = "delete from BaseUser where id = :id";
                    Query query2 = session.createQuery(hql2);
                    query2.setLong("id", baseId);
                    query2.executeUpdate();
                }
            }
        }
    }
}
