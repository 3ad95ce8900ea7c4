/*
 * Contract for a named asset list tied to an owning customer and an asset group.
 */
package no.fenreza.findit.domain;

public interface AssetList {

	Long getId();

	String getResourceId();

	void setResourceId(String resourceId);

	Customer getOwner();

	void setOwner(Customer owner);

	AssetGroup getAssetGroup();

	void setAssetGroup(AssetGroup assetGroup);

	String getName();

}
