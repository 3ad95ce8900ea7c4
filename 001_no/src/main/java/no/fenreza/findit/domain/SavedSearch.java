/*
 * Persists a saved search as a JPA entity, holding its name, owning user and customer, a domain
 * object code, sort and order settings, a raw query and the search parameters. The mapping
 * annotations sit on the getters, so the persistence provider reads and writes state through these
 * accessors rather than through the fields. The parameters live in one text column and are exposed
 * as a map by getSearchParams and setSearchParams, which convert through MapToStringUtil on every
 * call.
 */
package no.fenreza.findit.domain;

import java.util.Map;
import java.util.UUID;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.Transient;

import no.fenreza.findit.cfg.Environment;
import no.fenreza.findit.util.MapToStringUtil;

@Entity
@Table(name = "SAVED_SEARCH")
public class SavedSearch {

    /**
     * Null for a new, unsaved instance until the provider generates a value.
     */
    private Long id;
    private String resourceId;
    private String name;
    private FinditUser owner;
    private CustomerImpl customer;

    private String domainObjectCode;
    private String storedSearchString;
    private String rawSearchQuery;

    private String searchSort;
    private String searchOrder;

    @Id
    @GeneratedValue
    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    /**
     * @return the resourceId
     */
    public String getResourceId() {
        // When unset, the first call in the WEB application assigns a random UUID that later reads
        // return. Other application types get null.
        if (resourceId == null && Environment.getApplicationType() == Environment.Application.WEB)
            resourceId = UUID.randomUUID().toString();
        return resourceId;
    }

    /**
     * @param resourceId the resourceId to set
     */
    public void setResourceId(String resourceId) {
        this.resourceId = resourceId;
    }

    /**
     * @return the name
     */
    public String getName() {
        return name;
    }

    /**
     * @param name the name to set
     */
    public void setName(String name) {
        this.name = name;
    }

    public String getSearchSort() {
        return searchSort;
    }

    public void setSearchSort(String searchSort) {
        this.searchSort = searchSort;
    }

    public String getSearchOrder() {
        return searchOrder;
    }

    public void setSearchOrder(String searchOrder) {
        this.searchOrder = searchOrder;
    }

    public String getDomainObjectCode() {
        return domainObjectCode;
    }

    public void setDomainObjectCode(String domainObjectCode) {
        this.domainObjectCode = domainObjectCode;
    }

    /**
     * Typed as the FinditUser interface, with targetEntity telling the provider to map it to
     * FinditUserImpl.
     */
    @ManyToOne(targetEntity = FinditUserImpl.class)
    public FinditUser getOwner() {
        return owner;
    }

    public void setOwner(FinditUser owner) {
        this.owner = owner;
    }

    /**
     * The getter returns the Customer interface but the setter accepts only CustomerImpl, so a
     * caller holding a plain Customer cannot assign it without the implementation type.
     */
    @ManyToOne(targetEntity = CustomerImpl.class)
    public Customer getCustomer() {
        return customer;
    }

    public void setCustomer(CustomerImpl customer) {
        this.customer = customer;
    }

    /**
     * @return the storedSearchString
     */
    @Column(columnDefinition = "TEXT")
    public String getStoredSearchString() {
        // Null reads as an empty string, so getSearchParams never hands null to the deserializer,
        // and the provider, reading through this getter, also sees an empty string.
        if (storedSearchString == null)
            return "";
        return storedSearchString;
    }

    /**
     * @param storedSearchString the storedSearchString to set
     */
    public void setStoredSearchString(String storedSearchString) {
        this.storedSearchString = storedSearchString;
    }

    @Transient
    public Map<String, String> getSearchParams() {
        // Parses the stored string on every call, and the helper receives only that string, so
        // edits to the returned map reach the entity only if the map is passed to setSearchParams.
        return MapToStringUtil.deserializeMapFromString(getStoredSearchString());
    }

    @Transient
    public void setSearchParams(Map<String, String> props) {
        // Replaces the whole stored string, so any parameter missing from props is dropped.
        setStoredSearchString(MapToStringUtil.serializeMapToString(props));
    }

    @Column(columnDefinition = "TEXT")
    public String getRawSearchQuery() {
        return rawSearchQuery;
    }

    public void setRawSearchQuery(String rawSearchQuery) {
        this.rawSearchQuery = rawSearchQuery;
    }

}
