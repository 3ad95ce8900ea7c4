/*
 * Describes a label owned by a customer and attached to an item identified by an item type string
 * and an item id. It carries a label, code, text value, optional numeric value, meta text and
 * change time.
 */
package no.fenreza.findit.domain;

import java.util.Date;

public interface Label {

    /**
     * Only a getter is declared for the id, so the interface offers no way to assign it.
     */
    Long getId();

    String getItemType();

    void setItemType(String itemType);

    Long getItemId();

    void setItemId(Long itemId);

    String getMeta();

    void setMeta(String meta);

    Customer getOwner();

    void setOwner(Customer owner);

    String getLabel();

    void setLabel(String label);

    String getCode();

    void setCode(String code);

    String getValue();

    void setValue(String value);

    /**
     * Declared as Double, so callers must handle null.
     */
    Double getNumericValue();

    void setNumericValue(Double value);

    Date getChangedAt();

    void setChangedAt(Date changedAt);

}
