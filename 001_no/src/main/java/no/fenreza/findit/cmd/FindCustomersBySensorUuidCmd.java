/*
 * Collects the distinct customer ids that own sensor devices with the given uuid. execute()
 * queries through the Hibernate current session and adds each device's customer id to a HashSet.
 * getAffectedCustomers() copies that set into a list; the set is null until execute() runs, so the
 * getter must be called after it.
 */
package no.fenreza.findit.cmd;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import no.fenreza.findit.cfg.HibernateUtil;
import no.fenreza.findit.domain.SensorDeviceImpl;

import org.hibernate.Query;
import org.hibernate.Session;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Command that finds customers bound to a sensor device uuid
 */
public class FindCustomersBySensorUuidCmd extends DataAccessCommand {

    private Set<Long> affectedCustomers = null;
    private static final Logger LOG = LoggerFactory.getLogger(FindCustomersBySensorUuidCmd.class);
    private String uuid;

    public FindCustomersBySensorUuidCmd(String uuid) {
        this.uuid = uuid;
    }

    public List<Long> getAffectedCustomers() {
        // Order follows HashSet iteration, and duplicates are already gone; devices owned by
        // customers 5, 5 and 7 yield two entries.
        return new ArrayList<Long>(affectedCustomers);
    }

    @Override
    public void execute() throws CommandException {
        
        long medTime = System.currentTimeMillis(); 
        //Find all sensor devices with the given uuid
        List<SensorDeviceImpl> list = findSensorDeviceByUuid(uuid);

        //Find customers for these sensor devices
        affectedCustomers = new HashSet<Long>();
        // Restarting the timer makes the logged figure cover only this loop, not the query.
        medTime = System.currentTimeMillis(); 
        for (SensorDeviceImpl d : list) {
            affectedCustomers.add(d.getCustomerId());
        }
        
        if (LOG.isDebugEnabled()) LOG.debug("Found customers bye sensor id in <" + (System.currentTimeMillis()-medTime) + "> ms");

    }

    private List<SensorDeviceImpl> findSensorDeviceByUuid(String uuid) {
        Session session = HibernateUtil.getSessionFactory().getCurrentSession();

        // The constructor expression builds new SensorDeviceImpl objects from five selected
        // columns rather than loading whole entities.
        String hql = "select new SensorDeviceImpl(dev.id, dev.owner.id, dev.tracked, dev.timeStamp, dev.counter) from SensorDeviceImpl as dev where dev.uuid = :uuidstring";

        Query query = session.createQuery(hql);
        query.setString("uuidstring", uuid);
        return query.list();
    }

}
