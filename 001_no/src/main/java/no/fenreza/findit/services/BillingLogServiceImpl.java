/*
 * Writes billing log entries for received messages, SMS and email sends, device start and stop,
 * and customer or provider choices of map provider, CSS, features and domain. Each call builds one
 * InsertBillingLogCmd tagged with a BillingLogAction and passes it to the shared CommandHandler.
 * Every method follows the same steps: build the command, execute it, write a debug line on
 * success, and on CommandException log an error and rethrow it as a ServiceException.
 * setCommandHandler must run before any log method, because every method uses the handler.
 */
package no.fenreza.findit.services;

import no.fenreza.findit.cmd.CommandException;
import no.fenreza.findit.cmd.CommandHandler;
import no.fenreza.findit.cmd.InsertBillingLogCmd;
import no.fenreza.findit.domain.BillingLogAction;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BillingLogServiceImpl implements BillingLogService {

	/**
	 * One class-level logger, shared by all methods for both the debug trace and the error report.
	 */
	private static final Logger LOG = LoggerFactory.getLogger(BillingLogServiceImpl.class);

	/**
	 * Package-private and null until setCommandHandler runs; a log call before that throws a
	 * NullPointerException that the catch blocks do not intercept, since they catch only
	 * CommandException.
	 */
	CommandHandler commandHandler;

	/**
	 * Setter injection point; the handler given here executes every command this service builds.
	 */
	public void setCommandHandler(CommandHandler handler) {
		this.commandHandler = handler;
	}

	@Override
	public void logMessageReceived(String uuid) throws ServiceException {
		// Only CommandException is translated into ServiceException; any runtime exception from
		// the command or handler leaves the method unchanged and unlogged here.
		try {
			InsertBillingLogCmd cmd = new InsertBillingLogCmd(BillingLogAction.RECEIVE, uuid);
			commandHandler.executeCommand(cmd);
			// The guard skips the string concatenation when debug is off; the line is reached only
			// after executeCommand returned without throwing, so it traces successful inserts
			// only.
			if (LOG.isDebugEnabled()) {
				LOG.debug("BillingLogServiceImpl logMessageReceived " + uuid);
			}
		} catch (CommandException e) {
			LOG.error("Error when log message received", e);
			// The original CommandException is kept as the cause, so callers can still reach the
			// underlying failure.
			throw new ServiceException("Logging failed", e);
		}
	}

	@Override
	public void logSmsSent(final Long customerId) throws ServiceException {
		try {
			// The explicit null fills the uuid position, giving the same argument shape as
			// logDeviceStop (action, uuid, customerId), so the customer id lands in the third
			// slot.
			InsertBillingLogCmd cmd = new InsertBillingLogCmd(BillingLogAction.SEND_SMS, null, customerId);
			commandHandler.executeCommand(cmd);
			if (LOG.isDebugEnabled()) {
				LOG.debug("BillingLogServiceImpl logSmsSent " + customerId);
			}
		} catch (CommandException e) {
			LOG.error("Error logSmsSent", e);
			throw new ServiceException("Logging failed", e);
		}
	}

	@Override
	public void logEmailSent(final Long customerId) throws ServiceException {
		try {
			InsertBillingLogCmd cmd = new InsertBillingLogCmd(BillingLogAction.SEND_EMAIL, null, customerId);
			commandHandler.executeCommand(cmd);
			if (LOG.isDebugEnabled()) {
				LOG.debug("BillingLogServiceImpl logEmailSent " + customerId);
			}
		} catch (CommandException e) {
			LOG.error("Error logEmailSent", e);
			throw new ServiceException("Logging failed", e);
		}
	}

	@Override
	public void logDeviceStart(final Long customerId, final String uuid, final String deviceType) throws ServiceException {
		try {
			// The only call that passes a device type, using the four-argument form with the uuid
			// before the customer id.
			InsertBillingLogCmd cmd = new InsertBillingLogCmd(BillingLogAction.START_DEVICE, uuid, customerId, deviceType);
			commandHandler.executeCommand(cmd);
			if (LOG.isDebugEnabled()) {
				LOG.debug("BillingLogServiceImpl logDeviceStart " + customerId + " " + uuid);
			}
		} catch (CommandException e) {
			LOG.error("Error logDeviceStart", e);
			throw new ServiceException("Logging failed", e);
		}
	}

	@Override
	public void logDeviceStop(final Long customerId, final String uuid) throws ServiceException {
		try {
			InsertBillingLogCmd cmd = new InsertBillingLogCmd(BillingLogAction.STOP_DEVICE, uuid, customerId);
			commandHandler.executeCommand(cmd);
			if (LOG.isDebugEnabled()) {
				LOG.debug("BillingLogServiceImpl logDeviceStop " + customerId + " " + uuid);
			}
		} catch (CommandException e) {
			LOG.error("Error logDeviceStop", e);
			throw new ServiceException("Logging failed", e);
		}
	}

	@Override
	public void logSelectMapProvider(final Long customerId, final String mapId) throws ServiceException {
		try {
			// Unlike the device calls, the id comes before the string here: (action, id, value),
			// with no uuid slot.
			InsertBillingLogCmd cmd = new InsertBillingLogCmd(BillingLogAction.SELECT_MAP_PROVIDER, customerId, mapId);
			commandHandler.executeCommand(cmd);
			if (LOG.isDebugEnabled()) {
				LOG.debug("BillingLogServiceImpl logSelectMapProvider " + customerId + " " + mapId);
			}
		} catch (CommandException e) {
			LOG.error("Error logSelectMapProvider", e);
			throw new ServiceException("Logging failed", e);
		}
	}

	public void logProviderMapProvider(final Long providerId, final String mapId) throws ServiceException {
		try {
			// Builds the same command as logSelectMapProvider, with the same action and argument
			// order, except for the trailing false; every provider-side method below differs from
			// its customer twin in this one way.
			InsertBillingLogCmd cmd = new InsertBillingLogCmd(BillingLogAction.SELECT_MAP_PROVIDER, providerId, mapId, false);
			commandHandler.executeCommand(cmd);
			if (LOG.isDebugEnabled()) {
				LOG.debug("BillingLogServiceImpl logProviderMapProvider " + providerId + " " + mapId);
			}
		} catch (CommandException e) {
			LOG.error("Error logProviderMapProvider", e);
			throw new ServiceException("Logging failed", e);
		}
	}

	public void logCustomerSelectCSS(final Long customerId, final String csvCSS) throws ServiceException {
		try {
			// The csvCSS string is passed into the command as given; this method does not split or
			// check it.
			InsertBillingLogCmd cmd = new InsertBillingLogCmd(BillingLogAction.SELECT_CSS, customerId, csvCSS);
			commandHandler.executeCommand(cmd);
			if (LOG.isDebugEnabled()) {
				LOG.debug("BillingLogServiceImpl logCustomerSelectCSS " + customerId + " " + csvCSS);
			}
		} catch (CommandException e) {
			LOG.error("Error logCustomerSelectCSS", e);
			throw new ServiceException("Logging failed", e);
		}
	}

	public void logProviderSelectCSS(final Long providerId, final String csvCSS) throws ServiceException {
		try {
			InsertBillingLogCmd cmd = new InsertBillingLogCmd(BillingLogAction.SELECT_CSS, providerId, csvCSS, false);
			commandHandler.executeCommand(cmd);
			if (LOG.isDebugEnabled()) {
				LOG.debug("BillingLogServiceImpl logProviderSelectCSS " + providerId + " " + csvCSS);
			}
		} catch (CommandException e) {
			LOG.error("Error logProviderSelectCSS", e);
			throw new ServiceException("Logging failed", e);
		}
	}

	public void logCustomerSelectFeatures(final Long customerId, final String featureSet) throws ServiceException {
		try {
			// Same (action, id, value) form as the other selection methods, with featureSet stored
			// as the value.
			InsertBillingLogCmd cmd = new InsertBillingLogCmd(BillingLogAction.SELECT_FEATURES, customerId, featureSet);
			commandHandler.executeCommand(cmd);
			if (LOG.isDebugEnabled()) {
				LOG.debug("BillingLogServiceImpl logCustomerSelectFeatures " + customerId + " " + featureSet);
			}
		} catch (CommandException e) {
			LOG.error("Error logCustomerSelectFeatures", e);
			throw new ServiceException("Logging failed", e);
		}
	}

	public void logProviderSelectFeatures(final Long providerId, final String featureSet) throws ServiceException {
		try {
			InsertBillingLogCmd cmd = new InsertBillingLogCmd(BillingLogAction.SELECT_FEATURES, providerId, featureSet, false);
			commandHandler.executeCommand(cmd);
			if (LOG.isDebugEnabled()) {
				LOG.debug("BillingLogServiceImpl logProviderSelectFeatures " + providerId + " " + featureSet);
			}
		} catch (CommandException e) {
			LOG.error("Error logProviderSelectFeatures", e);
			throw new ServiceException("Logging failed", e);
		}
	}

	public void logCustomerSelectDomain(final Long customerId, final String csvDomain) throws ServiceException {
		try {
			// Customer-side domain choice; logProviderSelectDomain below builds the same command
			// with a trailing false.
			InsertBillingLogCmd cmd = new InsertBillingLogCmd(BillingLogAction.SELECT_DOMAIN, customerId, csvDomain);
			commandHandler.executeCommand(cmd);
			if (LOG.isDebugEnabled()) {
				LOG.debug("BillingLogServiceImpl logCustomerSelectDomain " + customerId + " " + csvDomain);
			}
		} catch (CommandException e) {
			LOG.error("Error logCustomerSelectDomain", e);
			throw new ServiceException("Logging failed", e);
		}
	}

	public void logProviderSelectDomain(final Long providerId, final String csvDomain) throws ServiceException {
		try {
			InsertBillingLogCmd cmd = new InsertBillingLogCmd(BillingLogAction.SELECT_DOMAIN, providerId, csvDomain, false);
			commandHandler.executeCommand(cmd);
			if (LOG.isDebugEnabled()) {
				LOG.debug("BillingLogServiceImpl logProviderSelectDomain " + providerId + " " + csvDomain);
			}
		} catch (CommandException e) {
			LOG.error("Error logProviderSelectDomain", e);
			throw new ServiceException("Logging failed", e);
		}
	}
}
