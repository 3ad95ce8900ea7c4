/*
 * A JPA entity that the provider reads and writes through its getters, because @Id sits on getId,
 * so every mapping annotation here must stay on a getter. The owner is held as the Customer
 * interface and mapped to the CustomerImpl class. meta and templateJson go to TEXT columns, so
 * long JSON is not cut to a default string length. Only getResourceId does more than return its
 * field.
 */
package no.fenreza.findit.domain;

import java.util.UUID;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import no.fenreza.findit.cfg.Environment;

/**
 * JPA entity on table TEMPLATE: a named, versioned JSON template of a customer for items of one
 * type.
 */
@Entity
@Table(name = "TEMPLATE")
public class TemplateImpl implements Template {

    /**
     * Null until the provider assigns it on persist.
     */
    private Long id;
    private String resourceId;
    private boolean deleted = false;
    private String name;
    private Long version;
    private Customer owner;
    private String meta;
    private String templateJson;
    private String itemType;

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
    public String getResourceId() {
        // Same rule as the other entities: in the WEB application a null id gets a random UUID, kept from then on.
        return resourceId == null ? (Environment.getApplicationType() == Environment.Application.WEB ?
                (resourceId = UUID.randomUUID().toString()) : null) : resourceId;
    }

    /**
     * Replaces any id, including one that getResourceId generated earlier.
     */
    @Override
    public void setResourceId(String resourceId) {
        this.resourceId = resourceId;
    }

    @Override
    public boolean isDeleted() {
        return deleted;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    @Override
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public Long getVersion() {
        return version;
    }

    public void setVersion(Long version) {
        this.version = version;
    }

    /**
     * targetEntity is needed because the getter returns the Customer interface, which JPA cannot
     * map by itself.
     */
    @ManyToOne(targetEntity = CustomerImpl.class)
    @Override
    public Customer getOwner() {
        return owner;
    }

    public void setOwner(Customer owner) {
        this.owner = owner;
    }

    @Column(columnDefinition = "TEXT")
    @Override
    public String getMeta() {
        return meta;
    }

    public void setMeta(String meta) {
        this.meta = meta;
    }

    @Column(columnDefinition = "TEXT")
    @Override
    public String getTemplateJson() {
        return templateJson;
    }

    public void setTemplateJson(String templateJson) {
        this.templateJson = templateJson;
    }

    @Override
    public String getItemType() {
        return itemType;
    }

    public void setItemType(String itemType) {
        this.itemType = itemType;
    }
}
