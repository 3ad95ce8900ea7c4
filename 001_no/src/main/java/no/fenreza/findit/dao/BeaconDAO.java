/*
 * Declares beacon lookups by owner, name or code, bulk deletion per owner, a total count, and an
 * increment of one beacon's error counter by id.
 */
package no.fenreza.findit.dao;

import java.util.Set;

import no.fenreza.findit.domain.Beacon;
import no.fenreza.findit.domain.BeaconImpl;
import no.fenreza.findit.domain.CustomerImpl;
import no.fenreza.sf.hibernate.GenericDAO;

public interface BeaconDAO extends GenericDAO<BeaconImpl, Long> {

    Set<BeaconImpl> findByOwner(CustomerImpl owner);

    Set<BeaconImpl> findByOwner(CustomerImpl owner, Boolean deleted);

    Beacon findByNameAndOwner(String name, CustomerImpl owner);
    
    void deleteAllByOwner(CustomerImpl owner);

    /**
     * The deleted filter is a boxed Boolean, so null can be passed as well as true or false. A
     * code lookup returns a Set, so one code can match several beacons.
     */
    Set<BeaconImpl> findByOwnerAndCode(CustomerImpl owner, String code, Boolean deleted);

    Set<BeaconImpl> findByCode(String code, Boolean deleted);

    Long countBeacons();
    
    void incrementErrorsOnBeacon(Long id);
}
