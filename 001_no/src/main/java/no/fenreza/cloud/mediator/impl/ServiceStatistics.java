package no.fenreza.cloud.mediator.impl;

import no.fenreza.lib.data.DataHandle;

/*
 * Write service statistics to given data handle.
 */
public class ServiceStatistics {

	public static final String PROP_TOTAL_MES = "totalMessages";

	public static final String PROP_AVG_TIME = "avgProcessTime";

	public static final String PROP_MAX_TIME = "maxProcessTime";

	DataHandle data;

	final static int TIME_LOG_SIZE = 10;

	/**
	 * TIME_LOG_SIZE slots; -1 marks an unused slot so the
	 * average counts only filled ones.
	 */
	long timeLog[] = new long[] { -1, -1, -1, -1, -1, -1, -1, -1, -1, -1 };
	int timeLogIndex = 0;

	long maxTime = 0;

	long totalMessages = 0;

	public ServiceStatistics(DataHandle data) {
		this.data = data;
	}

	/**
	 * Log content is the container where each new time is written to next cell
	 * 
	 * process log:
	 * 
	 * -1 -1 -1 -1 -1 -1 -1 -1 -1 -1
	 * 
	 * index=0, time=3
	 * 
	 * 3 -1 -1 -1 -1 -1 -1 -1 -1 -1
	 * 
	 * index=1, time=5
	 * 
	 * 3 5 -1 -1 -1 -1 -1 -1 -1 -1
	 * ..
	 * 
	 * 3 5 2 4 1 4 6 7 88 3
	 * 
	 * index = 0, time = 21
	 * 
	 * 21 5 2 4 1 4 6 7 88 3
	 * 
	 * The average is computed over the logged times on every call.
	 * 
	 * @param time processing time to log
	 */
	public synchronized void logProcessTime(long time) {

		timeLog[timeLogIndex] = time;

		// After slot 9 the index wraps to 0, so the oldest time is overwritten next.
		timeLogIndex = timeLogIndex == 9 ? 0 : timeLogIndex + 1;

		long sum = 0;
		int count = 0;
		for (int i = 0; i < TIME_LOG_SIZE; i++) {
			if (timeLog[i] >= 0) {
				sum += timeLog[i];
				count++;
			}
		}

		// Integer division truncates, e.g. logged times 3 and 4 give an average of 3.
		long avg = sum / count;

		totalMessages++;

		data.startTransaction();

		data.setValue(PROP_AVG_TIME, avg);

		// maxTime starts at 0, so PROP_MAX_TIME stays unset until a time above 0 is logged.
		if (time > maxTime) {
			maxTime = time;
			data.setValue(PROP_MAX_TIME, maxTime);
		}

		data.setValue(PROP_TOTAL_MES, totalMessages);

		data.commitTransaction();
	}

}
