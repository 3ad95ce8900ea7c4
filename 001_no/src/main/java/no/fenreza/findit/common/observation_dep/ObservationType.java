/*
 * Names the keys of observation fields. Each constant carries a string key returned by getKey and
 * by the deprecated toString. Keys are mostly dotted paths grouped by prefix, such as tag.,
 * command. and calendarEvent. GPS_EVENT and EVENT share "gps.event". Unlike the value enums, this
 * enum does not implement ObservationValue.
 */
package no.fenreza.findit.common.observation_dep;

public enum ObservationType {
    ACCURACY("accuracy"),
    ALTITUDE("altitude"),
    BLOB("blob"),
    EDGE("edge"),
    DEVICE_INFO("deviceInfo"),
    COURSE("course"),
    @Deprecated
    CAUSE("cause"),
    @Deprecated
    DIRECTION("direction"),
    GPS_BUTTON("gps.button"),
    @Deprecated
    GPS_EVENT("gps.event"),
    /**
     * Shares its key with the deprecated GPS_EVENT, so mapping "gps.event" back to a constant
     * finds two matches.
     */
    EVENT("gps.event"),
    EVENT_CODE("event.code"),
    GPS_POSITION("gps.position"),
    GPS_SATELLITES("gps.satellites"),
    GSM_SIGNAL("gsm.signal"),
    IN_USE("inUse"),
    LATITUDE("latitude"),
    LOCATION_TIME("location.time"),
    LONGITUDE("longitude"),
    CARRIER("carrier"),
    OBSERVATION_ID("observationId"),
    ORIGINAL_MESSAGE("originalMessage"),
    SPEED("speed"),
    DEVICE_EVENT_CODE("device.event.code"),
    DEVICE_STATE("device.state"),
    DEVICE_DATA_MILEAGE("device.data.mileage"),
    DEVICE_DATA_MSIDN("device.data.msidn"),
    BATTERY_CHARGING("battery.charging"),
    BATTERY_LEVEL("battery.level"),
    BATTERY_VOLTAGE("battery.voltage"),
    EXTERNAL_POWER("state.externalPower"),
    TAG_ALTITUDE("tag.altitude"),
    TAG_BATTERY("tag.battery"),
    TAG_ID("tag.id"),
    TAG_LATITUDE("tag.latitude"),
    TAG_LONGITUDE("tag.longitude"),
    @Deprecated
    TAG_READER("tag.reader"),
    TAG_RSSI("tag.rssi"),
    TAG_TIME("tag.time"),
    TAG_TYPE("tag.type"),
    ACK_CODE("command.ackCode"),
    ACK_STATUS("command.ackStatus"),
    DELIVERY_ACK_CODE("command.deliveryAckCode"),
    DELIVERY_ACK_STATUS("command.deliveryAckStatus"),
    CALENDAR_EVENT_TITLE("calendarEvent.title"),
    CALENDAR_EVENT_LOCATION("calendarEvent.location"),
    CALENDAR_EVENT_FROM("calendarEvent.from"),
    CALENDAR_EVENT_TO("calendarEvent.to"),
    CALENDAR_EVENT_ACTION("calendarEvent.action"),
    /**
     * This key ends with a dot and has no number, so appending an index gives the numbered keys:
     * "digital.input." + 3 equals DIGITAL_INPUT_3's key. The other _-suffixed prefixes follow the
     * same form.
     */
    DIGITAL_INPUT_("digital.input."),
    DIGITAL_INPUT_1("digital.input.1"),
    DIGITAL_INPUT_2("digital.input.2"),
    DIGITAL_INPUT_3("digital.input.3"),
    DIGITAL_INPUT_4("digital.input.4"),
    DIGITAL_OUTPUT_("digital.output."),
    DIGITAL_OUTPUT_1("digital.output.1"),
    DIGITAL_OUTPUT_2("digital.output.2"),
    DIGITAL_OUTPUT_3("digital.output.3"),
    DIGITAL_OUTPUT_4("digital.output.4"),
    ANALOG_INPUT_("analog.input."),
    ANALOG_INPUT_1("analog.input.1"),
    ANALOG_INPUT_2("analog.input.2"),
    ANALOG_INPUT_3("analog.input.3"),
    ANALOG_INPUT_4("analog.input.4"),
    ANALOG_OUTPUT_("analog.output."),
    ANALOG_OUTPUT_1("analog.output.1"),
    ANALOG_OUTPUT_2("analog.output.2"),
    ANALOG_OUTPUT_3("analog.output.3"),
    ANALOG_OUTPUT_4("analog.output.4"),
    USER_STATE("user.state");

    private String key;

    ObservationType(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }

    @Deprecated
    @Override
    public String toString() {
        return getKey();
    }
}
