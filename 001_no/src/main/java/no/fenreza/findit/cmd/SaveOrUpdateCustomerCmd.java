/*
 * Saves a new or existing customer through the customer DAO. The constructor accepts only
 * CustomerImpl instances, and execute replaces the held customer with the instance the DAO
 * returns, which getCustomer exposes.
 */
package no.fenreza.findit.cmd;

import no.fenreza.findit.dao.CustomerDAO;
import no.fenreza.findit.domain.Customer;
import no.fenreza.findit.domain.CustomerImpl;

public class SaveOrUpdateCustomerCmd extends DataAccessCommand {
   private CustomerImpl customer;

   public SaveOrUpdateCustomerCmd(Customer customer) throws CommandException {
      if(!(customer instanceof CustomerImpl)) throw new CommandException("cannot persist class " + customer.getClass());

      this.customer = (CustomerImpl)customer;
   }

   public Customer getCustomer() {
      return this.customer;
   }

   public void execute() throws CommandException {
      CustomerDAO dao = daoFactory.getCustomerDAO();

      this.customer = dao.saveOrUpdate(this.customer);
   }
}
