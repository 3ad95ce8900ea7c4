/*
 * Runs commands through CommandHandlerImpl, and DAOs directly, against PostgreSQL. The first test
 * writes a customer with one command and reads it back with another. The second saves billing
 * logs, a contact list and an asset record inside one transaction, checks the DAO queries, then
 * rolls back so those rows do not remain. Customers from saveCustomer are saved through the
 * handler, outside that rolled-back transaction.
 */
package no.fenreza.findit.cmd.hibernate;

import static org.junit.Assert.assertEquals;

import java.util.Date;
import java.util.List;

import no.fenreza.findit.cfg.HibernateUtil;
import no.fenreza.findit.cmd.FindCustomersCmd;
import no.fenreza.findit.cmd.SaveOrUpdateCustomerCmd;
import no.fenreza.findit.dao.DAOFactory;
import no.fenreza.findit.domain.AssetRecordImpl;
import no.fenreza.findit.domain.BillingLogAction;
import no.fenreza.findit.domain.BillingLogImpl;
import no.fenreza.findit.domain.ContactListImpl;
import no.fenreza.findit.domain.CustomerImpl;
import no.fenreza.findit.domain.DomainFactory;
import no.fenreza.security.jpa.BaseAccount;

import org.junit.Test;

/**
 * Runs commands and DAOs against the PostgreSQL database that hibernate.cfg.xml names
 * (bin/start-postgres.sh starts it).
 */
public class CommandHandlerImplTest {

    /**
     * JUnit creates a new instance for each test method, so each test gets its own handler.
     */
    private final CommandHandlerImpl handler = new CommandHandlerImpl();

    /**
     * Returns the customer the command holds after it ran; the callers take its id from that
     * object.
     */
    private CustomerImpl saveCustomer(String name) throws Exception {
        CustomerImpl customer = new CustomerImpl();
        BaseAccount account = new BaseAccount();
        account.setName(name);
        customer.setBaseAccount(account);
        SaveOrUpdateCustomerCmd save = new SaveOrUpdateCustomerCmd(customer);
        handler.executeCommand(save);
        return (CustomerImpl) save.getCustomer();
    }

    @Test
    public void aCommandReadsBackWhatAnotherWrote() throws Exception {
        CustomerImpl saved = saveCustomer("written by one command");

        FindCustomersCmd find = new FindCustomersCmd(saved.getId());
        handler.executeCommand(find);

        assertEquals("written by one command", find.getCustomer().getName());
    }

    @Test
    public void daoQueriesMatchTheMappedProperties() throws Exception {
        CustomerImpl customer = saveCustomer("dao queries");
        DAOFactory daos = DAOFactory.instance(DAOFactory.HIBERNATE);
        HibernateUtil.beginTransaction();
        try {
            // later is saved before earlier, so the ascending order of the result must come from
            // the query and not from insertion order; the dates 1000000 and 2000000 ms both fall
            // in the window from 0 to 3000000.
            BillingLogImpl later = new BillingLogImpl(BillingLogAction.RECEIVE, "u", customer);
            later.setDate(new Date(2000000));
            BillingLogImpl earlier = new BillingLogImpl(BillingLogAction.RECEIVE, "u", customer);
            earlier.setDate(new Date(1000000));
            daos.getBillingLogDAO().saveOrUpdate(later);
            daos.getBillingLogDAO().saveOrUpdate(earlier);
            List<BillingLogImpl> logs = daos.getBillingLogDAO().findByCustomer(customer, new Date(0), new Date(3000000));
            assertEquals(earlier, logs.get(0));
            assertEquals(later, logs.get(1));

            ContactListImpl list = new ContactListImpl();
            list.setOwner(customer);
            daos.getContactListDAO().saveOrUpdate(list);
            assertEquals(list, daos.getContactListDAO().findByCustomer(customer).get(0));

            // Counting before and after the save keeps the check independent of rows already in
            // the table.
            int records = daos.getAssetRecordDAO().countAllRecords();
            daos.getAssetRecordDAO().saveOrUpdate((AssetRecordImpl) DomainFactory.createAssetRecord("r", "", customer, null, new Date(), new Date()));
            assertEquals(records + 1, daos.getAssetRecordDAO().countAllRecords().intValue());
        } finally {
            // Rolling back in finally discards the billing logs, the contact list and the asset
            // record even when an assertion fails.
            HibernateUtil.rollback();
        }
    }
}
