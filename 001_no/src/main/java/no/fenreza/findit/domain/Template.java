/*
 * Declares a template's identifiers, owner, name, version, deletion flag, metadata, JSON body and
 * item type.
 */
package no.fenreza.findit.domain;

public interface Template {


	String getResourceId();
	void setResourceId(String resourceId);
	boolean isDeleted();
    String getName();
    Long getVersion();
    Customer getOwner();

	Long getId();

	String getMeta();
	String getTemplateJson();
	String getItemType();
}
