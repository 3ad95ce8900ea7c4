package no.fenreza.findit.client.api;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A transaction that fetches an object (or a set of objects).
 * 
 */
public class GetTransaction extends ResourceTransaction {
	/**
	 * -1 means no numeric id; only values above -1 go into the URL.
	 */
	private long id = -1;
	private String resourceId = null;
	private List<Filter> filters = null;
	private String select = null;
	/**
	 * Stays -1 until a reply has been processed.
	 */
	private int total = -1;
	/**
	 * Negative means no page fetched yet and no offset parameter is sent.
	 */
	private int offset = Integer.MIN_VALUE;
	/**
	 * 0 means no max parameter is sent.
	 */
	private int max = 0;

	/**
	 * Constructs a get transaction. By default with no ID and no
	 * filter and select fields. If no fields are given the returned
	 * object fields depend on the referenced API resource/object.
	 * @param resource	The API resource or object to access
	 */
	public GetTransaction(Resources resource) {
		super(resource, "GET");
	}

	/**
	 * Sets the numeric ID of the object to retrieve
	 * @param id 	The object ID
	 * @deprecated Use only the resource ID in the new API
	 */
	@Deprecated
	public void setId(long id) {
		this.id = id;
	}
	
	/** 
	 * Sets the ID of the object to retrieve
	 * @param resourceId	The resourceId of the object
	 */
	public void setResourceId(String resourceId) {
		this.resourceId = resourceId;
	}
	

	/**
	 * Adds a filter to the object property list.<br/>
	 * Filters are used only in combination with an empty range of IDs.
	 * @param filter
	 */
	public void addFilter(Filter filter) {
		if (filters == null) {
			filters = new ArrayList<Filter>();
		}
		filters.add(filter);
	}

	
	/** 
	 * Set the returned content fields.
	 * @param selectStr		A comma separated string with field names
	 * 
	 */
	public void setContent(String selectStr) {
		select = selectStr;
	}
	
	/** 
	 * Set the length of each transaction.
	 * @param size			The size to use for the "max=""  field
	 * 
	 */
	public void setTransactionSize(int size) {
		max = size;
	}
	
	/** 
	 * Get the total number of objects in the data set.
	 */
	public int getTotal() {
		return total;
	}


	/** 
	 * Updates the object positions and returns true if there
	 * are more parts to fetch. 
	 * 
	 * @return		<code>true</code> if there are more objects to fetch 
	 */
	public boolean next() {
		// For example, total 250 and max 100 give offsets 0, 100, 200; at 200, 250 > 300 fails, so
		// paging stops.
		if (offset < 0) {
			// First call always works
			offset = 0;
			return true;
		}
		if (total > offset+max) {
			offset += max;
			return true;
		}
		// No more objects to fetch
		return false;
	}
	

	/**
	 * Checks if there are more objects to fetch, without
	 * updating the object position.
	 * 
	 * @return 	<code>true</code> if there are more objects to fetch
	 */
	public boolean hasNext() {
		if (total > offset+max) {
			return true;
		}
		return false;
	}
	
	
	/**
	 * Moves the object window one step back and returns true
	 * if there are more objects to fetch on the previous side.
	 * 
	 * @return 		<code>true</code> if there are more object to fetch on the other side
	 */
	public boolean previous() {
		// Steps back by max and clamps at 0: offset 50 with max 100 becomes 0.
		if (offset <= 0) {
			return false;
		}
		offset -= max;
		if (offset < 0) offset = 0;
		return true;
	}
	

	/**
	 * Checks whether there are more objects to fetch on the other
	 * side of the current object window.
	 * 
	 * @return <code>true</code> if there are more object to fetch on the other side
	 */
	public boolean hasPrevious() {
		if (offset > 0) {
			return true;
		}
		return false;
	}
	
	@Override
	public String getURL(ServiceSpec service) {
		StringBuilder sb = new StringBuilder();
		sb.append(service.getApiUrl()).append(resource.getValue());
		char sep = '?';
		// resourceId wins over id, and filters are used only when neither is set.
		if (resourceId != null) {
			sb.append('/').append(resourceId);
		} else 	if (id > -1) {
			sb.append('/').append(id);
		} else if (filters != null && filters.size() > 0) {
			for (int i = 0; i < filters.size(); i++) {
				sb.append(sep);
				filters.get(i).buildURL(sb);
				sep = '&';
			}
		}
		if (select != null) {
			sb.append(sep).append("select=").append(select);
			sep = '&';
		}
		if (max > 0) {
			sb.append(sep).append("max=").append(max);
			sep = '&';
		}
		if (offset >= 0) {
			sb.append(sep).append("offset=").append(offset);
		}
		
		return sb.toString();
	}


	@Override
	public void processResponse(JSONObject response, ServiceSpec service) throws JSONException {
		// The reply must carry total, offset and max; getInt throws JSONException if any is
		// missing.
		super.processResponse(response, service);
    	total = response.getInt("total");
    	offset = response.getInt("offset");
    	max = response.getInt("max");
	}
}
