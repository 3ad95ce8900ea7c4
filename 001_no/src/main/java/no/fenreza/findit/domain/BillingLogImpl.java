/*
 * JPA entity for one row of the BILLING_LOG table. Each row records an action for a customer, and
 * optionally a service provider, with a uuid, free text, a numeric value and a map of extra
 * key/value pairs. Every constructor first runs the no-argument constructor, which sets action to
 * NONE and value to 1; the chosen arguments then overwrite action, customer, uuid and text. The
 * mapping annotations sit on the getters, so the provider reads and writes state through them. The
 * extra pairs are stored as one string in additionalValuesString, and the map accessors convert on
 * every call.
 */
package no.fenreza.findit.domain;

import java.io.Serializable;
import java.util.Date;
import java.util.Map;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.Transient;

import no.fenreza.findit.util.MapToStringUtil;

@Entity
@Table(name = "BILLING_LOG")
public class BillingLogImpl implements BillingLog, Serializable {
    private static final long serialVersionUID = -3852007591075682100L;
    private Long id;
    private CustomerImpl customer;
    private ServiceProviderImpl serviceProvider;
    private String uuid;
    private BillingLogAction action;
    /**
     * Set to the moment the object is built. The column is not updatable, so changing the date
     * after the row is saved never reaches the table.
     */
    private Date date = new Date();
    private Long value;
    private String text;
    private String additionalValuesString;


    /**
     * All other constructors chain here through this(), so each log entry keeps value 1 unless
     * setValue is called later.
     */
    public BillingLogImpl() {
        action = BillingLogAction.NONE;
        value = 1L;
    }

    public BillingLogImpl(BillingLogAction action, String uuid, CustomerImpl customer) {
        // Passes an empty string as the text rather than null.
        this(action, uuid, customer, "");
    }

    public BillingLogImpl(BillingLogAction action, String uuid, CustomerImpl customer, String text) {
        this();
        this.action = action;
        this.customer = customer;
        this.uuid = uuid;
        this.text = text;
    }

    public BillingLogImpl(BillingLogAction action, String uuid, CustomerImpl customer, ServiceProviderImpl serviceProvider, String text) {
        this();
        this.action = action;
        this.customer = customer;
        this.serviceProvider = serviceProvider;
        this.uuid = uuid;
        this.text = text;
    }

    public BillingLogImpl(BillingLogAction action, String uuid) {
        // The customer is null here, so only the action and uuid are filled in.
        this(action, uuid, null);
    }

    public BillingLogImpl(BillingLogAction action, CustomerImpl customer) {
        // The uuid stays null, which the uuid column allows because, unlike action and date, it is
        // not declared nullable=false.
        this(action, null, customer);
    }

    @Id
    @GeneratedValue
    @Override
    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    @Override
    public Long getValue() {
        return value;
    }

    @Override
    public void setValue(Long value) {
        this.value = value;
    }

    @Override
    @Column(columnDefinition = "TEXT")
    public String getAdditionalValuesString() {
        return additionalValuesString;
    }

    @Override
    public void setAdditionalValuesString(String additionalValuesString) {
        this.additionalValuesString = additionalValuesString;
    }

    @Transient
    @Override
    public Map<String, String> getAdditionalValues() {
        // Builds a fresh map from the stored string on each call. The entity keeps no reference to
        // it, so edits to the returned map change nothing stored until they are passed to
        // setAdditionalValues.
        return MapToStringUtil.deserializeMapFromString(getAdditionalValuesString());
    }

    @Transient
    @Override
    public void setAdditionalValues(Map<String, String> props) {
        // Replaces the whole stored string with the serialised form of props; the 8192 argument
        // goes to MapToStringUtil unchanged.
        setAdditionalValuesString(MapToStringUtil.serializeMapToString(props, 8192));
    }

    /**
     * Lazy fetch, so the customer row is loaded only when this association is first used.
     */
    @ManyToOne(fetch= FetchType.LAZY, targetEntity = CustomerImpl.class)
    @Override
    public CustomerImpl getCustomer() {
        return customer;
    }

    @Override
    public void setCustomer(CustomerImpl customer) {
        this.customer = customer;
    }

    @ManyToOne(fetch = FetchType.LAZY, targetEntity = ServiceProviderImpl.class)
    @Override
    public ServiceProviderImpl getServiceProvider() {
        return serviceProvider;
    }

    @Override
    public void setServiceProvider(ServiceProviderImpl serviceProvider) {
        this.serviceProvider = serviceProvider;
    }

    @Column(updatable=false)
    @Override
    public String getUuid() {
        return uuid;
    }

    @Override
    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    /**
     * Stored by constant name, so renaming a BillingLogAction constant stops existing rows from
     * reading back. The column is non-null; the NONE default covers the no-argument path, but a
     * constructor given a null action leaves it null.
     */
    @Column(nullable=false, updatable=false)
    @Enumerated(EnumType.STRING)
    @Override
    public BillingLogAction getAction() {
        return action;
    }

    @Override
    public void setAction(BillingLogAction action) {
        this.action = action;
    }

    @Column(nullable=false, updatable=false)
    @Override
    public Date getDate() {
        return date;
    }


    @Override
    public void setDate(Date date) {
        this.date = date;
    }


    /**
     * @return the text
     */
    @Column(updatable = false)
    public String getText() {
        return text;
    }


    /**
     * @param text the text to set
     */
    public void setText(String text) {
        this.text = text;
    }



}
