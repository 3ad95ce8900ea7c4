/*
 * Declares customer group persistence and a lookup of one CustomerGroup.Setting value, as a
 * String, for a customer id.
 */
package no.fenreza.findit.dao;

import no.fenreza.findit.domain.CustomerGroup;
import no.fenreza.findit.domain.CustomerGroupImpl;
import no.fenreza.sf.hibernate.GenericDAO;

public interface CustomerGroupDAO extends GenericDAO<CustomerGroupImpl, Long> {
	
	String findSettingForCustomer(Long customerId, CustomerGroup.Setting setting);
    
}
