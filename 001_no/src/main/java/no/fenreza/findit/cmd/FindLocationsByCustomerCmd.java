package no.fenreza.findit.cmd;

import java.util.ArrayList;
import java.util.List;

import no.fenreza.findit.dao.LocationDAO;
import no.fenreza.findit.domain.Customer;
import no.fenreza.findit.domain.CustomerImpl;
import no.fenreza.findit.domain.Location;
import no.fenreza.findit.domain.Position;

/**
 * Command for fetching locations accessible for a given customer.
 * By default, fetched data is eager-loaded so the list can be accessed after an internal transaction.
 * All fetched locations are returned in getLocations()
 * @see Location
 * @see LocationDAO
 */
public class FindLocationsByCustomerCmd extends DataAccessCommand {
    /**
     * Either customer or customerId is given, and a set customer's id wins in execute().
     * Constructors that omit position or the flags leave position null and both flags false.
     */
    private Long customerId = null;
    private Customer customer = null;
    private Position position = null;
    private List<Location> locations = new ArrayList<Location>();
    private boolean includePublicZones = false;
    private boolean barebone = false;

    /**
     * Constructor using customer id
     * @param customerId Customer ID whose locations should be found
     */
    public FindLocationsByCustomerCmd(Long customerId) {
        super();
        this.customerId = customerId;
    }

    /**
     * Constructor using customer id
     * @param customerId Customer ID whose locations should be found
     * @param includePublicZones Should public zones be included
     */
    public FindLocationsByCustomerCmd(Long customerId, boolean includePublicZones) {
        super();
        this.customerId = customerId;
        this.includePublicZones = includePublicZones;
    }

    /**
     * Constructor using customer id
     * @param customerId Customer ID whose locations should be found
     * @param position Only return the locations that contain given position
     * @param includePublicZones Should public zones be included
     */
    public FindLocationsByCustomerCmd(Long customerId, Position position, boolean includePublicZones, boolean barebone) {
        super();
        this.customerId = customerId;
        this.includePublicZones = includePublicZones;
        this.barebone = barebone;
        this.position = position;
    }

    /**
     * Constructor using customer object
     * @param customer Customer instance whose locations should be found
     */
    public FindLocationsByCustomerCmd(Customer customer) {
        super();
        this.customer = customer;
    }

    /**
     * Constructor using customer object
     * @param customer Customer instance whose locations should be found
     * @param position Only return the locations that contain given position
     * @param includePublicZones Should public zones be included
     */
    public FindLocationsByCustomerCmd(Customer customer, Position position, boolean includePublicZones, boolean barebone) {
        super();
        this.customer = customer;
        this.includePublicZones = includePublicZones;
        this.barebone = barebone;
        this.position = position;
    }

    /**
     * Returns the result, which is a list of Location objects
     * @return all locations accessible for the customer given to the constructor
     * @see Location
     */
    public List<Location> getLocations() {
        return locations;
    }

    @Override
    public void execute() throws CommandException {
        try {
            LocationDAO locationDao = daoFactory.getLocationDAO();
            // Replaces customerId with the id from the customer object.
            if (customer != null) {
            	customerId = customer.getId();
            }else if (customerId == null) {
                // Thrown inside the try, so it is caught and rewrapped with the message
                // "customerid= null".
                throw new CommandException("customerId == null");
            }

            locations = new ArrayList<Location>();
            // The last argument is inverted: true means public zones are left out. The list is
            // replaced, so running execute() twice does not accumulate entries.
            locations.addAll(locationDao.findAccessible(new CustomerImpl(customerId), position, Boolean.valueOf(barebone), barebone, !includePublicZones));

            // Eager load initialization for code that leaves hibernate transaction
            for (Location location : locations) {
                // Barebone results skip the name read.
                if (!barebone) {
                    location.getName();
                }
            }

        } catch (Exception e) {
        	// The message depends on which constructor input was used.
        	if (customer != null) {
                throw new CommandException("failed to find locations for customer", e);
        	}
            throw new CommandException("failed to find locations with customerid= " + customerId, e);
        }
    }
}
