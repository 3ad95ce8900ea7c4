/*
 * JPA entity on ASSET_LIST, mapped through getter annotations, holding a list's name, sharing
 * level, owning customer and optional asset group. getResourceId depends on the running
 * application type, so the same row can report an id in one application and null in another until
 * an id is stored.
 */
package no.fenreza.findit.domain;

import java.io.Serializable;
import java.util.UUID;

import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import no.fenreza.findit.cfg.Environment;

/**
 * A named list of a customer. Its entries are AssetListItem rows that point here through their
 * assetList column (assetList_id).
 */
@Entity
@Table(name = "ASSET_LIST")
public class AssetListImpl implements AssetList, Serializable {

    private static final long serialVersionUID = 1L;
    /**
     * Generated on insert; null for a list that has not been saved.
     */
    private Long id;
    private String resourceId;
    private String name;
    /**
     * Stored by the enum constant's name because of EnumType.STRING, so renaming a constant
     * changes how existing rows map back.
     */
    private ShareLevel shareLevel;
    private Customer owner;
    /**
     * Many-to-one link to AssetGroupImpl; nothing here requires it, so it may be null.
     */
    private AssetGroup assetGroup;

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

    public void setName(String name) {
        this.name = name;
    }

    @Enumerated(EnumType.STRING)
    public ShareLevel getShareLevel() {
        return shareLevel;
    }

    public void setShareLevel(ShareLevel shareLevel) {
        this.shareLevel = shareLevel;
    }

    @Override
    @ManyToOne(targetEntity = CustomerImpl.class)
    public Customer getOwner() {
        return owner;
    }

    @Override
    public void setOwner(Customer owner) {
        this.owner = owner;
    }

    @Override
    @ManyToOne(targetEntity = AssetGroupImpl.class)
    public AssetGroup getAssetGroup() {
        return assetGroup;
    }

    @Override
    public void setAssetGroup(AssetGroup assetGroup) {
        this.assetGroup = assetGroup;
    }
}
