package com.evromex.properties.net.jmx;

import com.evromex.properties.GvProperties;
import com.evromex.properties.datastore.GvPropertiesTable;
import com.evromex.properties.scoop.GvSCOOPComponentFactory;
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
		File pidFile = dir.resolve("naming.pid").toFile();
		String command = "sh;-c;exec '" + System.getProperty("java.home") + "/bin/java' -cp '" + System.getProperty("java.class.path") + "' "
				+ GvLoopbackNamingServer.class.getName() + " '" + pidFile + "' > '" + dir.resolve("naming.log") + "' 2>&1 &";
		File archive = new File(GvProperties.getConfigurationDirectory(), "GvJMXAgent.xml");
		GvProperties.getPersistenceService().save(new GvPropertiesTable(new Object[][] {
			{ GvIJMXAgentProperties.kPROPERTY_START_INITIAL_NAMING_SERVER, Boolean.TRUE },
			{ GvIJMXAgentProperties.kPROPERTY_NAMING_SERVER_STARTUP_COMMAND, new String[] { command } } }), archive.getPath());
		try {
			GvProperties.setProperty(GvProperties.kPROPERTY_MANAGEMENT_SERVICE_CLASSNAME, GvJMXAgent.class.getName());
			GvJMXAgent agent = (GvJMXAgent) GvProperties.getManagementService();
			Object address = agent.publish(new GvSCOOPComponentFactory());
			assertTrue(address instanceof String, String.valueOf(address));
			assertTrue(pidFile.exists());
			assertTrue(agent.getInitialContext().list(GvJMXAgent.kORGANIZATIONAL_UNIT_COMPONENTS).hasMore());
		}
		finally {
			archive.delete();
			if (pidFile.exists())
				ProcessHandle.of(Long.parseLong(Files.readString(pidFile.toPath()))).ifPresent(ProcessHandle::destroy);
		}
	}
}
