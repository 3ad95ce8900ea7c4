/*
 * Enumerates event kinds, each carrying the string value that getValue and the deprecated toString
 * return. Many deprecated constants share their value with a prefixed replacement; for example,
 * POSITION and GPS_POSITION both map to "Position". Because of this, a value alone does not
 * identify one constant. The static CATEGORIES array collects the four category prefix strings.
 */
package no.fenreza.findit.common.observation_dep;

public enum GpsEvent implements ObservationValue {
    @Deprecated
    POSITION("Position"),
    /**
     * Same value as the deprecated POSITION, so any lookup from value to constant finds two
     * matches.
     */
    GPS_POSITION("Position"),
    INSIDE_GEOFENCE("insideGeofence"),
    OUTSIDE_GEOFENCE("outsideGeofence"),
    GPS_DISTANCE("gpsDistance"),
    GPS_TIMER("gpsTimer"),
    GPS_SIGNAL_FIX("gpsSignalFix"),
    GPS_SIGNAL_LOST("gpsSignalLost"),
    @Deprecated
    FALL("fall"),
    SENSOR_FALL("fall"),
    @Deprecated
    MOTION("motion"),
    SENSOR_MOTION("motion"),
    @Deprecated
    STATIONARY("stationary"),
    SENSOR_STATIONARY("stationary"),
    SENSOR_EMERGENCY_ALARM("SensorEmergencyAlarm"),
    DEVICE_INFO("deviceInfo"),
    @Deprecated
    BATTERY_OK("batteryOk"),
    DEVICE_BATTERY_OK("batteryOk"),
    @Deprecated
    LOW_BATTERY("lowBattery"),
    DEVICE_LOW_BATTERY("lowBattery"),
    @Deprecated
    CHARGER_OFF("chargerOff"),
    DEVICE_CHARGER_OFF("chargerOff"),
    @Deprecated
    CHARGER_ON("chargerOn"),
    DEVICE_CHARGER_ON("chargerOn"),
    @Deprecated
    POWER_OFF("powerOff"),
    DEVICE_POWER_OFF("powerOff"),
    @Deprecated
    POWER_ON("powerOn"),
    DEVICE_POWER_ON("powerOn"),
    @Deprecated
    HEARTBEAT("heartbeat"),
    DEVICE_HEARTBEAT("heartbeat"),
    @Deprecated
    BUTTON_PRESSED("buttonPressed"),
    DEVICE_BUTTON_PRESSED("buttonPressed"),
    @Deprecated
    BUTTON_RELEASED("buttonReleased"),
    DEVICE_BUTTON_RELEASED("buttonReleased"),
    DEVICE_BACKUP_BATTERY_START_CHARGING("backupBatteryStartCharging"),
    DEVICE_BACKUP_BATTERY_STOP_CHARGING("backupBatteryStopCharging"),
    DEVICE_BACKUP_BATTERY_LOW("backupBatteryLow"),
    DEVICE_CONNECTING_POWER_SUPPLY("connectingPowerSupply"),
    DEVICE_DISCONNECTING_POWER_SUPPLY("disconnectingPowerSupply"),
    /**
     * Uses a dotted form like ObservationType keys, unlike the camelCase values around it.
     */
    DEVICE_HARSH("device.data.harsh"),
    GSM_SIGNAL_LEVEL("gsmSignalELevel"),
    GSM_GPRS_CONNECTION("gsmGPRSConnection"),
    VEHICLE_IGNITION_OFF("vehicleIgnitionOff"),
    VEHICLE_IGNITION_ON("vehicleIgnitionOn"),
    VEHICLE_ENTER_IDLE("vehicleEnterIdle"),
    VEHICLE_LEAVING_IDLE("vehicleLeavingIdle"),
    VEHICLE_ENTER_START("vehicleEnterStart"),
    VEHICLE_ENTER_STOP("vehicleEnterStop"),
    VEHICLE_EXTERNAL_BATTERY_ALARM("vehicleExternalBatteryAlarm"),
    @Deprecated
    SPEED_ALARM("speedAlarm"),
    /**
     * Unlike the other replacement pairs, this carries a different value from the deprecated
     * SPEED_ALARM, "vehicleSpeedAlarm" versus "speedAlarm".
     */
    VEHICLE_SPEED_ALARM("vehicleSpeedAlarm"),
    VEHICLE_JAMMING_INDICATION("jammingIndication"),
    IO_EVENT("io_event"),
    @Deprecated
    STARTED_TRACKING("startedTracking"),
    @Deprecated
    STOPPED_TRACKING("stoppedTracking"),;

    /**
     * These static fields are not final, so other code may reassign them. CATEGORIES holds the
     * values read at class initialization, so a later reassignment does not change the array.
     */
    public static String DEVICE = "DEVICE";
    public static String SENSOR = "SENSOR";
    public static String GPS = "GPS";
    public static String VEHICLE = "VEHICLE";

    /**
     * The entries match the upper-case prefixes of constant names such as DEVICE_ and VEHICLE_,
     * though constants like INSIDE_GEOFENCE or IO_EVENT carry none of them.
     */
    public static String[] CATEGORIES = new String[]{DEVICE, SENSOR, GPS, VEHICLE};

    private String value;

    GpsEvent(String value) {
        this.value = value;
    }

    @Override
    public String getValue() {
        return value;
    }

    @Deprecated
    @Override
    public String toString() {
        return value;
    }
}
