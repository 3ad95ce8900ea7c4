package no.fenreza.findit.cmd;

import java.io.Serializable;

import no.fenreza.findit.domain.BillingLogAction;
import no.fenreza.findit.domain.BillingLogImpl;
import no.fenreza.findit.domain.CustomerImpl;
import no.fenreza.findit.domain.DomainFactory;
import no.fenreza.findit.domain.ServiceProviderImpl;

/**
 * Command to insert a billing log
 *
 */
public class InsertBillingLogCmd extends DataAccessCommand implements Serializable{

	/**
	 * Keep this value fixed while the fields stay compatible, or serialized commands will no
	 * longer deserialize.
	 */
	private static final long serialVersionUID = 3193132065261925978L;

    /**
     * Constructors set either a customer object or a customer id, and execute() resolves ids to
     * entities.
     */
    private Long customerId;
    private CustomerImpl customer;
    private Long providerId;
    private ServiceProviderImpl provider;
    private String uuid;
    private String text;
    private BillingLogAction action;

    private BillingLogImpl billingLog;


    /**
     * @param action     Action done
     * @param uuid     UUID of device
     */
    public InsertBillingLogCmd(BillingLogAction action, String uuid) {
        this.customer = null;
        this.uuid = uuid;
        this.action = action;
    }

    /**
     * @param action     Action done
     * @param uuid     UUID of device
     * @param customer  Customer information
     */
    public InsertBillingLogCmd(BillingLogAction action, String uuid, CustomerImpl customer) {
        this.customer = customer;
        
        this.uuid = uuid;
        this.action = action;
    }

    /**
     * @param action     Action done
     * @param objectId     Object id that this log belongs to (either customer OR service provider)
     * @param text Event description
     * @param objectIsCustomer determines if objectId is referring to a customer (true) or a service provider (false)
     */
    public InsertBillingLogCmd(BillingLogAction action, Long objectId,  String text, boolean objectIsCustomer) {
        if (objectIsCustomer) {
            this.customerId = objectId;
        } else {
            this.providerId = objectId;
        }
        // Id-based constructors store an empty uuid instead of null.
        this.uuid = "";
        this.text = text;
        this.action = action;
    }

    /**
     * @param action     Action done
     * @param customerId customer object id
     * @param providerId provider object id
     * @param text free text
     */
    public InsertBillingLogCmd(BillingLogAction action, Long customerId, Long providerId, String text) {
        this.customerId = customerId;
        this.providerId = providerId;
        this.uuid = "";
        this.text = text;
        this.action = action;
    }

    /**
     * @param action     Action done
     * @param customerId     Customerid that this log belongs to
     * @param text Event description
     */
    public InsertBillingLogCmd(BillingLogAction action, Long customerId, String text) {
        this(action, customerId, text, true);
    }

    /**
     * @param action     Action done
     * @param uuid     UUID of device
     * @param customerId     Customer id that this log belongs to
     * @param text Event description
     */
    public InsertBillingLogCmd(BillingLogAction action, String uuid, Long customerId, String text) {
        this(action, customerId, text, true);
        // Overrides the empty uuid set by the chained constructor.
        this.uuid = uuid;
    }

    /**
     * @param action     Action done
     * @param uuid     UUID of device
     * @param customerId customer id
     */
    public InsertBillingLogCmd(BillingLogAction action, String uuid, Long customerId) {
        // Leaves text null; execute() turns that into an empty string.
        this.customerId = customerId;
        this.uuid = uuid;
        this.action = action;
    }

    @Override
    public void execute() throws CommandException {
        //Fetch customer and service provider
        if (customerId != null) {
            // Replaces any customer object only when an id was given. An unknown id yields a null
            // customer.
            customer = daoFactory.getCustomerDAO().findById(customerId);
        }
        if (providerId != null) {
            provider = daoFactory.getServiceProviderDAO().findById(providerId);
        }

        //Create logEntry
        if (text == null) {text = "";}
        // Text is never null past this point. The cast throws ClassCastException if the factory
        // returns any other BillingLog type.
        billingLog = (BillingLogImpl) DomainFactory.createBillingLog(action, customer, uuid, text);

        // Set after creation. It stays null unless a providerId was given and found.
        billingLog.setServiceProvider(provider);

        //Persist
        daoFactory.getBillingLogDAO().saveOrUpdate(billingLog);


    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("InsertBillingLogCmd");
        sb.append(" customerId=");
        sb.append(customerId);
        sb.append(" customer=");
        sb.append(customer);
        sb.append(" action=");
        sb.append(action);
        sb.append(" uuid=");
        sb.append(uuid);
        sb.append(" text=");
        sb.append(text);

        return sb.toString();
    }
}
