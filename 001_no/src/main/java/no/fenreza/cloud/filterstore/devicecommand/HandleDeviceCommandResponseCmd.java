/*
 * Applies an edge's response to a stored device command, looked up by the command identifier in
 * the response. A found response records ack and delivery state, notification flags and property
 * updates, and writes activity log entries for the sensor device and for each linked asset.
 * Otherwise only failure details are recorded. In both cases the sensor device is saved before the
 * command.
 */
package no.fenreza.cloud.filterstore.devicecommand;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import no.fenreza.cloud.protocol.filterstore.DeviceCommandResponseMessage;
import no.fenreza.findit.cmd.CommandException;
import no.fenreza.findit.cmd.DataAccessCommand;
import no.fenreza.findit.common.command.CommandStatus;
import no.fenreza.findit.common.command.DeliveryStatus;
import no.fenreza.findit.domain.AssetImpl;
import no.fenreza.findit.domain.DeviceCommandImpl;
import no.fenreza.findit.domain.FinditUser;
import no.fenreza.findit.domain.PositionProvider;
import no.fenreza.findit.services.DatabaseService;
import no.fenreza.findit.services.ServiceException;
import no.fenreza.findit.services.ServiceFactory;
import no.fenreza.findit.services.cassandra.ActivityLogException;
import no.fenreza.findit.services.cassandra.ActivityLogKey;
import no.fenreza.findit.util.TinyDomainObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HandleDeviceCommandResponseCmd extends DataAccessCommand
{
	private static final Logger LOG = LoggerFactory.getLogger(HandleDeviceCommandResponseCmd.class);
	private final DeviceCommandResponseMessage response;

	public HandleDeviceCommandResponseCmd(DeviceCommandResponseMessage response)
	{
		this.response = response;
	}

	/**
	 * Writes one activity log entry against the given position provider, which is the sensor
	 * device or one of its assets. The entry carries the command's owner and service provider ids,
	 * the issuing user as a small reference or null when there is none, an empty list, the key and
	 * the command text.
	 */
	private void log(DeviceCommandImpl cmd, PositionProvider positionProvider, String command, ActivityLogKey key) throws ActivityLogException, ServiceException {

		ServiceFactory.createActivityLogService().log(
				cmd.getOwner().getId(),
				cmd.getServiceProvider().getId(),
				(cmd.getUser() != null) ? new TinyDomainObject(FinditUser.class, cmd.getUser().getId(),
						cmd.getUser().getResourceId(), cmd.getUser().getBaseUser().getUsername()) : null,
				new TinyDomainObject(positionProvider.getClass(), positionProvider.getId(), positionProvider.getResourceId(),positionProvider.getName()),
				new ArrayList<>(),
				key,
				command
				);
	}

	@Override
	public void execute() throws CommandException
	{
		DatabaseService dataService = ServiceFactory.createDatabaseService();

		DeviceCommandImpl dc = daoFactory.getDeviceCommandDAO().findByResourceId(response.command.identifier);

		if(response.found)
		{
			// Ackable responses wait for acknowledgement and keep the ack code to match later;
			// others are marked unackable. Delivery state below follows the same rule
			// independently.
			if(response.ackable)
			{
				dc.setStatus(CommandStatus.PENDING_ACK);
				dc.setAckCode(response.ackCode);
			}
			else
			{
				dc.setStatus(CommandStatus.UNACKABLE);
			}

			if(response.deliveryAckable)
			{
				dc.setDeliveryStatus(DeliveryStatus.PENDING_ACK);
				dc.setDeliveryAckCode(response.deliveryAckCode);
			}
			else
			{
				dc.setDeliveryStatus(DeliveryStatus.UNACKABLE);
			}

			dc.setEmailSent(response.emailSent);
			dc.setSmsSent(response.smsSent);
			dc.setSuccessfullyReceivedByEdge(response.success);


			// A service failure here is only logged, so the asset entries and the property updates
			// still run.
			try {
				log(dc, dc.getSensorDevice(), response.command.command, response.success? ActivityLogKey.DEVICE_COMMAND_SENT : ActivityLogKey.DEVICE_COMMAND_FAILED);
			} catch (ServiceException e) {
				LOG.error("Error while device command sent", e);
			}

			// A separate try keeps a failure fetching assets from affecting the device entry or
			// the saves; a null asset set writes nothing.
			try {
				//log for assets as well
				Set<AssetImpl> assets = dataService.getAssetsForSensorDevice(dc.getSensorDevice());

				if(assets != null){
					for(AssetImpl a : assets){
						log(dc, a, response.command.command, response.success? ActivityLogKey.DEVICE_COMMAND_SENT : ActivityLogKey.DEVICE_COMMAND_FAILED);
					}
				}
			} catch (ServiceException e) {
				LOG.error("Error while device command sent on asset", e);
			}

			Map<String,String> responseProperties = new HashMap<>();
			responseProperties.putAll(response.responseProperties);


			Map<String,String> commandProperties = new HashMap<>();
			commandProperties.putAll(response.commandProperties);

			Map<String,String> additionalProperties = new HashMap<>();
			additionalProperties.putAll(response.additionalProperties);

			dc.setResponseProperties(responseProperties);

			// Merged onto the device's existing map: response keys overwrite, and keys absent from
			// the response are kept.
			Map<String,String> existingCommandProperties = dc.getSensorDevice().getCommandProperties();
			existingCommandProperties.putAll(commandProperties);
			dc.getSensorDevice().setCommandProperties(existingCommandProperties);

			// Here a non-blank value overwrites and a null or whitespace-only value deletes, e.g.
			// {"mode":"eco","note":"  "} sets mode and removes note.
			Map<String,String> existingAdditionalProperties = dc.getSensorDevice().getAdditionalProperties();
			for(String k : additionalProperties.keySet())
			{
				if(additionalProperties.get(k) != null && !additionalProperties.get(k).trim().isEmpty())
				{
					existingAdditionalProperties.put(k, additionalProperties.get(k));
				}
				else
				{
					existingAdditionalProperties.remove(k);
				}
			}
			dc.getSensorDevice().setAdditionalProperties(existingAdditionalProperties);
		}
		else
		{
			// Error code and data are only overwritten when present, so earlier values survive a
			// response without them.
			dc.setSuccessfullyReceivedByEdge(false);
			if(response.errorCode!=null){
				dc.setErrorCode(response.errorCode);
			}
			if(response.errorData!=null){
				dc.setErrorData(response.errorData);
			}
		}

		// Runs in both branches; the device goes first since the found branch changed its
		// properties.
		dataService.saveSensorDevice(dc.getSensorDevice());
		dataService.saveDeviceCommand(dc);
	}
}
