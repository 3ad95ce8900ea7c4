/*
 * Read contract for a named asset value: text or number, unit, type identifiers, last update time
 * and an optional exclusive position provider.
 */
package no.fenreza.findit.domain;

import java.util.Date;

public interface AssetProperty {

	Long getId();
	
	
	String getResourceId();

	void setResourceId(String resourceId);

	Asset getAsset();

	String getName();

	String getValueType();

	String getType();

	String getUnit();

	String getTextValue();

	Double getNumberValue();

	String getObservationType();

	Date getLastUpdated();

	
	String getTypePropertyIdentifier();
	
	
	String getPropertyTypeIdentifier();
	
	public PositionProvider getExclusivelyFrom();
	
	public void setExclusivelyFrom(PositionProvider p); 

}
