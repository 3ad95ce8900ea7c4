/*
 * Declares a named, owned, versioned collection of assets with its own stored variables, checking
 * membership by asset or by asset name.
 */
package no.fenreza.findit.domain;

import java.util.List;
import java.util.Set;

public interface AssetGroup {

	String getResourceId();

	void setResourceId(String uuid);

	String getName();

	String getDescription();

	Customer getOwner();

	Set<Asset> getAssets();

	boolean isDeleted();

	/**
	 * The boolean reports whether membership changed.
	 */
	boolean addAsset(Asset asset);

	boolean hasAsset(Asset asset);

	boolean hasAsset(String assetName);

	boolean removeAsset(Asset asset);

	Long getId();

	Long getVersion();

	String getStoredVariablesString();

	void setStoredVariablesString(String string);

	List<AssetVariable> getStoredVariables();

	void setStoredVariables(List<AssetVariable> vars);

}
