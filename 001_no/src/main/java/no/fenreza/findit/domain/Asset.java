/*
 * Declares the contract of a trackable asset that is also a PositionProvider, covering owner,
 * type, groups, position, tracking state and the zones it is inside.
 */
package no.fenreza.findit.domain;

import java.util.List;
import java.util.Map;
import java.util.Set;

public interface Asset extends PositionProvider {

	boolean isDeleted();

	boolean isPositioned();
	
	boolean isTracked();
	
	void setTracked(boolean isTracked);

	@Override
	String getName();

	String getDescription();

	Customer getOwner();

	AssetType getType();

	Set<AssetGroup> getGroups();


	@Override
	Position getPosition();

	/**
	 * Variables, type properties and inside-zone data each come as a stored string alongside a
	 * structured accessor; tags come only as a string.
	 */
	String getStoredVariablesString();

	void setStoredVariablesString(String storedVariablesString);

	List<AssetVariable> getStoredVariables();

	Map<String, String> getAssetPropertiesSimplified();

	void setStoredTagsString(String storedTagsString);

	String getStoredTagsString();

	void setStoredVariables(List<AssetVariable> vars);

	String getStoredTypePropertiesString();

	void setStoredTypePropertiesString(String storedTypePropertiesString);

	Map<String, String> getDeprecatedTypeProperties();

	void setDeprecatedTypeProperties(Map<String, String> deprecatedTypeProperties);

	/**
	 * Returns a Long reference rather than image data.
	 */
	Long getImageReference();

	void setTracking(Tracking tracking);

	Tracking getTracking();

	String getExternalId();

	void setExternalId(String externalId);

	String getInsideZonesString();

	void setInsideZonesString(String insideZones);

	List<String> getInsideZones();

	void setInsideZones(List<String> insideZones);
	
	
	
	Set<AssetProperty> getAssetProperties();


	String getInsideZonesFullString();

	void setInsideZonesFullString(String insideZonesFullString);

	/**
	 * Keyed by Long, with each value a map of named attributes.
	 */
	Map<Long, Map<String, Object>> getInsideZonesFull();

	void setInsideZonesFull(Map<Long, Map<String, Object>> insideZonesFull);
	

}
