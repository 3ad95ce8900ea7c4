/*
 * Persists one row in HISTORY_FILTER_RELATION that ties a saved history filter to a customer, an
 * asset and an asset record, each as a many-to-one reference. The mapping annotations sit on the
 * getters, so the JPA provider reads and writes state through these getter and setter pairs.
 */
package no.fenreza.findit.domain;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

@Entity
@Table(name="HISTORY_FILTER_RELATION")
public class HistoryFilterRelation {

    private Long id;
    private CustomerImpl customer;
    private AssetImpl asset;
    private AssetRecordImpl assetRecord;
    private SavedHistoryFilter filter;

    @Id
    @GeneratedValue
    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    /**
     * The getter exposes the Customer interface while the setter takes CustomerImpl, and
     * targetEntity names the concrete class the provider maps.
     */
    @ManyToOne(targetEntity = CustomerImpl.class)
    public Customer getCustomer() {
        return customer;
    }

    public void setCustomer(CustomerImpl customer) {
        this.customer = customer;
    }

    @ManyToOne(targetEntity = AssetImpl.class)
    public Asset getAsset() {
        return asset;
    }

    public void setAsset(AssetImpl asset) {
        this.asset = asset;
    }

    @ManyToOne(targetEntity = AssetRecordImpl.class)
    public AssetRecord getAssetRecord() {
        return assetRecord;
    }

    public void setAssetRecord(AssetRecordImpl assetRecord) {
        this.assetRecord = assetRecord;
    }

    @ManyToOne(targetEntity = SavedHistoryFilter.class)
    public SavedHistoryFilter getFilter() {
        return filter;
    }

    public void setFilter(SavedHistoryFilter filter) {
        this.filter = filter;
    }
}
