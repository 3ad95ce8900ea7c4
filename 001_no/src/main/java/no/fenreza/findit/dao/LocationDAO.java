/*
 * Declares location queries scoped to an owning customer. Overloads add a Position, a deleted
 * filter and a barebone flag, and take either the customer entity or its Long id. It also declares
 * a name lookup, filtering by sets of ids or type ids, deletion of an owner's locations and a
 * total count.
 */
package no.fenreza.findit.dao;

import java.util.Set;

import no.fenreza.findit.domain.Customer;
import no.fenreza.findit.domain.CustomerImpl;
import no.fenreza.findit.domain.LocationImpl;
import no.fenreza.findit.domain.Position;
import no.fenreza.findit.domain.PositionProvider;
import no.fenreza.sf.hibernate.GenericDAO;

public interface LocationDAO extends GenericDAO<LocationImpl, Long> {

    Set<LocationImpl> findByOwner(CustomerImpl owner);

    Set<LocationImpl> findByOwner(CustomerImpl owner, Boolean deleted);

    /**
     * Returns the PositionProvider type rather than LocationImpl, and takes the name before the
     * owner, unlike the other finders.
     */
    PositionProvider findByNameAndOwner(String name, CustomerImpl owner);
    
    void deleteAllByOwner(CustomerImpl owner);

    /**
     * The findByOwnerPlusPublic and findByOwner overloads have identical parameter lists, so
     * calling the wrong one still compiles.
     */
    Set<LocationImpl> findByOwnerPlusPublic(CustomerImpl owner, Position position, Boolean deleted);

    Set<LocationImpl> findByOwner(CustomerImpl owner, Position position, Boolean deleted);

    Set<LocationImpl> findByOwnerPlusPublic(CustomerImpl owner, Boolean deleted);
    
    /**
     * Takes a Set of Long ids together with the owner.
     */
    Set<LocationImpl> findByOwnerWithIds(CustomerImpl owner, Set<Long> locationId);

    /**
     * The id-based forms take a Long owner id instead of CustomerImpl, so no loaded customer
     * entity is needed.
     */
    Set<LocationImpl> findByOwnerPlusPublic(Long ownerId, Position position, Boolean deleted);

    Set<LocationImpl> findByOwner(Long ownerId, Position position, Boolean deleted);

    /**
     * The id-based overloads add a barebone flag that the three-argument forms do not have.
     */
    Set<LocationImpl> findByOwnerPlusPublic(Long ownerId, Position position, Boolean deleted, boolean barebone);

    Set<LocationImpl> findByOwner(Long ownerId, Position position, Boolean deleted, boolean barebone);

    /**
     * Filters by a Set of location type ids, unlike findByOwnerWithIds, which takes location ids.
     */
    Set<LocationImpl> findByOwnerWithTypeIds(CustomerImpl owner, Set<Long> typeIds);

    Set<LocationImpl> findByOwnerWithLogicType(CustomerImpl owner);

    Long countLocations();

    /**
     * Returns the locations accessible to the customer.
     * @param customer
     * @param position
     * @param deleted
     * @param barebone
     * @param excludePublic
     */
    Set<LocationImpl> findAccessible(Customer customer, Position position, Boolean deleted, boolean barebone, boolean excludePublic);

}
