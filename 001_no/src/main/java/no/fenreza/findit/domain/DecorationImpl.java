/*
 * Every field is a nullable column read and written through its getter, so a decoration may carry
 * any mix of key/value and range fields; the class itself checks none of them. The owner is the
 * only relation. The resource id gets a UUID on first read in the WEB application, so saving a
 * decoration there without one stores a new id.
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
 * JPA entity on table DECORATION: how a value (key, value or range minimum..maximum) of a type is
 * shown for a customer.
 */
@Entity
@Table(name = "DECORATION")
public class DecorationImpl implements Decoration {

    private Long id;
    private String resourceId;
    /**
     * typeName and groupName are free strings with no relation behind them, so renaming a type
     * elsewhere does not update the decorations that name it.
     */
    private String typeName;
    private String groupName;
    /**
     * key and value are plain string columns; value is not parsed into a number here, and the
     * range fields carry numbers separately.
     */
    private String key;
    private String value;
    /**
     * Double wrappers, so either bound can be left null; nothing here checks that minimum is not
     * above maximum.
     */
    private Double minimum;
    private Double maximum;
    private String type;
    /**
     * Integer wrapper: a decoration without a priority stores null, and callers sorting by it must
     * handle that case.
     */
    private Integer priority;
    private String color;
    private String behavior;
    /**
     * imageUrl and meta use TEXT columns, so their values are not held to the default string
     * length of the other columns.
     */
    private String imageUrl;
    private String meta;
    /**
     * Declared as the interface; targetEntity points the foreign key at CustomerImpl.
     */
    private Customer owner;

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
        // Same rule as the other entities: in the WEB application a null id gets a random UUID, kept from then on.
        return resourceId == null ? (Environment.getApplicationType() == Environment.Application.WEB ?
                (resourceId = UUID.randomUUID().toString()) : null) : resourceId;
    }

    @Override
    public void setResourceId(String resourceId) {
        this.resourceId = resourceId;
    }

    @Override
    public String getTypeName() {
        return typeName;
    }

    @Override
    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    @Override
    public String getGroupName() {
        return groupName;
    }

    @Override
    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    @Override
    public String getKey() {
        return key;
    }

    @Override
    public void setKey(String key) {
        this.key = key;
    }

    @Override
    public String getValue() {
        return value;
    }

    @Override
    public void setValue(String value) {
        this.value = value;
    }

    @Override
    public Double getMinimum() {
        return minimum;
    }

    @Override
    public void setMinimum(Double minimum) {
        this.minimum = minimum;
    }

    @Override
    public Double getMaximum() {
        return maximum;
    }

    @Override
    public void setMaximum(Double maximum) {
        this.maximum = maximum;
    }

    @Override
    public String getType() {
        return type;
    }

    @Override
    public void setType(String type) {
        this.type = type;
    }

    @Override
    public Integer getPriority() {
        return priority;
    }

    @Override
    public void setPriority(Integer priority) {
        this.priority = priority;
    }

    @Override
    public String getColor() {
        return color;
    }

    @Override
    public void setColor(String color) {
        this.color = color;
    }

    @Override
    public String getBehavior() {
        return behavior;
    }

    @Override
    public void setBehavior(String behavior) {
        this.behavior = behavior;
    }

    @Column(columnDefinition = "TEXT")
    @Override
    public String getImageUrl() {
        return imageUrl;
    }

    @Override
    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    @Column(columnDefinition = "TEXT")
    @Override
    public String getMeta() {
        return meta;
    }

    @Override
    public void setMeta(String meta) {
        this.meta = meta;
    }

    @ManyToOne(targetEntity = CustomerImpl.class)
    @Override
    public Customer getOwner() {
        return owner;
    }

    @Override
    public void setOwner(Customer owner) {
        this.owner = owner;
    }
}
