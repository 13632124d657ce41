package com.evromex.properties.net.jmx;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;

import java.net.InetAddress;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * The tests' naming server: UnboundID's in-memory directory server as the README starts it (no
 * schema, the shipped LDIF, admin bind), listening on loopback only.
 */
public class GvLoopbackNamingServer {

	static final String kPASSWORD = "secret";

	public static InMemoryDirectoryServer start() throws Exception {
		InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig("o=" + GvIJMXAgentProperties.kPROPERTY_JNDI_PROVIDER_CONTEXT_NAME_DEFAULT);
		config.setSchema(null);
		config.addAdditionalBindCredentials(GvIJMXAgentProperties.kPROPERTY_JNDI_SECURITY_PRINCIPAL_DEFAULT, kPASSWORD);
		config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap", InetAddress.getLoopbackAddress(), 10389, null));
		InMemoryDirectoryServer server = new InMemoryDirectoryServer(config);
		server.importFromLDIF(true, "002_net/src/main/ldap/registry.ldif");
		server.startListening();
		return server;
	}

	/**
	 * Runs the server until ended, after writing this process's id to the file named by the first
	 * argument.
	 */
	public static void main(String[] args) throws Exception {
		start();
		Files.writeString(Path.of(args[0]), Long.toString(ProcessHandle.current().pid()));
		Thread.sleep(Long.MAX_VALUE);
	}
}
