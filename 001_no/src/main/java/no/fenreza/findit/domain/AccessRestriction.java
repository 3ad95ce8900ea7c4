/*
 * Records, per customer, which assets and asset groups apply, as two text columns embedded in an
 * owning entity. Each column is a map serialized by MapToStringUtil, keyed by id strings, with
 * values of the form "customerId:name". The add, remove and clear methods deserialize the whole
 * map, change it and serialize it back. isRestricted and isAllowedAccess instead search the stored
 * text directly for delimited substrings, so they rely on the serializer's output. merge builds a
 * new instance and only reads its two inputs.
 */
package no.fenreza.findit.domain;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.persistence.Column;
import javax.persistence.Embeddable;
import javax.persistence.Transient;

import no.fenreza.findit.util.MapToStringUtil;

@Embeddable
public class AccessRestriction implements Serializable {
	private static final long serialVersionUID = 1L;
	private String assetsString;
	private String assetGroupsString;

	public AccessRestriction() {
		this("","");
	}

	public AccessRestriction(String assetsString, String assetGroupsString) {
		this.assetsString = assetsString;
		this.assetGroupsString = assetGroupsString;
	}

	/**
	 * Searches the raw text of both columns for "|" + id + ":". For id 7 this matches "|7:" but
	 * not "|70:" or "|17:", because the bar and the colon bound the number.
	 */
	@Transient
	public boolean isRestricted(Long customerId) {
		if (getAssetGroupsString().contains("|" + String.valueOf(customerId) + ":"))
			return true;
		if (getAssetsString().contains("|" + String.valueOf(customerId) + ":"))
			return true;

		return false;
	}

	/**
	 * True if any listed id is restricted; an empty list gives false.
	 */
	@Transient
	public boolean isRestricted(List<Long> customerIds) {
		for (Long id : customerIds)
			if (isRestricted(id))
				return true;
		return false;
	}

	/**
	 * Searches both columns for "{" + id + "|", across the entries of all customers rather than
	 * one.
	 */
	@Transient
	public boolean isAllowedAccess(Long assetOrGroupId) {
		if (getAssetGroupsString().contains("{" + String.valueOf(assetOrGroupId) + "|"))
			return true;
		if (getAssetsString().contains("{" + String.valueOf(assetOrGroupId) + "|"))
			return true;
		return false;
	}
	
	@Transient
	private Map<String, String> getAllAssets() {
		return MapToStringUtil.deserializeMapFromString(getAssetsString());
	}
	private void setAllAssets(Map<String, String> assets) {
		setAssetsString(MapToStringUtil.serializeMapToString(assets));
	}
	
	/**
	 * Keeps entries whose value starts with customerId + ":" and returns the text after the first
	 * colon, so "7:A:B" yields "A:B". A key starting with "-" comes back as "-1": after
	 * addAsset(7, -1, "All") stores "-7" -> "7:All", this returns "-1" -> "All".
	 */
	public Map<String, String> getAssets(Long customerId) {
		Map<String, String> assets = getAllAssets();
		Map<String, String> customerAssets = new HashMap<>();
		
		for (Map.Entry<String, String> kv : assets.entrySet())
			if (kv.getValue().startsWith(String.valueOf(customerId) + ":"))
				customerAssets.put(kv.getKey().startsWith("-") ? "-1" : kv.getKey(), kv.getValue().split(":", 2)[1]);
		
		return customerAssets;
	}
	
	/**
	 * Keeps only other customers' entries; the colon in the prefix stops customer 7 from also
	 * clearing customer 70's "70:..." values.
	 */
	public void clearAssets(Long customerId) {
		Map<String, String> assets = getAllAssets();
		Map<String, String> newAssets = new HashMap<>();
		
		for (Map.Entry<String, String> kv : assets.entrySet())
			if (!kv.getValue().startsWith(String.valueOf(customerId) + ":"))
				newAssets.put(kv.getKey(), kv.getValue());
		
		setAllAssets(newAssets);
	}
	
