package no.fenreza.findit.action;

/**
 * This class keeps all the constants in the action API
 */
public class ActionAPI {

	/**
	 * These values are the key texts used by the action API. Renaming a constant is harmless, but
	 * changing its value changes the key that every reader and writer uses.
	 */
	public static final String CUSTOMER_ID = "customerId";

	public static final String DEVICE = "device";

	public static final String DEVICE_ID = "deviceId";
	public static final String DEVICE_CONFIGURATION_ID = "deviceConfigurationId";
	public static final String DEVICE_CONFIGURATION_NAME = "deviceConfigurationName";
	public static final String DEVICE_TYPE = "deviceType";
	public static final String ASSET_ID = "assetId";
	public static final String ASSET_NAME = "assetName";
	public static final String ASSET = "asset";
	public static final String ASSET_GROUP_ID = "assetGroupId"; // Asset group
																// id
	public static final String ASSET_PROPERTY = "assetProperty"; // Asset
																	// property
																	// name
	public static final String ASSET_GROUP_NAME = "assetGroupName"; // Asset
																	// group
																	// name
	public static final String ASSET_TYPE_ID = "assetTypeId";
	public static final String ASSET_TYPE_NAME = "assetTypeName";
	public static final String LIST_NAME = "listName";
	public static final String LIST_ADDITIONAL_VALUES = "listAdditionalValues";
	public static final String EDGE_NAME = "edgeName";
	public static final String EDGE_COMMAND = "edgeCommand";
	public static final String EDGE_PROPERTIES = "edgeProperties";

	public static final String EVENT_PROPERTIES = "eventProperties";

	public static final String LEVEL = "level"; // For instance used for level in
												// ACK alarm
	public static final String RULE_ID = "ruleId";
	public static final String OBSERVATION = "observation";
	public static final String ZONE = "zone";
	public static final String MESSAGE = "message"; // Message to send/save to
													// DB

	public static final String COMMENT = "comment"; // Optional comment

	public static final String MOBILE = "mobile";

	public static final String EMAIL_RECEIVER = "emailReceiver";

	public static final String EMAIL_SENDER = "emailSender";

	public static final String RULE_NAME = "ruleName";
	public static final String ACTION_EVENT = "actionEvent"; // E.g. "sendSMS"

	/**
	 * The key text "actionSubEvent" differs from the constant name SUB_EVENT, so search by value
	 * when tracing where it is read.
	 */
	public static final String SUB_EVENT = "actionSubEvent"; // E.g. "subscription.alarm"
	public static final String SUBJECT = "subject";
	
	public static final String EVENT = "event";
	public static final String EVENT_OBJECT_ID = "eventObjectId"; // Object id to
														// be associated with an
														// event, other than
														// device etc
	public static final String EVENT_OBJECT_TYPE = "eventObjectType"; // Object type
														// to be associated
														// with an event, other
														// than device etc
	public static final String EVENT_OBJECT_OBJECT = "eventObjectObject"; // Object to
														// be associated with
														// an event, other
														// than device etc
	public static final String RECEIVER = "receiver"; // Used to define the
														// receiver of a message
														// to be sent
	public static final String ASSET_TRACKING = "assetTracking"; // Defines if
																	// a rule is
																	// activated
																	// from
																	// Asset
																	// tracking

	public static final String TIMESTAMP = "timestamp"; // Used to specify a
														// timestamp for a
														// command sent to an
														// edge
	public static final String OBSERVATION_ID = "observationId"; // Used to
																	// specify
																	// observation
																	// id for
																	// ACK alarm
	public static final String SHARE_LEVEL = "shareLevel"; // Used to share
															// alarms between
															// customers

	public static final String MUST_ACK = "mustAck"; // Used to specify whether
														// an alarm must be ACK:
														// 1 = Must be ACK'ed
														// 0 = Must not be
														// ACK'ed

	public static final String ALARM_TYPE = "alarmtype";

	/**
	 * The alarm keys are all lower case, unlike the camel-case keys above. String keys match
	 * case-sensitively, so "alarmType" would not find ALARM_TYPE's entry.
	 */
	public static final String ALARM_ZONE = "alarmzone";

	public static final String ALARM_TEXT = "alarmtext";

	public static final String SUBJECT_TYPE = "subjectType"; // Used to specify
																// subject type
																// on sendEmail
																// action
	public static final String HTTP_METHOD = "httpMethod";

	/**
	 * The value is upper-case "URL", not "url".
	 */
	public static final String HTTP_URL = "URL";

	public static final String HTTP_PAYLOAD = "payload";

	public static final String HTTP_HEADERS = "httpHeaders";

