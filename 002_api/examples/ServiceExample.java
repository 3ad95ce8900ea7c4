/*
 * Example: runs the client library's Service against the REST stand-in (stubs/rest/RestStub.java).
 * It logs in, reads the account, posts an asset, finds it again with a filter, changes it and
 * deletes it, printing what came back each time. Argument: the base URL (default
 * http://127.0.0.1:8088/).
 */

import org.json.JSONObject;

import no.fenreza.findit.client.api.DeleteTransaction;
import no.fenreza.findit.client.api.Filter;
import no.fenreza.findit.client.api.GetTransaction;
import no.fenreza.findit.client.api.PostTransaction;
import no.fenreza.findit.client.api.PutTransaction;
import no.fenreza.findit.client.api.Resources;
import no.fenreza.findit.client.api.Service;
import no.fenreza.findit.client.api.ServiceSpec;

public class ServiceExample {

	public static void main(String[] args) throws Exception {
		Service service = new Service(args.length > 0 ? args[0] : "http://127.0.0.1:8088/");
		service.initiate("demo", "demo123");
		ServiceSpec spec = service.getServiceSpec();
		System.out.println("account: " + spec.getUsername() + ", customer " + spec.getCustomerId() + " "
				+ spec.getCustomerName() + ", provider " + spec.getProviderName());

		PostTransaction post = new PostTransaction(Resources.ASSET);
		post.setObject(new JSONObject().put("name", "Truck 7").put("weight", 3500));
		JSONObject asset = service.doTransaction(post).getJSONObject(0);
		System.out.println("posted:  " + asset);

		GetTransaction get = new GetTransaction(Resources.ASSET);
		get.addFilter(new Filter("name", Filter.Operator.CONTAINS, "Truck"));
		get.addFilter(new Filter("weight", Filter.Operator.GREATER, "1000"));
		System.out.println("found:   " + service.doTransaction(get) + " of " + get.getTotal());

		PutTransaction put = new PutTransaction(Resources.ASSET);
		put.setObject(new JSONObject().put("resourceId", asset.getString("resourceId")).put("weight", 4200));
		System.out.println("changed: " + service.doTransaction(put));

		DeleteTransaction delete = new DeleteTransaction(Resources.ASSET, asset.getString("resourceId"));
		System.out.println("deleted: " + service.doTransaction(delete));
	}
}
