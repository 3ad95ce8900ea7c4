/*
 * Message keys for activity log entries, each paired with a string key. getFromKey resolves a
 * string to a constant by a case-insensitive linear search and falls back to UNKNOWN. toString
 * returns the key, not the constant name.
 */
package no.fenreza.findit.services.cassandra;

import java.io.Serializable;

public enum ActivityLogKey implements Serializable {

	UNKNOWN("unknown"), ALARM_RAISE("alarmRaise"), ACK_ALARMS_SUCCESS("ackAlarmsSuccess"), ACK_ALARMS_POSSIBLE_FAIL(
			"ackAlarmsPossibleFail"), EVENT_RAISE("eventRaised"), SMS_SENT("smsSent"), SMS_SENT_V2("smsSentV2"), EMAIL_SENT(
			"emailSent"), SMS_SEND_FAILED("smsSendFailure"), SMS_SEND_FAILED_V2("smsSendFailureV2"), EMAIL_SEND_FAILED(
			"emailSendFailure"), RULE_TRIGGERED("ruleTriggered"),

	RULE_ENGINE_ERROR("ruleEngineError"), RULE_ENGINE_RELOADED("ruleEngineReloaded"),

	DEVICE_COMMAND_SENT("deviceCommandSent"), DEVICE_COMMAND_FAILED("deviceCommandFailed"),

	ASSET_PROPERTY_CHANGED("assetPropertyChanged"), ASSET_TAG_ADDED("assetTagAdded"), ASSET_TAG_REMOVED(
			"assetTagRemoved"), ASSET_LIST_UPDATED("assetListUpdated"),

	RULE_ACTIVATED("ruleActivated"), RULE_DEACTIVATED("ruleDeactivated"), RULE_ALL_DEACTIVATED(
			"ruleAllDeactivated"), ASSET_POSITION_DEVICE_SET("assetPositionDeviceSet"), ASSET_POSITION_DEVICE_REMOVED(
			"assetPositionDeviceRemoved"), ASSET_METATRACK_CREATE("assetMetaTrackCreate"), ASSET_METATRACK_FINISH(
			"assetMetaTrackFinish"), ASSET_TRACK_START("assetTrackStart"), ASSET_TRACK_STOP("assetTrackStop"),

	SIA_SENT("siaSent"), SIA_SEND_FAILURE("siaSendFailure"),

	XCONNECT_SENT("xConnectSent"), XCONNECT_SEND_FAILURE("xConnectSendFailure"),

	/**
	 * These keys start with an uppercase letter, unlike the rest, but getFromKey ignores case, so
	 * "httpposted" still resolves to HTTP_POST.
	 */
	HTTP_POST("HttpPosted"), HTTP_POST_ERROR("HttpPostError"), SEND_GOOGLE_CLOUD_MESSAGE("sendGoogleCloudMessage");

	private String key;

	private ActivityLogKey(String key) {
		this.key = key;
	}

	public String getKey() {
		return key;
	}

	/**
	 * Example: "SMSSENT" matches SMS_SENT and not SMS_SENT_V2, whose key is "smsSentV2". Any
	 * unmatched or null input returns UNKNOWN.
	 */
	public static ActivityLogKey getFromKey(String key) {
		ActivityLogKey[] levels = ActivityLogKey.values();
		for (ActivityLogKey level : levels) {
			if (level.getKey().equalsIgnoreCase(key)) {
				return level;
			}
		}
		return UNKNOWN;
	}

	/**
	 * Because of this override, the constant name comes only from name(), and valueOf expects that
	 * name, not the key.
	 */
	@Override
	public String toString() {
		return key;
	}
}
