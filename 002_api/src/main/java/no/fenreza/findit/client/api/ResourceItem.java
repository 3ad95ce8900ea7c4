package no.fenreza.findit.client.api;

/**
 * An id and a name, as the account lists its customers and providers.
 */
public class ResourceItem {

	private final long id;
	private final String name;

	public ResourceItem(long id, String name) {
		this.id = id;
		this.name = name;
	}

	public long getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
