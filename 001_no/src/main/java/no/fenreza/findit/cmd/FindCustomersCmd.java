package no.fenreza.findit.cmd;

import java.util.ArrayList;
import java.util.List;

import no.fenreza.findit.dao.CustomerDAO;
import no.fenreza.findit.domain.Customer;

/**
 * Command for finding all customers, or one customer by ID
 * @see Customer
 * @see CustomerDAO
 *
 */
public class FindCustomersCmd extends DataAccessCommand
{
	/**
	 * A null id fills customers; a set id fills customer and leaves the list empty.
	 */
	List<Customer> customers = new ArrayList<Customer>();
	Customer customer = null;
	Long id = null;
	
	/**
	 * Constructor leaves ID null
	 */
	public FindCustomersCmd()
	{
	}
	
	/**
	 * Constructor populates ID to allow for only fetching one customer
	 * @param id ID-field of the customer to fetch
	 */
	public FindCustomersCmd(Long id)
	{
		this.id = id;
	}
	
	/**
	 * Returns all Customers found by execute().
	 * @return a list of Customer instances
	 * @see no.fenreza.findit.domain.Customer
	 */
	public List<Customer> getCustomers()
	{
		return customers;
	}
	
	/**
	 * Returns a single Customer by ID. This will be null if id is null or not matching any.
	 * @return one Customer
	 * @see no.fenreza.findit.domain.Customer
	 */
	public Customer getCustomer()
	{
		return customer;
	}

	@Override
	public void execute() throws CommandException
	{
		try
		{
			CustomerDAO dao = daoFactory.getCustomerDAO();
			if (id == null)
			{
				customers = new ArrayList<Customer>();
				customers.addAll(dao.findAllUnique());
				// Eager load initialization 
				for (Customer c : customers)
				{
					// Return values are ignored; the calls only make these values load inside the
					// session so callers can read them after execute() returns.
					c.getName();
					c.getServiceProvider();
				}
			}
			else
			{
				customer = dao.findById(id);
			}	
		}
	    catch(Exception e)
	    {
	    	// Any failure, runtime ones included, is wrapped with its cause kept.
	    	throw new CommandException("failed finding customer(s)", e);
	    }
	}
}
