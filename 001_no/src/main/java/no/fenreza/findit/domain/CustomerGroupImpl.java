/*
 * Maps a customer group with property access, so each getter name is also the property name that
 * HQL uses; renaming a getter such as getSettingsHidden renames the property and breaks the
 * queries that name it. A group belongs to one service provider. The resource id getter fills in a
 * UUID lazily in WEB, so persisting a group there without one stores a new one. The three settings
 * values are nullable wrapper types, so a group that never set one stores null rather than false.
 */
package no.fenreza.findit.domain;

import java.io.Serializable;
import java.util.UUID;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import no.fenreza.findit.cfg.Environment;

/**
 * A group of customers under a service provider. Customers join through CustomerGroupMembershipImpl
 * rows; the settings* properties are read by name in CustomerGroupDAOHibernate's HQL.
 */
@Entity
@Table(name = "CUSTOMER_GROUP")
public class CustomerGroupImpl implements CustomerGroup, Serializable {

    private static final long serialVersionUID = 1L;
    private Long id;
    private String resourceId;
    private String name;
    private String description;
    private Long version;
    /**
     * Declared as the interface, so targetEntity tells the provider which entity the foreign key
     * points at.
     */
    private ServiceProvider serviceProvider;
    /**
     * Mapped to a TEXT column like the description, instead of the default length-limited string
     * column.
     */
    private String settingsExternalAssetLink;
    /**
     * Boolean wrappers: null means never set, and a caller that unboxes one without a null check
     * gets a NullPointerException.
     */
    private Boolean settingsStrongPasswordRequired;
    private Boolean settingsHidden;

    @Override
    @Id
    @GeneratedValue
    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    @Override
    public String getResourceId() {
        // WEB gets a random UUID on the first call, which is then kept, other applications null.
        return resourceId == null ? (Environment.getApplicationType() == Environment.Application.WEB ? (resourceId = UUID.randomUUID().toString()) : null) : resourceId;
    }

    @Override
    public void setResourceId(String resourceId) {
        this.resourceId = resourceId;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    @Override
    @Column(columnDefinition = "TEXT")
    public String getDescription() {
        return description;
    }

    @Override
    public void setDescription(String description) {
        this.description = description;
    }

    @Override
    public Long getVersion() {
        return version;
    }

    @Override
    public void setVersion(Long version) {
        this.version = version;
    }

    @Override
    @ManyToOne(targetEntity = ServiceProviderImpl.class)
    public ServiceProvider getServiceProvider() {
        return serviceProvider;
    }

    @Override
    public void setServiceProvider(ServiceProvider serviceProvider) {
        this.serviceProvider = serviceProvider;
    }

    @Override
    @Column(columnDefinition = "TEXT")
    public String getSettingsExternalAssetLink() {
        return settingsExternalAssetLink;
    }

    @Override
    public void setSettingsExternalAssetLink(String link) {
        this.settingsExternalAssetLink = link;
    }

    @Override
    public Boolean getSettingsStrongPasswordRequired() {
        return settingsStrongPasswordRequired;
    }

    @Override
    public void setSettingsStrongPasswordRequired(Boolean required) {
        this.settingsStrongPasswordRequired = required;
    }

    @Override
    public Boolean getSettingsHidden() {
        return settingsHidden;
    }

    @Override
    public void setSettingsHidden(Boolean hidden) {
        this.settingsHidden = hidden;
    }
}
