package no.fenreza.findit.client.api;

/**
 * A transaction that deletes a resource object.
 * Use either the resourceId of the object or the primary key id.
 * 
 */
public class DeleteTransaction extends ResourceTransaction {
	/**
	 * Defaults to 0, so if no resource ID is ever set the URL ends in "/0".
	 */
	private long id;
	private String resourceId = null;

	/**
	 * Constructs a delete transaction with no resource ID. The resource ID
	 * must  be set using {@link #setResourceId}
	 * @param resource The API resource or object to access
	 */
	public DeleteTransaction(Resources resource) {
		super(resource, "DELETE");
	}

	/** 
	 * Constructs a delete transaction for a resource, given its primary id.
	 * @param resource	The API resource or object to access
	 * @deprecated Use only resourceId in the new API
	 */
	@Deprecated
	public DeleteTransaction(Resources resource, long id) {
		super(resource, "DELETE");
		this.id = id;
	}

	/** 
	 * Constructs a delete transaction for a resource, given its resource ID.
	 * @param resource	The API resource or object to access
	 * @param resourceId The resource ID of the object to delete
	 */
	public DeleteTransaction(Resources resource, String resourceId) {
		super(resource, "DELETE");
		this.resourceId = resourceId;
	}
	
	/**
	 * Sets the numeric ID of the object to delete
	 * @param id 	The object ID
	 * @deprecated Use only resourceId in the new API
	 */
	@Deprecated
	public void setId(long id) {
		this.id = id;
		// resourceId is cleared because getURL prefers it over id.
		this.resourceId = null;
	}
	

	/** 
	 * Sets the resource ID of the object to delete
	 * @param resourceId	The object's resource ID
	 */
	public void setResourceId(String resourceId) {
		this.resourceId = resourceId;
	}
	
	
	@Override
	public String getURL(ServiceSpec service) {
		// For example, ASSET with "abc" gives apiUrl + "asset/abc".
		if (resourceId != null) {
			return service.getApiUrl() + resource.getValue() + "/" + resourceId;
		} else {
			return service.getApiUrl() + resource.getValue() + "/" + id;
		}
	}
}
