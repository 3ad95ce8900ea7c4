/*
 * Sends JSON HTTP requests to etcd by appending a relative key path to a root URI. PUT, GET and
 * DELETE all go through one private helper. That helper checks the method, reads the body of 200
 * or 201 replies and disconnects on every path. GET and DELETE swallow failures and return null or
 * false, while PUT passes exceptions to its caller.
 */
package no.fenreza.cloud.registry.etcd;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Simple class for doing HTTP calls to etcd.
 *
 */
public class ETCDClient {
	protected  static Logger LOG = LoggerFactory.getLogger(ETCDClient.class);
	URI root;

	/**
	 * Double quotes are stripped before parsing, so a quoted root becomes a plain URI. URI.create
	 * throws IllegalArgumentException on malformed input.
	 */
	public ETCDClient(String root) {
		if (root.contains("\"")) {
			LOG.info("Creating ETCD client with root (contained quotation marks): {}", root);
			this.root = URI.create(root.replace("\"", ""));
		}
		else {
			LOG.info("Creating ETCD client with root: {}", root);
			this.root = URI.create(root);
		}
	}


	public void setRoot(String path)
	{
		if (path.contains("\"")) {
			LOG.info("Creating ETCD client with root (contained quotation marks): {}", path);
			root = URI.create(path.replace("\"", ""));
		}else
		{
			LOG.info("Creating ETCD client with root: {}", path);
			root = URI.create(path);
		}


	}

	/**
	 * Http call to etcdPath relative to root with data as JSON request data. Returns response data if any.
	 */
	private String http(String data, String etcdPath, String method) throws Exception {


		LOG.trace("etcd http {} {} {}", method, etcdPath, data);

		if (!method.equals("POST") && !method.equals("PUT") && !method.equals("GET") && !method.equals("DELETE"))
			throw new IOException("Illegal method <" + method + ">");

		URL path = new URL(root + etcdPath);

		HttpURLConnection con = (HttpURLConnection) path.openConnection();
		try {
		con.setDoOutput(true);
		con.setDoInput(true);
		con.setRequestProperty("Content-Type", "application/json");
		con.setRequestProperty("Accept", "application/json");
		con.setRequestMethod(method);
		// Every public method here passes null, so values travel in the query string and no
		// request body is written.
		if (data != null) {
			OutputStreamWriter wr = new OutputStreamWriter(con.getOutputStream());
			wr.write(data);
			wr.flush();
			wr.close();
		}

		StringBuilder sb = new StringBuilder();
		int HttpResult = con.getResponseCode();
		if (HttpResult == HttpURLConnection.HTTP_OK) {
			BufferedReader br = new BufferedReader(
					new InputStreamReader(con.getInputStream(), "utf-8"));
			String line = null;
			while ((line = br.readLine()) != null) {
				sb.append(line + "\n");
			}

			br.close();
			LOG.trace("etcd response: {}", sb);
		}
		else if (HttpResult == HttpURLConnection.HTTP_CREATED) {
			BufferedReader br = new BufferedReader(
					new InputStreamReader(con.getInputStream(), "utf-8"));
			String line = null;
			while ((line = br.readLine()) != null) {
				sb.append(line + "\n");
			}

			br.close();
			LOG.trace("etcd response: {}", sb);


		}
		else {
			// A 404 on DELETE counts as success and returns an empty string, so deleting a key
			// that is already gone is not an error.
			if (method.equals("DELETE") && HttpResult == HttpURLConnection.HTTP_NOT_FOUND ) {
				LOG.trace("etcd response message: {}", con.getResponseMessage());

			}
			else {
				LOG.trace("etcd response message: {}", con.getResponseMessage());
				throw new Exception("HTTP " + method + " " + path + " request failed: " + HttpResult);
			}
		}

		return sb.toString();
		} finally {
			con.disconnect();
		}
	}

	public void PUT(String data, String etcdPath)
			throws Exception {
		PUT(data, etcdPath, null);
	}

	public void PUT(String data, String etcdPath, Integer ttl)
			throws Exception {
		// The value is URL-encoded into the query: data "a b", path services/x and ttl 30 give
		// services/x?value=a+b&ttl=30.
		String path = etcdPath;
		if (data != null)
			path += "?value=" + URLEncoder.encode(data, "UTF-8");
		if (ttl != null)
			path += (path.contains("?") ? "&" : "?") + "ttl=" + ttl;
		http(null, path, "PUT");
	}

	public String GET(String etcdPath) {
		try {
			// Returns null on any status other than 200 or 201 and on any I/O error, so callers
			// cannot tell a missing key from a failed call.
			return http(null, etcdPath, "GET");
		}
		catch (Exception e) {
			LOG.warn("GET failed: " + e.getMessage());
		}
		return null;
	}

	public boolean DELETE(String etcdPath) {
		boolean success = true;
		try {
			// recursive=true lets this remove directories with their contents. The result is false
			// only when http throws.
			http(null, etcdPath + "?recursive=true", "DELETE");
		}
		catch (Exception e) {
			success = false;
			LOG.warn("DELETE failed: " + e.getMessage());
		}
		return success;
	}
}
