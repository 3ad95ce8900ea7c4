/*
 * JPA entity on ASSET_DEVICE_LINK that ties two PositionProvider ends and a customer together,
 * mapped through annotations on the getters. The asset end is declared as AssetImpl and the device
 * end as PositionProviderImpl, so both ends share the PositionProvider type but map to different
 * entity classes.
 */
package no.fenreza.findit.domain;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

/**
 * Links an asset to the device that positions it. The asset end targets AssetImpl and is fetched
 * eagerly, so callers can cast getAsset() to AssetImpl. Links are flagged deleted, not removed.
 */
@Entity
@Table(name = "ASSET_DEVICE_LINK")
public class AssetDeviceLinkImpl implements AssetDeviceLink, Serializable {

    private static final long serialVersionUID = 1L;
    private Long id;
    private PositionProvider asset;
    private PositionProvider device;
    private Customer customer;
    /**
     * This class never sets it, so it stays null unless a caller supplies a date.
     */
    private Date dateCreated;
    /**
     * Starts false for new links; the column is declared not null, and a primitive boolean can
     * never hold null.
     */
    private boolean deleted = false;

    @Id
    @GeneratedValue
    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    @Override
    @ManyToOne(targetEntity = AssetImpl.class)
    public PositionProvider getAsset() {
        return asset;
    }

    /**
     * The setter accepts any PositionProvider, but the mapping declares AssetImpl as the target of
     * this end.
     */
    public void setAsset(PositionProvider asset) {
        this.asset = asset;
    }

    @Override
    @ManyToOne(targetEntity = PositionProviderImpl.class)
    public PositionProvider getDevice() {
        return device;
    }

    public void setDevice(PositionProvider device) {
        this.device = device;
    }

    @Override
    @ManyToOne(targetEntity = CustomerImpl.class)
    public Customer getCustomer() {
        return customer;
    }

    public void setCustomer(Customer customer) {
        this.customer = customer;
    }

    public Date getDateCreated() {
        return dateCreated;
    }

    public void setDateCreated(Date dateCreated) {
        this.dateCreated = dateCreated;
    }

    @Column(nullable = false)
    public boolean isDeleted() {
        return deleted;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }
}
