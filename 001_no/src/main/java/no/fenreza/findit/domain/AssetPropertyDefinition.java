package no.fenreza.findit.domain;

import java.util.List;

/**
 * Describes a property by display name and identifier, with value type, type, unit, observation
 * type and an option list.
 */
public interface AssetPropertyDefinition {
	/**
	 * UI / human readable name of this type
	 */
	String getName();

	void setName(String name);

	/**
	 * system / short name of this type
	 */
	String getIdentifier();

	void setIdentifier(String identifier);

	String getValueType();

	void setValueType(String valueType);

	String getType();

	void setType(String type);

	List<String> getOptions();

	void setOptions(List<String> options);

	String getObservationType();

	void setObservationType(String obsType);

	String getUnit();

	void setUnit(String unit);
}
