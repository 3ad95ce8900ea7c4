/*
 * Links one customer to one customer group under a service provider, with its own resource id and
 * version; every property has a getter and a setter.
 */
package no.fenreza.findit.domain;

public interface CustomerGroupMembership {

  String getResourceId();
  void setResourceId(String resourceId);

  Long getVersion();
  void setVersion(Long version);

  CustomerGroup getCustomerGroup();
  void setCustomerGroup(CustomerGroup customerGroup);

  Customer getCustomer();
  void setCustomer(Customer customer);

  ServiceProvider getServiceProvider();
  void setServiceProvider(ServiceProvider serviceProvider);

}
