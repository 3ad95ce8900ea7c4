package no.fenreza.cloud.protocol;

import java.util.Map;

/**
 * Every field is a boxed type, so null marks a value that was not reported. With Gson's defaults,
 * null fields are left out of the JSON. Velocity is in meters per minute, so 1 m/s is 60. The
 * static constants are not serialized with a position.
 */
public class Position {
	
    /**
     * Time of the position observation.
     */
    public Long timestamp;
    /**
     * Information about whether or not this position is valid
     */
    public Boolean valid;

    /**
     * Latitude. If the position is indoor the latitude will be omitted.
     */
    public Double latitude;

    /**
     * Longitude If the position is indoor the longitude will be omitted.
     */
    public Double longitude;

    /**
     * Altitude.
     */
    public Integer altitude; // meters

    /**
     * Heading
     */
    public Integer course;

    /**
     * Velocity
     */
    public Double velocity; // meters/min
    
    /**
     * Accuracy
     */
    public Double accuracy; // meters

    /**
     * Event type (whistle, fall_down, moving).
     */
    public String eventType; // whistle, fall_down, moving
    /**
     * Event type (alarm, fence_violation, gateway)
     */
    public String internalEvent;
    /**
     * Elevator floor number. null if unknown floor.
     */
    public Long floor;

    /**
     * Textual address.  This is for outdoor positions.
     */
    public String address;
    
    /**
     * Textual representation of the position
     */
    public String textual;

    /**
     * The original message. 
     */ 
    public String internalOriginalMessage;
    
    /**
     * Information about whether or not this position is inside a zone.
     */
    public String insideZonesString;
    
    /**
     * insideZonesFullString should match insideZonesString, but with full UUID.
     */
    public String insideZonesFullString;
    
    /**
     * Input device ID
     */
    public String sourceFullString;
    
    /**
     * The observation id. Returned from observation in the properties table. 
     */
    public Integer observationId;

    /**
     * The BLE beacon/GPS positioning/Invivo
     */
    public String carrier; // Logistics, Person

	/**
	 * Location: position/A/2/410
	 */
	public IndoorPosition location;
	
    /**
     * Position out-of-order.
     */
    public Boolean positionOutOfOrder;
    public Long locationTimestamp;
    
    /**
     * Extra properties connected to the obs, expanded by server.
     */
    public Map<String,String> extraProps;

    // Constants
    public static final String OBSERVATION_TYPE_POSITION = "position";
    public static final String OBSERVATION_TYPE_TEST = "test";
  
}
