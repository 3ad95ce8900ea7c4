/*
 * Scans an observation's values for command acknowledgement properties and records them against
 * this device's commands through the device command DAO. A command ack and a delivery ack are
 * handled independently, each with a status that starts as acked and becomes negative only when
 * the matching status property says so. An observation carrying a delivery ack is dropped from the
 * result, while every other observation passes through unchanged.
 */
package no.fenreza.cloud.filterstore.devicefilter;

import java.util.List;
import java.util.Map;

import no.fenreza.findit.common.command.CommandStatus;
import no.fenreza.findit.common.command.DeliveryStatus;
import no.fenreza.findit.common.device.DeviceLibrary;
import no.fenreza.findit.dao.DeviceCommandDAO;
import no.fenreza.findit.dao.hibernate.HibernateDAOFactory;
import no.fenreza.findit.domain.FilterConfiguration;
import no.fenreza.findit.util.Pair;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CommandAckFilter extends DeviceFilter{

	protected final static Logger LOG = LoggerFactory.getLogger(CommandAckFilter.class);

	public CommandAckFilter() {
		super("ack");
	}



	@Override
	public FilterConfiguration getDefaultConfiguration() {

		FilterConfiguration fc = new FilterConfiguration();
		fc.setHidden(true);

		return fc;
	}

	@Override
	public List<PotentialObservation> apply(PotentialObservation po) throws Exception {

		String ackCode = null;
		String ackStatus = null;
		String deliveryAckCode = null;
		String deliveryAckStatus = null;
		
		boolean observationComesFromDeliveryService = false;
		
		// A later match overwrites an earlier one, so if a property repeats, its last non-null
		// value wins. Null values are skipped and never clear a code already found.
		for (Pair<String, String> kv : po.getObservedValues()) {

			if (kv.getSecond() != null) {

				/*
				 * These are some known "ack" properties, possibly the device
				 * will send more.
				 */
				if (DeviceLibrary.matchesDeviceProperty(kv.getFirst(), "command.ackCode")) {
					ackCode = kv.getSecond();
				} else if (DeviceLibrary.matchesDeviceProperty(kv.getFirst(), "command.deliveryAckCode")) {
					deliveryAckCode = kv.getSecond();
				} else if (DeviceLibrary.matchesDeviceProperty(kv.getFirst(), "command.ackStatus")) {
					ackStatus = kv.getSecond();
				} else if (DeviceLibrary.matchesDeviceProperty(kv.getFirst(), "command.deliveryAckStatus")) {
					deliveryAckStatus = kv.getSecond();
				}
				
			}
		}
		
		// A status without its code is ignored, and no DAO is created when neither code is
		// present.
		if (ackCode != null || deliveryAckCode != null) {
			
			HibernateDAOFactory hibernateDAOFactory = new HibernateDAOFactory();
			DeviceCommandDAO dcDao = hibernateDAOFactory.getDeviceCommandDAO();
			
			// The same extra properties map is passed to both ack calls below.
			Map<String, String> props = po.getObservation().getExtraProperties();
				
			if (ackCode != null) {
				
				CommandStatus status = CommandStatus.ACKED;
				// Anything other than the negative-ack value, including a null or unknown status,
				// is recorded as a positive ack.
				if (ackStatus != null && ackStatus.equalsIgnoreCase(CommandStatus.NEGATIVE_ACK.getValue())) {
					status = CommandStatus.NEGATIVE_ACK;
				}
								
				LOG.info("Acking device command. UUID = " + this.getDevice().getUuid() + ", code = " + ackCode);
				
				// The returned row count is only logged, so an ack that matches no command is not
				// treated as an error.
				int rows = dcDao.ackByUuidAndCode(this.getDevice().getUuid(), ackCode, po.getObservation().getTimeStamp(), status, props);
			
				LOG.info("Acked  device command. Affected = " + rows);
				
			}
			
			if (deliveryAckCode != null) {
						
				DeliveryStatus status = DeliveryStatus.ACKED;
				if (deliveryAckStatus != null && deliveryAckStatus.equalsIgnoreCase(DeliveryStatus.NEGATIVE_ACK.getValue())) {
					status = DeliveryStatus.NEGATIVE_ACK;
				}
								
				LOG.info("Acking device command delivery. UUID = " + this.getDevice().getUuid() + ", code = " + deliveryAckCode);
				
				int rows = dcDao.ackDeliveryByUuidAndCode(this.getDevice().getUuid(), deliveryAckCode, po.getObservation().getTimeStamp(), status, props);
			
				LOG.info("Acked  device command delivery. Affected = " + rows);			
				// Set only after a delivery ack is written; a command ack alone keeps the
				// observation in the result.
				observationComesFromDeliveryService = true;
			}
			
		}
		
		/*
		 * If the observation comes from the delivery service, we do not want to
		 * keep this virtual observation.
		 */
		if (!observationComesFromDeliveryService)
			return returnPotentialObservations(po);
		else
			return returnPotentialObservations();
	}

}