	public void removeAsset(Long customerId, Long assetId) {
		Map<String, String> assets = getAllAssets();
		
		// Any negative id becomes the negated customer id, giving each customer a single such key:
		// customer 7 with id -1 uses key "-7".
		if (assetId < 0)
			assetId = -customerId;
		
		assets.remove(String.valueOf(assetId));
		
		setAllAssets(assets);
	}
	
	public void addAsset(Long customerId, Long assetId, String assetName) {
		Map<String, String> assets = getAllAssets();
		
		if (assetId < 0)
			assetId = -customerId;
		
		// Map put replaces any entry with the same id key, whichever customer it belonged to.
		assets.put(String.valueOf(assetId), String.valueOf(customerId) + ":" + assetName);
		
		setAllAssets(assets);
	}
	
	/**
	 * Null reads as empty, so the contains checks and deserialization always get a string.
	 */
	@Column(name = "assets", columnDefinition = "TEXT")
	public String getAssetsString() {
		return assetsString == null ? "" : assetsString;
	}

	public void setAssetsString(String assetsString) {
		this.assetsString = assetsString;
	}
	@Column(name = "asset_groups", columnDefinition = "text")
	public String getAssetGroupsString() {
		return assetGroupsString == null ? "" : assetGroupsString;
	}

	public void setAssetGroupsString(String assetGroupsString) {
		this.assetGroupsString = assetGroupsString;
	}

	
	@Transient
	private Map<String, String> getAllAssetGroups() {
		return MapToStringUtil.deserializeMapFromString(getAssetGroupsString());
	}
	private void setAllAssetGroups(Map<String, String> assetGroups) {
		setAssetGroupsString(MapToStringUtil.serializeMapToString(assetGroups));
	}
	
	/**
	 * Same filtering and "-1" key mapping as getAssets, applied to the asset-group column.
	 */
	public Map<String, String> getAssetGroups(Long customerId) {
		Map<String, String> assetGroups = getAllAssetGroups();
		Map<String, String> customerAssetGroups = new HashMap<>();
		
		for (Map.Entry<String, String> kv : assetGroups.entrySet())
			if (kv.getValue().startsWith(String.valueOf(customerId) + ":"))
				customerAssetGroups.put(kv.getKey().startsWith("-") ? "-1" : kv.getKey(), kv.getValue().split(":", 2)[1]);
		
		return customerAssetGroups;
	}
	
	public void clearAssetGroups(Long customerId) {
		Map<String, String> assetGroups = getAllAssetGroups();
		Map<String, String> newAssetGroups = new HashMap<>();
		
		for (Map.Entry<String, String> kv : assetGroups.entrySet())
			if (!kv.getValue().startsWith(String.valueOf(customerId) + ":"))
				newAssetGroups.put(kv.getKey(), kv.getValue());
		
		setAllAssetGroups(newAssetGroups);
	}
	
	public void removeAssetGroup(Long customerId, Long assetGroupId) {
		Map<String, String> assetGroups = getAllAssetGroups();
		
		if (assetGroupId < 0)
			assetGroupId = -customerId;
		
		assetGroups.remove(String.valueOf(assetGroupId));
		
		setAllAssetGroups(assetGroups);
	}

	public void addAssetGroup(Long customerId, Long assetGroupId, String assetGroupName) {
		Map<String, String> assetGroups = getAllAssetGroups();

		if (assetGroupId < 0)
			assetGroupId = -customerId;

		assetGroups.put(String.valueOf(assetGroupId), String.valueOf(customerId) + ":" + assetGroupName);

		setAllAssetGroups(assetGroups);
	}

	public AccessRestriction merge(AccessRestriction other) {
		
		AccessRestriction n = new AccessRestriction();
		n.setAssetGroupsString(getAssetGroupsString() + other.getAssetGroupsString());
		// The concatenated text is passed through a map and serialized again, so n stores the
		// serializer's form; assets get the same treatment below.
		n.setAllAssetGroups(n.getAllAssetGroups());
		
		n.setAssetsString(getAssetsString() + other.getAssetsString());
		n.setAllAssets(n.getAllAssets());
		
		return n;
	}
	
}
