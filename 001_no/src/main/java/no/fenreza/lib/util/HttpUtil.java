/*
 * Static synchronous HTTP GET, POST and DELETE helpers built on Apache HttpClient. Each call
 * creates its own client and closes it through try-with-resources. GET and POST read the response
 * body line by line and return it as "code-reason", a newline, then the body. The timeouts, in
 * milliseconds, apply to both connecting and socket reads.
 */
package no.fenreza.lib.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;

public class HttpUtil {
	/** do http get in synchronous mode, return http response code and the response message */
	public static String httpGet(String urlStr) throws IOException {
		// withStatus is true, so the result starts with the status code and reason.
		return httpGet(urlStr, true);
	}

	/** do http get in synchronous mode, return the response message, prefixed by http response code if withStatus */
	public static String httpGet(String urlStr, boolean withStatus) throws IOException {
		// Uses a fixed 10000 ms timeout and no extra headers.
		return httpGet(urlStr, withStatus, 10000, null);	
	}

	public static String httpGet(String urlStr, boolean withStatus,
			int timeout, Map<String, String> headers) throws IOException {
		String respCode, errorreason, headerlines;
		int rc;
		String logresponse = "";
		// Every exception inside, including IOException, is rethrown wrapped in a new IOException
		// with the original as its cause.
		try (CloseableHttpClient client = HttpClients.createDefault()) {
			HttpGet getter = new HttpGet(urlStr);
			getter.setConfig(RequestConfig.custom()
					.setSocketTimeout(timeout)
					.setConnectTimeout(timeout).build());
			if (headers != null) {
				for (String key : headers.keySet()) {
					// setHeader replaces any earlier header of the same name.
					getter.setHeader(key, headers.get(key));
				}
			}
			// A non-2xx status does not throw here; it only shows up in the returned text.
			HttpResponse response = client.execute(getter);
			HttpEntity entity = response.getEntity();
			rc = response.getStatusLine().getStatusCode();
			errorreason = response.getStatusLine().getReasonPhrase();
			if (entity != null) {
				InputStream instream = entity.getContent();
				StringBuilder sb1 = new StringBuilder();
				String content = null;
				// With no charset given, InputStreamReader decodes the body with the platform
				// default charset.
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(instream));
				// Each line gets a trailing "\n", so "\r\n" endings become "\n" and a body without
				// a final newline gains one; for example "a\r\nb" becomes "a\nb\n".
				while ((content = reader.readLine()) != null) {
					sb1.append(content);
					sb1.append("\n");
				}
				logresponse = sb1.toString();
			}
			respCode = Integer.toString(rc);
			if ((rc < 200) && (rc > 299)) {
				headerlines = "";
				for (String headerKey : headers.keySet()) {
					headerlines = headerlines
							+ (headerlines.isEmpty() ? "" : ", ")
							+ headerKey
							+ "="
							+ headers.get(headerKey);
				}
			}
			// Without the status, an empty body gives an empty string.
			if (!withStatus)
				return logresponse;
			// For example, status 200 "OK" with body "hi" gives "200-OK\nhi\n".
			return respCode + "-" + errorreason + "\n" + logresponse;
		} catch (Exception e) {
			throw new IOException(e);
		}
	}

	/**
	 * Does a http post in syncronous mode.
	 * 
	 * @param urlStr
	 *            the url to post to
	 * @param event
	 *            the content of the request
	 * @param timeout
	 *            the timeout for request
	 * @param headers
	 *            optional headers
	 * @return http response code, reason and the response message
	 */
	public static String httpPost(String urlStr, String event, int timeout,
			Map<String, String> headers) throws Exception {
		// Defaults the body type to application/json in utf-8.
		return httpPost(urlStr, event, timeout, headers, "application/json",
				"utf-8");
	}

	public static String httpPost(String urlStr, String event, int timeout)
			throws Exception {
		// No extra headers are sent.
		return httpPost(urlStr, event, timeout, null, "application/json",
				"utf-8");
	}

	public static String httpPost(String urlStr, String event, int timeout,
			Map<String, String> headers, String mimetype, String charSet)
			throws Exception {
		String result;
		String logresponse = "";
		try (CloseableHttpClient client = HttpClients.createDefault()) {
		HttpPost poster = new HttpPost(urlStr);
		poster.setConfig(RequestConfig.custom().setSocketTimeout(timeout)
				.setConnectTimeout(timeout).build());
		// Headers from the map are applied afterwards with setHeader, so a "Content-Type" entry
		// there replaces this one.
		poster.setHeader("Content-Type", mimetype + "; charset=" + charSet);
		poster.setEntity(new StringEntity(event, ContentType.create(mimetype,
				charSet)));
		if (headers != null) {
			for (String key : headers.keySet()) {
				poster.setHeader(key, headers.get(key));
			}
		}
		// Unlike httpGet, exceptions from the request propagate unwrapped.
		HttpResponse response = client.execute(poster);
		HttpEntity entity = response.getEntity();

		int intRespCode = response.getStatusLine().getStatusCode();
		String respCode = intRespCode + "";
		String reason = response.getStatusLine().getReasonPhrase();
		if (entity != null) {
			InputStream instream = entity.getContent();
			StringBuilder sb = new StringBuilder();
			String content = null;
			BufferedReader reader = new BufferedReader(
					new InputStreamReader(instream));
			while ((content = reader.readLine()) != null) {
				sb.append(content + "\n");
			}
			logresponse = sb.toString();
		}
		result = respCode + "-" + reason + "\n" + logresponse;
		// A status above 299 throws an Exception carrying the full result, e.g. "404-Not Found\n"
		// plus the body; statuses below 200 are returned normally.
		if (intRespCode > 299) {
			throw new Exception(result);
		}
		return result;
		}
	}

	/**
	 * Do a synchronous http delete call. Note that http status 200 needs to be
	 * returned in the response; otherwise exception thrown.
	 * 
	 * @param urlStr
	 *            the url to do a delete request to
	 */
	public static void httpDelete(String urlStr) throws IOException {
		// Uses a fixed 10-second timeout for both connecting and reading.
		try (CloseableHttpClient client = HttpClients.createDefault()) {
			HttpDelete deleter = new HttpDelete(urlStr);
			deleter.setConfig(RequestConfig.custom().setSocketTimeout(10000)
					.setConnectTimeout(10000).build());
			HttpResponse response = client.execute(deleter);
			// Only exactly 200 is accepted, so 204 No Content also throws; the response body is
			// never read.
			if (response.getStatusLine().getStatusCode() != 200) {
				throw new IOException("Http delete failed, url=" + urlStr
						+ ", status:" + response.getStatusLine().getStatusCode());
			}
		}
	}
}
