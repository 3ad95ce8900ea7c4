package no.fenreza.findit.client.api;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Runs the REST stand-in, stubs/rest/RestStub.java, as a child JVM on a free port for the tests.
 */
final class RestStubProcess {

	private final Process process;
	final String baseUrl;

	RestStubProcess() throws IOException {
		// Surefire runs in the module's folder, beside which stubs/ lies.
		process = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "../stubs/rest/RestStub.java", "0")
				.redirectErrorStream(true).start();
		String line = new BufferedReader(new InputStreamReader(process.getInputStream())).readLine();
		String prefix = "RestStub listening on port ";
		if (line == null || !line.startsWith(prefix)) {
			process.destroy();
			throw new IOException("REST stand-in did not start: " + line);
		}
		baseUrl = "http://127.0.0.1:" + line.substring(prefix.length()) + "/";
	}

	void stop() {
		process.destroy();
	}
}
