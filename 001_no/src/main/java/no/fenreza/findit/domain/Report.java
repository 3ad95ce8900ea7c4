/*
 * Declares read access to a report definition: name, filter, owner, recipients, device ids,
 * components, state name, identifiers, history flag and snapshot content. Two nested enums list
 * the report kinds and time granularities, and each constant carries a message key string.
 */
package no.fenreza.findit.domain;

import java.io.Serializable;
import java.util.List;

public interface Report {

	String getName();

	String getFilter();

	Customer getOwner();

	String getRecipientsString();

	Report.ReportType getType();

	Report.ReportGranularity getGranularity();

	List<String> getRecipients();

	List<Long> getDevices();

	String getDevicesString();

	String getStateName();

	String getUniqueId();

	/**
	 * In ReportImpl this falls back to the state name when no report id is stored.
	 */
	String getReportId();

	String getComponentsString();

	List<String> getComponents();

	/**
	 * ReportImpl reports a missing value as true.
	 */
	Boolean getHistorical();

	String getSnapshotContent();

	enum ReportType implements Serializable {
		/**
		 * Each constant holds the key returned by getMessageKey; ReportImpl stores the constant
		 * name, so renaming one affects persisted rows.
		 */
		STATE_DISTRIBUTION("report.type.state_distribution"),
		STATE_DISTRIBUTION_WITH_MERGE("report.type.state_distribution_with_merge"),
		STATE_CHANGE("report.type.state_change"),
		COUNT("report.type.count"),
		ACCOUNT_CONFIGURATION("report.type.account_configuration"),
		ASSET_HISTORY("report.type.asset_history"),
		SEARCH("report.type.search"),
		STATE_COUNT("report.type.state_count"),
		ZONE_OVERVIEW("report.type.zone_overview"),
		EVENT_LOG("report.type.event_log"),
		ALARM("report.type.alarm");

		private String messageKey;

		ReportType(String messageKey) {
			this.messageKey = messageKey;
		}

		public String getMessageKey() {
			return messageKey;
		}
	}

	enum ReportGranularity implements Serializable {
		/**
		 * Each constant holds the key returned by getMessageKey.
		 */
		DAY("report.granularity.day"),
		WEEK("report.granularity.week"),
		MONTH("report.granularity.month"),
		SNAPSHOT("report.granularity.snapshot");

		private String messageKey;

		ReportGranularity(String messageKey) {
			this.messageKey = messageKey;
		}

		public String getMessageKey() {
			return messageKey;
		}
	}

}
