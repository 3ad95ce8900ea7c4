/*
 * Persists asset groups to ASSET_GROUP with JPA mappings on the getters. Each group has an owner
 * customer, a many-to-many asset set through the ASSET_IN_ASSET_GROUP join table, a share level
 * and a text column of serialized variables. The membership methods work directly on the in-memory
 * asset set, which is the collection JPA maps to the join table.
 */
package no.fenreza.findit.domain;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.ManyToMany;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.Transient;

import no.fenreza.findit.cfg.Environment;

@Entity
@Table(name = "ASSET_GROUP")
public class AssetGroupImpl implements AssetGroup {

	private Long id;
	private String resourceId;
	private String name;
	private String description;
	private Customer owner;
	private boolean deleted;
	private Set<Asset> assets = new HashSet<>();
	private Long version;
	private String storedVariablesString;
	private ShareLevel shareLevel = ShareLevel.DEFAULT;
    
	/**
	 * Stored by enum constant name, so existing rows must match the ShareLevel constant names.
	 */
	@Enumerated(EnumType.STRING)
	public ShareLevel getShareLevel() {
		return shareLevel;
	}
	public void setShareLevel(ShareLevel shareLevel) {
		this.shareLevel = shareLevel;
	}
	@Override
	@Id @GeneratedValue 
	public Long getId() {
		return id;
	}
	
	public void setId(Long id) {
		this.id = id;
	}
	
	
	@Override
	public String getResourceId() {
		// As in AlarmImpl, this is a mapped getter. JPA stores a random UUID, kept after the first call, in the web
		// application when none is set, and null elsewhere.
		return resourceId == null ? (Environment.getApplicationType() == Environment.Application.WEB ? (resourceId = UUID.randomUUID().toString()) : null) : resourceId;
	}
	
	@Override @Column(columnDefinition = "TEXT")
	public String getStoredVariablesString() {
		// Null reads as empty text, so getStoredVariables always hands deserialization a string.
		if (storedVariablesString == null)
			return "";
		return storedVariablesString;
	}

	@Override
	public void setStoredVariablesString(String storedVariablesString) {
		this.storedVariablesString = storedVariablesString;
	}

	/**
	 * Transient. The variables are decoded from the stored string on each call, and the field
	 * changes only through the string setter or setStoredVariables. Edits to a returned list
	 * therefore reach the column only when passed back.
	 */
	@Override @Transient
	public List<AssetVariable> getStoredVariables() {
		return AssetVariable.deserializeListFromString(getStoredVariablesString());
	}

	@Override @Transient
	public void setStoredVariables(List<AssetVariable> vars) {
		this.setStoredVariablesString(AssetVariable.serializeListToString(vars));
	}
	
	
	@Override
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Override
	public void setResourceId(String uuid) {
		this.resourceId = uuid;
	}

	@Override
	public Long getVersion() {
		return version;
	}
	public void setVersion(Long version) {
		this.version = version;
	}
	
	
	@Override @Column(columnDefinition = "TEXT")
	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * Persisting or merging the group cascades to the owner customer.
	 */
	@Override
	@ManyToOne(cascade={CascadeType.PERSIST, CascadeType.MERGE}, targetEntity = CustomerImpl.class) 
	public Customer getOwner() {
		return owner;
	}

	public void setOwner(Customer owner) {
		this.owner = owner;
	}

	/**
	 * Persist and merge cascade to the assets; membership in the set follows the assets' equals
	 * and hashCode.
	 */
	@Override
	@ManyToMany(targetEntity = AssetImpl.class, cascade={CascadeType.PERSIST, CascadeType.MERGE})
	@JoinTable(name="ASSET_IN_ASSET_GROUP", joinColumns={@JoinColumn(name="ASSET_ID")}, inverseJoinColumns={@JoinColumn(name="ASSET_GROUP_ID")})
	public Set<Asset> getAssets() {
		return assets;
	}

	public void setAssets(Set<Asset> assets) {
		this.assets = assets;
	}


	/**
	 * Returns false with no change when the set is null or already holds the asset; otherwise
	 * returns the Set add result.
	 */
	@Override
	public boolean addAsset(Asset asset) {
		if (assets == null || assets.contains(asset))
			return false;
		return assets.add(asset);
	}
	
	@Override
	public boolean hasAsset(Asset asset) {
		if (assets != null)
			return assets.contains(asset);
		return false;
	}

	/**
	 * Compares names and returns true at the first asset whose name equals assetName; a null or
	 * empty set gives false.
	 */
	@Override
	public boolean hasAsset(String assetName) {
		if (assets == null || assets.isEmpty())
			return false;
		for (Asset as: assets) {
			if (as.getName().equals(assetName)) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Returns whether the asset was in the set and was removed.
	 */
	@Override
	public boolean removeAsset(Asset asset) {
		return assets.remove(asset);
	}


	@Override
	public boolean isDeleted() {
		return deleted;
	}

	public void setDeleted(boolean deleted) {
		this.deleted = deleted;
	}
	
}
