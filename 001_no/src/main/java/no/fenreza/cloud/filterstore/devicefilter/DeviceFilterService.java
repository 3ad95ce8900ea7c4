package no.fenreza.cloud.filterstore.devicefilter;

import java.util.Timer;
import java.util.TimerTask;

import no.fenreza.cloud.filterstore.FilterStoreServer;
import no.fenreza.cloud.filterstore.cmd.PollSensorDeviceFilterCmd;
import no.fenreza.findit.services.ServiceFactoryProviderImpl;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Singleton timer task. It runs every second but issues a poll command only when the configured
 * interval, given in seconds, has elapsed.
 */
public class DeviceFilterService extends TimerTask {

	private long lastPoll;

	private final static Logger LOG = LoggerFactory.getLogger(DeviceFilterService.class);
	private static DeviceFilterService instance;
	private static Timer timer;

	private DeviceFilterService() {
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		throw new CloneNotSupportedException(); // Cloning is not supported!
	}
	
	/**
	 * This triggers as often as supported by the timer and determines if actual work needs to be
	 * done to keep the filter factories up to date.
	 */
	@Override
	public void run() {

		try {

			long t = System.currentTimeMillis();
			long elapsed = t - lastPoll;

			// lastPoll starts at 0, so the first run after the 5-second start delay always polls.
			if (elapsed > FilterStoreServer.service.getConfig().getDeviceFilterPollInterval() * 1000) {

				LOG.trace("Running device filter poll after {} ms", elapsed);
				lastPoll = t;

				PollSensorDeviceFilterCmd cmd = new PollSensorDeviceFilterCmd();
				ServiceFactoryProviderImpl.getCommandHandler().executeCommand(cmd);

			}
		} catch (Exception e) {
			// Exceptions are logged and swallowed, because an exception escaping run would cancel
			// the Timer and stop all later polls.
			LOG.error("Error in device filter poller", e);
		}
	}
	
	/**
	 * Starts timer.
	 */
	public static synchronized DeviceFilterService start() throws Exception {
		if (instance == null) {
			instance = new DeviceFilterService();
			// A daemon thread, so the poller does not keep the JVM alive.
			timer = new Timer("DeviceFilterPoller", true);
			timer.schedule(instance, 5000, 1000);
		}
		return instance;
	}
	

}