	public static final String HTTP_TIMEOUT = "httpTimeout";

	// GCMDevice
	public static final String GCM_REGISTRATION_IDS = "registration_ids";
	public static final String GCM_PROJECT_ID = "GCMProjectId";
	/**
	 * The value is the standard HTTP header name "Authorization", not a name ending in "ApiKey".
	 */
	public static final String GCM_API_KEY = "Authorization";
	public static final String GCM_PAYLOAD = "GCMPayload";

	// Headers etc
	public static final String CONTENT_LENGTH = "Content-length";
	/**
	 * HTTP header names are case-insensitive, so "Content-type" and "Content-length" match
	 * "Content-Type" and "Content-Length" on the wire.
	 */
	public static final String CONTENT_TYPE = "Content-type";

	// Media/message types
	public static final String CONTENT_TYPE_JSON = "application/json";

	// HTTP methods
	public static final String POST = "POST";
	public static final String PUT = "PUT";
	public static final String GET = "GET";
	public static final String DELETE = "DELETE";

	public static String PROPERTIES = "properties"; // Is the parallel for
													// action "log"

	// ACTIONS! ACTION_EVENT must have a value equal to one of these below
	public static final String ACTION_EVENT_SEND_SMS = "sendSMS";
	public static final String ACTION_EVENT_SEND_EMAIL = "sendEmail";
	public static final String ACTION_EVENT_SEND_EDGE_COMMAND = "sendEdgeCommand";
	public static final String ACTION_EVENT_SEND_GCM = "sendGoogleCloudMessage";
	public static final String ACTION_EVENT_ACK_ALARM = "acknowledgeAlarm";
	public static final String ACTION_EVENT_RAISE_ALARM = "raiseAlarm";
	public static final String ACTION_EVENT_RAISE_EVENT = "raiseEvent";
	public static final String ACTION_EVENT_SEND_EVENT = "sendEvent";
	public static final String ACTION_EVENT_SET_TRACKING = "setTrackingEvent";
	public static final String ACTION_EVENT_CREATE_TRACK = "createTrack";
	public static final String ACTION_EVENT_FINISH_TRACK = "finishTrack";
	public static final String ACTION_EVENT_ASSET_LIST_ADD = "addToAssetList";
	public static final String ACTION_EVENT_ASSET_LIST_REMOVE = "removeFromAssetList";
	public static final String ACTION_EVENT_SEND_HTTP_REQUEST = "sendHttpRequest";
	public static final String ACTION_EVENT_STATISTICS_REGISTER_EVENT = "registerStatisticsEvent";
	public static final String ACTION_EVENT_STATISTICS_REGISTER_STATE = "registerStatisticsState";
	public static final String STATISTICS_STATE_NAME = "statisticsStateName";
	public static final String STATISTICS_STATE_VALUE = "statisticsStateValue";
	public static final String STATISTICS_EVENT_NAME = "statisticsEventName";
	public static final String STATISTICS_OBJECT_ID = "statisticsObjectId";
	public static final String STATISTICS_CUSTOMER_ID = "statisticsCustomerId";
	public static final String XCONNECT_EVENT = "xConnectEvent";
	public static final String XCONNECT_INSTANCE = "xConnectInstance";
	public static final String ACTION_EVENT_XCONNECT_SEND = "sendXConnect";
	/**
	 * The SIA keys below hold the values used by the sendSia action.
	 */
	public static final String ACTION_EVENT_SIA_SEND = "sendSia";
	public static final String SIA_ID = "siaId";
	public static final String SIA_ALARM = "siaAlarm";
	public static final String SIA_ZONE = "siaZone";
	public static final String SIA_DATE = "siaDate";

	public static final String USERNAME = "username";

	/**
	 * Alarm type values are dotted names under "alarm.".
	 */
	public static final String ALARM_TYPE_PANIC_ALARM = "alarm.panic";
	public static final String ALARM_TYPE_EMERGENCY_ALARM = "alarm.emergency";
	public static final String ALARM_TYPE_ZONE_ALARM = "alarm.zone";
	public static final String ALARM_TYPE_INTERNAL = "alarm.internal";
	/**
	 * The unknown alarm type and unknown zone are null. Compare them with == null or
	 * Objects.equals; calling equals on them throws NullPointerException.
	 */
	public static final String ALARM_TYPE_UNKNOWN = null;
	public static final String ALARM_ZONE_UNKNOWN = null;

	/**
	 * This is also a valid ACTION_EVENT value, though it is declared apart from the list above.
	 */
	public static String ACTION_EVENT_LOG = "log";

}
