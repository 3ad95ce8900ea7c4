package no.fenreza.findit.dao;

import java.util.List;

import no.fenreza.findit.domain.LabelImpl;
import no.fenreza.sf.hibernate.GenericDAO;

/**
 * Labels belong to a customer and are attached to an item, named by its type and id.
 */
public interface LabelDAO extends GenericDAO<LabelImpl, Long> {

    /**
     * An item a label is attached to: its id and its item type.
     */
    class ItemIdType {
        private final long id;
        private final String type;

        public ItemIdType(long id, String type) {
            this.id = id;
            this.type = type;
        }

        public long getId() {
            return id;
        }

        public String getType() {
            return type;
        }
    }

    /**
     * The customer's labels, limited to the given item types when any are given.
     */
    List<LabelImpl> findByCustomerId(Long customerId, String... itemTypes);

    /**
     * The labels attached to any of the given items.
     */
    List<LabelImpl> findByItemTypeAndItemId(ItemIdType... itemIdTypes);
}
