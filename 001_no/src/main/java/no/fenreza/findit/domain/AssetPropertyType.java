package no.fenreza.findit.domain;

/**
 * Denne er for typer av verdier. 
 * AssetProperty er objekter som forteller hvilke
 * verdier noe har, for eksempel "temperatur", "status", "driftstype", osv
 */
public interface AssetPropertyType {

	/**
	 * Identified by id and also by resourceId. The owner ties the type to a customer.
	 */
	Long getId();

	void setId(Long id);

	String getResourceId();

	void setResourceId(String resourceId);

	String getDescription();

	void setDescription(String description);

	String getKey();

	void setKey(String key);

	boolean getDeleted();

	void setDeleted(boolean deleted);

	String getName();

	void setName(String name);

	String getValueType();

	void setValueType(String valueType);

	String getUnit();

	void setUnit(String unit);

	String getPropertyTypeIdentifier();

	void setPropertyTypeIdentifier(String propertyTypeIdentifier);

	String getDefaultObservationType();

	void setDefaultObservationType(String defaultObservationType);

	String getCategory();

	void setCategory(String category);

	/**
	 * Tags are held as one string, not a list.
	 */
	String getTags();

	void setTags(String tags);

	Customer getOwner();

	void setOwner(Customer owner);

	/**
	 * The default value is kept as text whatever the value type.
	 */
	String getDefaultValue();

	void setDefaultValue(String defaultValue);

}
