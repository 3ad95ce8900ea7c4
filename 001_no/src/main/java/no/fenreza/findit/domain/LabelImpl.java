/*
 * Maps one label row: an owner, a pointer to the labelled item as a type string plus an id, and
 * the label's text, code and value. Property access applies, so each getter name is the mapped
 * property; unlike most entities here the class has no resource id.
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
 * A label that a customer puts on an item. The item is named by itemType and itemId, not by a
 * relation, so a label can point at any kind of object.
 */
@Entity
@Table(name = "LABEL")
public class LabelImpl implements Label, Serializable {

    private static final long serialVersionUID = 1L;
    private Long id;
    private Customer owner;
    /**
     * itemType and itemId together name the item; the mapping creates no foreign key for them, so
     * nothing stops a label from pointing at an id that no longer exists.
     */
    private String itemType;
    private Long itemId;
    private String meta;
    private String label;
    private String code;
    /**
     * value is a TEXT column while numericValue is a separate nullable Double; nothing here
     * derives one from the other, so the two can disagree unless the caller sets both.
     */
    private String value;
    private Double numericValue;
    /**
     * Nothing in this class fills changedAt; callers set it, and it stays null otherwise.
     */
    private Date changedAt;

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
    @ManyToOne(targetEntity = CustomerImpl.class)
    public Customer getOwner() {
        return owner;
    }

    @Override
    public void setOwner(Customer owner) {
        this.owner = owner;
    }

    @Override
    public String getItemType() {
        return itemType;
    }

    @Override
    public void setItemType(String itemType) {
        this.itemType = itemType;
    }

    @Override
    public Long getItemId() {
        return itemId;
    }

    @Override
    public void setItemId(Long itemId) {
        this.itemId = itemId;
    }

    @Override
    @Column(columnDefinition = "TEXT")
    public String getMeta() {
        return meta;
    }

    @Override
    public void setMeta(String meta) {
        this.meta = meta;
    }

    @Override
    public String getLabel() {
        return label;
    }

    @Override
    public void setLabel(String label) {
        this.label = label;
    }

    @Override
    public String getCode() {
        return code;
    }

    @Override
    public void setCode(String code) {
        this.code = code;
    }

    @Override
    @Column(columnDefinition = "TEXT")
    public String getValue() {
        return value;
    }

    @Override
    public void setValue(String value) {
        this.value = value;
    }

    @Override
    public Double getNumericValue() {
        return numericValue;
    }

    @Override
    public void setNumericValue(Double numericValue) {
        this.numericValue = numericValue;
    }

    @Override
    public Date getChangedAt() {
        return changedAt;
    }

    @Override
    public void setChangedAt(Date changedAt) {
        this.changedAt = changedAt;
    }
}
