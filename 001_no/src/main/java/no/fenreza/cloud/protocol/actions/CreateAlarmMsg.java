/*
 * Describes a new alarm with its type, zone, level and texts, plus an optional nested Position
 * that may hold a geographic fix, an indoor Coordinate and an IndoorLocation id. validate() runs
 * the inherited checks and then only insists that the alarm is tied to at least one subject: an
 * asset, a device or a user.
 */
package no.fenreza.cloud.protocol.actions;

import java.util.Date;

import no.fenreza.cloud.mediatorprotocol.ValidationException;

public class CreateAlarmMsg extends ActionsMessage {


    public String resourceId;

    public static class IndoorLocation {
        public Long id;
    }

    public static class Coordinate {
        public Double x;
        public Double y;
        public Double z;
    }

    /**
     * Every Position field is a nullable wrapper or reference, so a partly filled position can be
     * expressed; validate() never looks inside it.
     */
    public static class Position {

        public Boolean valid;
        public Double latitude;
        public Double longitude;
        public Date timestamp;

        public Long floor;

        public Coordinate coordinate;
        public IndoorLocation indoorLocation;


        public Double accuracy;


        public Double speed;

        public String address;
        public String textual;
    }

    public Long deviceId;

    public Long userId;
    public Long assetId;
    public Long zoneId;
    public String alarmType;
    public String alarmZone;
    public Position position;
    public String meta;
    public Long assigneeId;
    public Long level;
    public String message;
    public String alarmText;
    public Boolean mustAck;

    public CreateAlarmMsg(Long customerId) {
        super(customerId);
    }

    @SuppressWarnings("unused")
    public CreateAlarmMsg() {
    }

    @Override
    public void validate() throws ValidationException {
        super.validate();
        // Any single id is enough: assetId=null, deviceId=null, userId=7 passes, while all three
        // null throws.
        if (assetId == null && deviceId == null && userId == null) {
            throw new ValidationException("Asset, Device and User are all NULL");
        }
    }
}
