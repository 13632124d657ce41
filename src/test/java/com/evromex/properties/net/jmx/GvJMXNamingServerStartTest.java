/*
 * Checks that GvJMXAgent, when configured through an archived GvJMXAgent.xml to start its initial
 * naming server, runs the configured command and recreates the missing components context before
 * publishing. The server is first started directly, stripped of ou=components and stopped. Then
 * the configuration is saved, the agent selected and a factory published; the address must be a
 * String, and one entry must be bound. The finally block deletes the archive and stops the server
 * through the pid that the command wrote.
 */
package com.evromex.properties.net.jmx;

import com.evromex.properties.GvProperties;
import com.evromex.properties.datastore.GvPropertiesTable;
import com.evromex.properties.scoop.GvSCOOPComponentFactory;
import com.unboundid.ldap.sdk.LDAPConnection;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.*;

public class GvJMXNamingServerStartTest {

	@Test
	public void publishStartsTheNamingServerFromTheConfiguredCommand(@TempDir Path dir) throws Exception {
		System.setProperty(GvIJMXAgentProperties.kPROPERTY_JNDI_SECURITY_CREDENTIALS, GvLoopbackNamingServer.kPASSWORD);
		Path instance = dir.resolve("naming");
		Process first = GvLoopbackNamingServer.start(instance);
		// the server comes back without the components context, which the agent then makes
		try (LDAPConnection connection = new LDAPConnection("127.0.0.1", 10389, GvIJMXAgentProperties.kPROPERTY_JNDI_SECURITY_PRINCIPAL_DEFAULT, GvLoopbackNamingServer.kPASSWORD)) {
			connection.delete(GvLoopbackNamingServer.kCOMPONENTS);
		}
		GvLoopbackNamingServer.stop(first.toHandle());
		File pidFile = dir.resolve("naming.pid").toFile();
		// The command is sh, -c and a shell line, joined by semicolons. The shell line backgrounds
		// the start script with its log and writes the script's pid to naming.pid for the cleanup
		// below.
		String command = "sh;-c;bash '" + GvLoopbackNamingServer.kSCRIPT + "' '" + instance + "' > '" + instance + ".log' 2>&1 & echo $! > '" + pidFile + "'";
		File archive = new File(GvProperties.getConfigurationDirectory(), "GvJMXAgent.xml");
		// The configuration is saved where the agent looks for GvJMXAgent.xml, before the agent is
		// created by getManagementService.
		GvProperties.getPersistenceService().save(new GvPropertiesTable(new Object[][] {
			{ GvIJMXAgentProperties.kPROPERTY_START_INITIAL_NAMING_SERVER, Boolean.TRUE },
			{ GvIJMXAgentProperties.kPROPERTY_NAMING_SERVER_STARTUP_COMMAND, new String[] { command } } }), archive.getPath());
		try {
			GvProperties.setProperty(GvProperties.kPROPERTY_MANAGEMENT_SERVICE_CLASSNAME, GvJMXAgent.class.getName());
			GvJMXAgent agent = (GvJMXAgent) GvProperties.getManagementService();
			Object address = agent.publish(new GvSCOOPComponentFactory());
			assertTrue(address instanceof String, String.valueOf(address));
			assertEquals(1, GvLoopbackNamingServer.componentsBound());
		}
		finally {
			archive.delete();
			// The pid file exists only if the agent ran the command; the recorded process and its
			// children are then stopped.
			if (pidFile.exists())
				ProcessHandle.of(Long.parseLong(Files.readString(pidFile.toPath()).trim())).ifPresent(GvLoopbackNamingServer::stop);
		}
	}
}
