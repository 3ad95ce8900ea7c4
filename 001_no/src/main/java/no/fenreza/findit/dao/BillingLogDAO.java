/*
 * Declares billing log queries bounded by a from and a to Date. Rows are selected by customer, by
 * one uuid, or by a customer or a list of uuids. A count can also be taken per action within a
 * timespan.
 */
package no.fenreza.findit.dao;

import java.util.Date;
import java.util.List;

import no.fenreza.findit.domain.BillingLogAction;
import no.fenreza.findit.domain.BillingLogImpl;
import no.fenreza.findit.domain.CustomerImpl;
import no.fenreza.sf.hibernate.GenericDAO;

public interface BillingLogDAO extends GenericDAO<BillingLogImpl, Long> {

    List<BillingLogImpl> findByCustomer(CustomerImpl customer, Date from, Date to);
    
    List<BillingLogImpl> findByUuid(String uuid, Date from, Date to);
    
    List<BillingLogImpl> findByCustomerOrMultipleUuidBetweenDates(CustomerImpl customer, List<String> uuids, Date from, Date to);
    
    Long countWithinTimespan(CustomerImpl customer, BillingLogAction action, Date from, Date to);

}
