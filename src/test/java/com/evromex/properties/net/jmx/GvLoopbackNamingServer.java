package com.evromex.properties.net.jmx;

import com.unboundid.ldap.sdk.LDAPConnection;
import com.unboundid.ldap.sdk.SearchScope;

import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

/**
 * The tests' naming server: Apache Directory Server, started as the README starts it, on
 * 127.0.0.1 port 10389.
 */
public class GvLoopbackNamingServer {

	static final String kPASSWORD = "secret";
	static final String kSCRIPT = "src/main/ldap/start-naming-server.sh";
	/**
	 * Components are bound one level under this entry.
	 */
	static final String kCOMPONENTS = "ou=components,o=" + GvIJMXAgentProperties.kPROPERTY_JNDI_PROVIDER_CONTEXT_NAME_DEFAULT;

	/**
	 * Starts the server with its instance in the directory, and waits until ou=components answers.
	 */
	public static Process start(Path instance) throws Exception {
		// Server output goes to a log file beside the instance directory.
		Process server = new ProcessBuilder("bash", kSCRIPT, instance.toString()).redirectErrorStream(true)
				.redirectOutput(Path.of(instance + ".log").toFile()).start();
		// Waits up to 120 × 500 ms = 60 s, but returns even if the server never answers; callers
		// check componentsBound themselves.
		for (int i = 0; i < 120 && componentsBound() < 0; i++)
			Thread.sleep(500);
		return server;
	}

	/**
	 * The number of entries under ou=components, or -1 while the server doesn't answer.
	 */
	public static int componentsBound() {
		try (LDAPConnection connection = new LDAPConnection("127.0.0.1", 10389, GvIJMXAgentProperties.kPROPERTY_JNDI_SECURITY_PRINCIPAL_DEFAULT, kPASSWORD)) {
			// Scope ONE counts only direct children, not ou=components itself.
			return connection.search(kCOMPONENTS, SearchScope.ONE, "(objectClass=*)").getEntryCount();
		}
		catch (Exception e) {
			return -1;
		}
	}

	/**
	 * Ends the script and the server that it started, and waits until they have ended.
	 */
	public static void stop(ProcessHandle script) {
		// Descendants are collected before anything is destroyed, while they still hang under the
		// script.
		List<ProcessHandle> processes = script.descendants().collect(Collectors.toList());
		processes.add(script);
		for (ProcessHandle process : processes) {
			process.destroy();
			// Each process gets up to 30 s to end; after that join throws.
			process.onExit().orTimeout(30, TimeUnit.SECONDS).join();
		}
	}
}
