package no.fenreza.findit.client.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import no.fenreza.findit.client.api.Filter.Operator;

/**
 * Service, the blocking client, against the REST stand-in.
 */
public class ServiceTest {

	private static RestStubProcess stub;

	@BeforeClass
	public static void startStub() throws Exception {
		stub = new RestStubProcess();
	}

	@AfterClass
	public static void stopStub() {
		stub.stop();
	}

	private Service login() throws Exception {
		Service service = new Service(stub.baseUrl);
		service.initiate("demo", "demo123");
		return service;
	}

	@Test
	public void loginReadsTheAccountAndSwitchesCustomer() throws Exception {
		Service service = login();
		ServiceSpec spec = service.getServiceSpec();
		assertEquals("demo", spec.getUsername());
		assertEquals(1, spec.getCustomerId());
		assertEquals("Demo AS", spec.getCustomerName());
		assertEquals("Demo Provider", spec.getProviderName());
		assertEquals(2, spec.getCustomerList().size());
		assertTrue(spec.hasAccessRight(Resources.ASSET, ServiceSpec.ACCESS_DELETE));
		assertFalse(spec.hasAccessRight(Resources.LOG, ServiceSpec.ACCESS_POST));
		assertTrue(spec.hasFeature("map"));

		service.setCustomerContext(2);
		assertEquals("Demo Branch AS", spec.getCustomerName());
	}

	@Test
	public void wrongPasswordFailsAndALaterLoginWorks() throws Exception {
		Service service = new Service(stub.baseUrl);
		try {
			service.initiate("demo", "wrong");
			fail();
		} catch (IOException e) {
			// HttpURLConnection throws on an error status, and Service hands that on as it is.
			assertTrue(e.getMessage().contains(" 401 "));
		}
		assertNull(service.getServiceSpec().getAuthenticationToken());
		service.initiate("demo", "demo123");
		assertEquals(1, service.getServiceSpec().getCustomerId());
	}

	@Test
	public void postFindPutDelete() throws Exception {
		Service service = login();
		PostTransaction post = new PostTransaction(Resources.ASSET);
		post.setObject(new JSONObject().put("name", "crud-truck").put("weight", 7));
		String resourceId = service.doTransaction(post).getJSONObject(0).getString("resourceId");

		PutTransaction put = new PutTransaction(Resources.ASSET);
		put.setObject(new JSONObject().put("resourceId", resourceId).put("weight", 9));
		service.doTransaction(put);

		GetTransaction get = new GetTransaction(Resources.ASSET);
		get.addFilter(new Filter("name", Operator.EQUALS, "crud-truck"));
		get.addFilter(new Filter("weight", Operator.EQUALS, "9"));
		JSONArray found = service.doTransaction(get);
		assertEquals(1, found.length());
		assertEquals(resourceId, found.getJSONObject(0).getString("resourceId"));

		service.doTransaction(new DeleteTransaction(Resources.ASSET, resourceId));
		GetTransaction byId = new GetTransaction(Resources.ASSET);
		byId.setResourceId(resourceId);
		try {
			service.doTransaction(byId);
			fail();
		} catch (FileNotFoundException e) {
			// A 404 comes out as HttpURLConnection's FileNotFoundException.
		}
	}

	@Test
	public void filteredGetPagesThroughTheMatches() throws Exception {
		Service service = login();
		for (int i = 0; i < 5; i++) {
			PostTransaction post = new PostTransaction(Resources.ZONE);
			post.setObject(new JSONObject().put("name", "paged-" + i).put("level", i));
			service.doTransaction(post);
		}
		GetTransaction get = new GetTransaction(Resources.ZONE);
		get.addFilter(new Filter("name", Operator.CONTAINS, "paged-"));
		get.addFilter(new Filter("level", Operator.GREATER, "0"));
		get.addFilter(new Filter("parent", true));
		get.setContent("name");
		get.setTransactionSize(3);
		List<String> names = new ArrayList<>();
		while (get.next()) {
			JSONArray page = service.doTransaction(get);
			for (int i = 0; i < page.length(); i++)
				names.add(page.getJSONObject(i).toString());
		}
		assertEquals(4, get.getTotal());
		assertEquals("[{\"name\":\"paged-1\"}, {\"name\":\"paged-2\"}, {\"name\":\"paged-3\"}, {\"name\":\"paged-4\"}]", names.toString());
		assertTrue(get.previous());
		assertEquals(3, service.doTransaction(get).length());
	}
}
