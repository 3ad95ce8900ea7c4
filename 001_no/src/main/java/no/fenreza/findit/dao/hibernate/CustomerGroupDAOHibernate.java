/*
 * Returns the first non-blank value of one group setting among the customer groups that the given
 * customer belongs to, or null if there is none. The setting decides which CustomerGroupImpl
 * property is selected and which extra filter goes in front of an EXISTS test on
 * CustomerGroupMembershipImpl.
 */
package no.fenreza.findit.dao.hibernate;

import no.fenreza.findit.cfg.HibernateUtil;
import no.fenreza.findit.dao.CustomerGroupDAO;
import no.fenreza.findit.domain.CustomerGroup;
import no.fenreza.findit.domain.CustomerGroupImpl;

import org.hibernate.Query;
import org.hibernate.Session;

public class CustomerGroupDAOHibernate
			extends GenericHibernateDAO<CustomerGroupImpl, Long>
			implements CustomerGroupDAO {

	@SuppressWarnings("rawtypes")
	@Override
	public String findSettingForCustomer(Long customerId, CustomerGroup.Setting setting) {
		String settingName = null; //The name in  CustomerGroupImpl, e.g. settingsExternalAssetLink
		String settingReqHql = ""; //If a requirement to the setting should be made

		// Each prefix ends in AND, so it joins straight onto the EXISTS clause. For the external
		// link, null and empty links are dropped. For strong passwords, only groups whose flag is
		// true are kept.
		if (setting.equals(CustomerGroup.Setting.EXTERNAL_ASSET_LINK)) {
			settingName = "settingsExternalAssetLink";
			settingReqHql = "cg.settingsExternalAssetLink IS NOT NULL AND NOT cg.settingsExternalAssetLink = '' AND";
		} else if (setting.equals(CustomerGroup.Setting.STRONG_PASSWORD_REQUIRED)) {
			settingName = "settingsStrongPasswordRequired";
			settingReqHql = "cg.settingsStrongPasswordRequired IS NOT NULL AND cg.settingsStrongPasswordRequired = true AND";
		}

		Session session = HibernateUtil.getSessionFactory().getCurrentSession();
		String hql = "SELECT cg." + settingName + " FROM CustomerGroupImpl AS cg WHERE " +settingReqHql +" EXISTS ( From CustomerGroupMembershipImpl as cgm WHERE cgm.customer.id = :customerId AND cgm.customerGroup.id = cg.id)";
		Query query = session.createQuery(hql);
		query.setLong("customerId", customerId);
		// Rows come in no fixed order. Each value is turned into a string and trimmed, and the
		// first non-empty one is returned; a Boolean true gives "true".
		for (Object o : query.list()) {
			if ( o == null || String.valueOf(o) == null || String.valueOf(o).trim().isEmpty()) {
				continue;
			} else {
				return String.valueOf(o).trim();
			}
		}
		return null;
	}
}
