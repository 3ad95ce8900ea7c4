/*
 * Declares the read and write contract of an alarm record: owner, user, asset, device, rule, zone,
 * positions, acknowledgement state and descriptive texts.
 */
package no.fenreza.findit.domain;

import java.util.Date;

public interface Alarm {

	Long getId();

	String getResourceId();

	void setResourceId(String resourceId);

	Date getDateCreated();

	Date getLastUpdated();

	Customer getOwner();

	FinditUser getUser();

	Asset getAsset();

	boolean isAckNeeded();

	FinditUser getAckedBy();

	Rule getRule();
	
	SensorDeviceImpl getDevice();
	
	PositionImpl getPosition();

	PositionImpl getTrigger();
	
	/**
	 * Takes the concrete RuleImpl while getRule returns the Rule interface; setZone likewise takes
	 * LocationImpl.
	 */
	void setRule(RuleImpl rule);

	LocationImpl getZone();

	void setZone(LocationImpl zone);
	
	void setAlarmType(String type);
	String getAlarmType();

	String getAckComment();
	
	void setAckNeeded(boolean needAck);
	
	String getAlarmZone();
	void setAlarmZone(String alarmZone);
	
	String getProcedure();
	void setProcedure(String procedure);
	
	String getMeta();
	void setMeta(String meta);
	
	String getText();
	void setText(String text);
	
	String getTitle();
	void setTitle(String title);
}
