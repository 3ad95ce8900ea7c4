package no.fenreza.findit.domain;

/**
 * Type of location. Used to give locations an identifiable type.
 *
 */
public interface LocationType {

	/**
	 * Read-only apart from the resource id. LocationImpl references it through the locationType
	 * join column.
	 */
	public abstract String getResourceId();

	public abstract void setResourceId(String resourceId);

	public abstract boolean isDeleted();

	public abstract String getName();

	public abstract Long getVersion();

	public abstract String getDescription();

	public abstract Customer getOwner();

	public abstract String getIcon();

	public abstract Long getId();

	public abstract Long getImageReference();

}
