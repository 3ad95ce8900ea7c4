/*
 * Enumerates how often a report schedule runs; each constant carries a message key, and fromString
 * accepts those same spellings as input text.
 */
package no.fenreza.findit.domain;

import java.io.Serializable;

public enum ReportScheduleInterval implements Serializable {

	OFF("off"),
	DAY("day"),
	WEEK("week"),
	MONTH("month"),
	SNAPSHOT_DAY("snapshot-day"),
	SNAPSHOT_WEEK("snapshot-week"),
	SNAPSHOT_MONTH("snapshot-month");

	private String messageKey;

	ReportScheduleInterval(String messageKey) {
		this.messageKey = messageKey;
	}

	public String getMessageKey() {
    return messageKey;
  }

	/**
	 * Matches the message-key spellings ignoring case, e.g. "Snapshot-Week" gives SNAPSHOT_WEEK.
	 * Null, "off" and any unknown text such as "hourly" all fall through to OFF.
	 */
	public static ReportScheduleInterval fromString(String reportScheduleInterval) {
		if (reportScheduleInterval == null) {
			return OFF;
		}
		if (reportScheduleInterval.equalsIgnoreCase("day")) {
			return DAY;
		}
		if (reportScheduleInterval.equalsIgnoreCase("week")) {
			return WEEK;
		}
		if (reportScheduleInterval.equalsIgnoreCase("month")) {
			return MONTH;
		}
		if (reportScheduleInterval.equalsIgnoreCase("snapshot-day")) {
			return SNAPSHOT_DAY;
		}
		if (reportScheduleInterval.equalsIgnoreCase("snapshot-week")) {
			return SNAPSHOT_WEEK;
		}
		if (reportScheduleInterval.equalsIgnoreCase("snapshot-month")) {
			return SNAPSHOT_MONTH;
		}
		return OFF;
	}

}
