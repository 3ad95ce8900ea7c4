/*
 * Contract for reverse address lookup from coordinates, forward lookup from address text to
 * candidate positions, and collecting zones that apply to a position. Each lookup is overloaded by
 * customer id or customer object, with optional flags for zone use and caching. Every method
 * reports failure with ServiceException.
 */
package no.fenreza.findit.services;

import java.util.List;

import no.fenreza.findit.domain.Customer;
import no.fenreza.findit.domain.Location;
import no.fenreza.findit.domain.Position;

public interface AddressLookupService {

    /**
     * Takes latitude and longitude as strings and returns the address as a string rather than
     * updating a Position.
     */
    public String lookupAddress(final String lat, final String lon, final Long customerId) throws ServiceException;
    public String lookupAddress(final String lat, final String lon, final Long customerId, boolean useZones) throws ServiceException;

    /**
     * The Position overloads return a boolean instead of the address text.
     */
    public boolean lookupAddress(final Position position, final Long customerId) throws ServiceException;
    public boolean lookupAddress(final Position position, final Customer customer) throws ServiceException;
    public boolean lookupAddress(final Position position, final Long customerId, boolean useZones ) throws ServiceException;
    public boolean lookupAddress(final Position position, final Customer customer, boolean useZones) throws ServiceException;
    /**
     * Adds a cache flag to the customer-id form.
     */
    public boolean lookupAddress(final Position position, final Long customerId, boolean useZones, boolean useCache) throws ServiceException;
    public boolean lookupAddress(final Position position, final Customer customer, boolean useZones, boolean useCache) throws ServiceException;
    /**
     * This is the only overload that takes the zone-lookup flag. With doZoneLookup false,
     * preLookedUpZones is used as the zone list.
     */
    public boolean lookupAddress(final Position position, final Customer customer, boolean useZones, boolean useCache, boolean doZoneLookup, List<Location> preLookedUpZones) throws ServiceException;

  /**
   * Looks up a list of possible coordinates from the given address.
   */
    public List<Position> lookupCoordinateFromAddress(Customer customer, String address) throws ServiceException;
    /**
     * Same lookup as the overload above, with a caller-supplied timeout value.
     */
    public List<Position> lookupCoordinateFromAddress(Customer customer, String address, int timeout) throws ServiceException;
    /**
     * Returns the zones for the position.
     */
    public List<Location> appendListOfZones(Position position, Customer customer) throws ServiceException;
    /**
     * Variant that also takes an existing zone list.
     */
    public List<Location> appendListOfZones(Position position, Customer customer, List<Location> zones) throws ServiceException;

}
