/*
 * Contract for a directed link between two objects, each side given by type, numeric id and
 * resource id, with combined keys, meta text and an owner.
 */
package no.fenreza.findit.domain;

public interface AssetRelation {

	String getFromType();

	void setFromType(String subjectType);

	Long getFromId();

	void setFromId(Long subjectId);

	String getToType();

	void setToType(String objectType);

	Long getToId();

	void setToId(Long objectId);

	String getMeta();

	void setMeta(String meta);

	Customer getOwner();

	void setOwner(Customer owner);

	String getFromCombo();

	void setFromCombo(String fromCombo);

	String getToCombo();

	void setToCombo(String toCombo);

	String getFromResourceId();

	void setFromResourceId(String fromResourceId);

	String getToResourceId();

	void setToResourceId(String toResourceId);

}
