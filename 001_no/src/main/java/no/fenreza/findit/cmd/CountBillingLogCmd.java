/*
 * Counts billing log entries for one customer and action between a start and an end date by
 * passing all four values to the billing log DAO. The DAO factory must be set before execute runs,
 * and the result is read afterwards through getCount.
 */
package no.fenreza.findit.cmd;

import java.io.Serializable;
import java.util.Date;

import no.fenreza.findit.dao.BillingLogDAO;
import no.fenreza.findit.domain.BillingLogAction;
import no.fenreza.findit.domain.CustomerImpl;

public class CountBillingLogCmd extends DataAccessCommand implements Serializable {

	private static final long serialVersionUID = 1L;
	CustomerImpl customer;
	BillingLogAction action;
	Date start;
	Date end;
	Long count;
	
	public CountBillingLogCmd(CustomerImpl customer, BillingLogAction action, Date start, Date end) {
		this.customer = customer;
		this.action = action;
		this.start = start;
		this.end = end;
	}
	
    /**
     * Null until execute has stored the DAO's count.
     */
    public Long getCount() {
        return count;
    }
	
	@Override
	public void execute() throws CommandException {
        BillingLogDAO bdao = this.daoFactory.getBillingLogDAO();
        this.count = bdao.countWithinTimespan(customer, action, start, end);
	}
}
