/*
 * Loads a customer through the session bound to Hibernate's current context, as a partial object
 * built by an HQL constructor projection. Only the id, service provider id, resource and
 * map-provider flags, lookup and map settings, device-only flag, history time to live, zone flag
 * and time zone are filled. A second projection loads the matching service provider's history
 * limits and time zone and attaches it to the customer. The static findCustomer does the work, and
 * execute wraps any failure with its cause.
 */
package no.fenreza.findit.cmd;

import java.util.List;

import no.fenreza.findit.cfg.HibernateUtil;
import no.fenreza.findit.domain.Customer;
import no.fenreza.findit.domain.CustomerImpl;
import no.fenreza.findit.domain.ServiceProviderImpl;

import org.hibernate.Query;
import org.hibernate.Session;

/**
 * Locates a Customer ({@link no.fenreza.findit.domain.Customer}) by id, loading
 * only its lookup and map settings together with its service provider's
 * history and time zone settings.
 *
 */
public class FindCustomerWithAddrLookupDataCmd extends DataAccessCommand {

  Customer customer = null;
  Long id = null;

  /**
   *
   * @param id the id of the customer to find
   */
  public FindCustomerWithAddrLookupDataCmd(Long id) {
    super();
    this.id = id;
  }

  public Customer getCustomer() {
    return this.customer;
  }

  @Override
  public void execute() throws CommandException {
    try {

	  customer = findCustomer(id);
      
    } catch (Exception e) {
      throw new CommandException("failed finding customer(s)", e);
    }
  }
  
  public static CustomerImpl findCustomer(Long customerId) {
		Session session = HibernateUtil.getSessionFactory().getCurrentSession();
		String hql = "select new CustomerImpl(c.id, c.serviceProvider.id, c.usePublicResources, c.googleEnabled, c.statKartEnabled, c.qqMapEnabled, c.addressLookupSetting, c.mapSetting, c.deviceOnly, c.historyTimeToLive, c.zoneOnlyCenterInside, c.timeZone) from CustomerImpl as c where c.id = :customerId"; 
        Query query = session.createQuery(hql);
        query.setLong("customerId", customerId);       
		CustomerImpl c = (CustomerImpl)query.uniqueResult();

	    String serviceProviderHql = "select new ServiceProviderImpl(sp.id, sp.historyTimeToLiveDefault, sp.historyTimeToLiveMaximum, sp.timeZone) from ServiceProviderImpl as sp where sp.id = " + c.getServiceProviderId();
        Query serviceProviderQuery = session.createQuery(serviceProviderHql);
        List<ServiceProviderImpl> serviceProviders = serviceProviderQuery.list();
        ServiceProviderImpl sp = null;
        // The provider is attached only when exactly one row comes back; otherwise the customer
        // keeps just the service provider id from the first query.
        if(serviceProviders != null && serviceProviders.size() == 1) {
        	sp = serviceProviders.get(0);     
        }

        if(sp != null) {
        	c.setServiceProvider(sp);
        } 
        
        return c;
	}
  
}
