package no.fenreza.findit.client.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.os.Looper;
import no.fenreza.findit.client.api.AsyncService.AccountCallback;
import no.fenreza.findit.client.api.AsyncService.DataRetrieveCallback;
import no.fenreza.findit.client.api.AsyncService.TransactionCallback;
import no.fenreza.findit.client.api.Filter.Operator;

/**
 * AsyncServiceImpl under Robolectric against the REST stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class AsyncServiceImplTest {

	private static RestStubProcess stub;

	@BeforeClass
	public static void startStub() throws Exception {
		stub = new RestStubProcess();
	}

	@AfterClass
	public static void stopStub() {
		// Kills the child JVM.
		stub.stop();
	}

	/** Records what each callback got: "customerId name", a result, or the HTTP code of an error. */
	private static class Calls implements AccountCallback, TransactionCallback, DataRetrieveCallback {
		/**
		 * Shared between the background request threads, which add to it, and the test thread,
		 * which takes from it, so it is a thread-safe queue.
		 */
		final BlockingQueue<Object> got = new LinkedBlockingQueue<>();

		/**
		 * The id and name are joined into one string, so a single equals check covers both.
		 */
		public void onAccountOK(long customerId, String customerName) { got.add(customerId + " " + customerName); }
		/**
		 * Each error callback records only the HTTP code, as an Integer, so it can be compared
		 * with an int literal.
		 */
		public void onAccountError(int httpCode, String error, Exception t) { got.add(httpCode); }
		public void onTransactionOK(JSONObject result) { got.add(result); }
		public void onTransactionError(int httpCode, String error, Exception t) { got.add(httpCode); }
		public void onRetrieveOK(JSONArray results, GetTransaction trans) { got.add(results); }
		public void onRetrieveError(int httpCode, String error, GetTransaction trans) { got.add(httpCode); }

		/** Runs the main looper, where onPostExecute is posted, until a callback has fired. */
		Object next() throws InterruptedException {
			// Tries at most 2000 times with a 10 ms pause, so it waits about 20 s or more. If
			// nothing arrives, remove() throws NoSuchElementException.
			for (int i = 0; i < 2000 && got.isEmpty(); i++) {
				// Runs the tasks posted to the main looper, which is where the callbacks fire.
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(10);
			}
			return got.remove();
		}
	}

	@Test
	public void wrongPasswordThenALoginRetriedReadsTheAccount() throws Exception {
		AsyncServiceImpl service = new AsyncServiceImpl(stub.baseUrl);
		Calls calls = new Calls();
		service.initiate("demo", "wrong", calls);
		// A wrong password gives HTTP 401.
		assertEquals(401, calls.next());
		service.initiate("demo", "demo123", calls);
		// The same service can log in again after the failure. Customer 1 is the default context
		// of the demo login.
		assertEquals("1 Demo AS", calls.next());
		assertTrue(service.isInitiated());
		// Switching to customer 2 reports that customer's name through the account callback.
		service.setCustomerContext(2, calls);
		assertEquals("2 Demo Branch AS", calls.next());
	}

	@Test
	public void postFindPagedPutDelete() throws Exception {
		AsyncServiceImpl service = new AsyncServiceImpl(stub.baseUrl);
		Calls calls = new Calls();
		service.initiate("demo", "demo123", calls);
		// The login result is taken from the queue so that it is not mistaken for the first post's
		// result.
		calls.next();
		String resourceId = null;
		// Three devices are posted, and the id of the last one is kept for the later steps.
		for (int i = 0; i < 3; i++) {
			PostTransaction post = new PostTransaction(Resources.DEVICE);
			post.setObject(new JSONObject().put("name", "async-" + i));
			service.doTransaction(post, calls);
			resourceId = ((JSONObject) calls.next()).getString("resourceId");
		}

		GetTransaction get = new GetTransaction(Resources.DEVICE);
		get.addFilter(new Filter("name", Operator.CONTAINS, "async-"));
		// With pages of 2, the three devices take two pages.
		get.setTransactionSize(2);
		// next() is called once before the first retrieve to move to the first page.
		get.next();
		service.doDataRetrieve(get, calls);
		// The first page is full: 2 of the 3 devices.
		assertEquals(2, ((JSONArray) calls.next()).length());
		// true because one device is still left after the first page.
		assertTrue(get.next());
		service.doDataRetrieve(get, calls);
		// The second page holds the one device left, which is the one posted last. The total of 3
		// depends on no other device name containing "async-".
		assertEquals(resourceId, ((JSONArray) calls.next()).getJSONObject(0).getString("resourceId"));
		assertEquals(3, get.getTotal());

		PutTransaction put = new PutTransaction(Resources.DEVICE, resourceId);
		// The changed fields are sent as a JSON string for this resource id. The result carries
		// the new name.
		put.setObject(resourceId, "{\"name\":\"async-renamed\"}");
		service.doTransaction(put, calls);
		assertEquals("async-renamed", ((JSONObject) calls.next()).getString("name"));

		service.doTransaction(new DeleteTransaction(Resources.DEVICE, resourceId), calls);
		// The first delete succeeds. Its result is only taken from the queue.
		calls.next();
		service.doTransaction(new DeleteTransaction(Resources.DEVICE, resourceId), calls);
		// The device is gone, so a second delete gives HTTP 404.
		assertEquals(404, calls.next());
	}
}
