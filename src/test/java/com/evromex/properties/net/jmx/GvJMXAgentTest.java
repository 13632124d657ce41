package com.evromex.properties.net.jmx;

import com.evromex.properties.GvProperties;
import com.evromex.properties.datastore.GvIPropertiesOwner;
import com.evromex.properties.scoop.GvISCOOPComponentProperties;
import com.evromex.properties.scoop.GvSCOOPComponentFactory;
import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import org.junit.jupiter.api.Test;

import java.beans.PropertyChangeEvent;
import java.io.File;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.Vector;

import static org.junit.jupiter.api.Assertions.*;

public class GvJMXAgentTest {

	static final String kCOMPONENTS = "ou=components,o=" + GvIJMXAgentProperties.kPROPERTY_JNDI_PROVIDER_CONTEXT_NAME_DEFAULT;

	/**
	 * JVM A, started as the README starts it, publishes the component factory over JMX.
	 */
	static Process startComponentJVM() throws Exception {
		return new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
				"--add-exports", "jdk.internal.jvmstat/sun.jvmstat.monitor=ALL-UNNAMED",
				"--add-exports", "jdk.management.agent/jdk.internal.agent=ALL-UNNAMED",
				"-Dcom.sun.management.jmxremote", "-Dcom.sun.management.jmxremote.port=2099",
				"-Dcom.sun.management.jmxremote.authenticate=false", "-Dcom.sun.management.jmxremote.ssl=false",
				"-Dcom.sun.management.jmxremote.host=127.0.0.1", "-Djava.rmi.server.hostname=127.0.0.1",
				"-Dcom.sun.jndi.ldap.object.trustSerialData=true",
				"-D" + GvIJMXAgentProperties.kPROPERTY_JNDI_SECURITY_CREDENTIALS + "=" + GvLoopbackNamingServer.kPASSWORD,
				"-cp", System.getProperty("java.class.path"),
				"com.evromex.properties.scoop.GvAbstractSCOOPComponent", GvSCOOPComponentFactory.class.getName())
			.redirectErrorStream(true).redirectOutput(new File("target/jvm-a.log")).start();
	}

	@Test
	public void anotherJvmListsAcquiresUsesAndPrunesAComponent() throws Exception {
		System.setProperty(GvIJMXAgentProperties.kPROPERTY_JNDI_SECURITY_CREDENTIALS, GvLoopbackNamingServer.kPASSWORD);
		InMemoryDirectoryServer ldap = GvLoopbackNamingServer.start();
		Process a = startComponentJVM();
		try {
			for (int i = 0; i < 60 && ldap.countEntriesBelow(kCOMPONENTS) < 2; i++)
				Thread.sleep(500);
			assertEquals(2, ldap.countEntriesBelow(kCOMPONENTS));

			GvProperties.setProperty(GvProperties.kPROPERTY_MANAGEMENT_SERVICE_CLASSNAME, GvJMXAgent.class.getName());
			GvJMXAgent agent = (GvJMXAgent) GvProperties.getManagementService();
			List<String> published = agent.getComponentsPublished();
			assertEquals(1, published.size());
			String address = published.get(0);
			assertTrue(address.endsWith("/" + GvSCOOPComponentFactory.class.getName() + "/GvSCOOPComponentFactory?processId=" + a.pid()), address);
			assertTrue(agent.getManagedVirtualMachines().stream().anyMatch(vm -> vm.vmid() == a.pid()));

			GvIPropertiesOwner factory = (GvIPropertiesOwner) agent.acquire(address);
			assertTrue(Proxy.getInvocationHandler(factory) instanceof GvJMXPropertiesOwnerProxy);
			assertEquals(Long.toString(a.pid()), factory.getProperty(GvISCOOPComponentProperties.kPROPERTY_PROCESS_ID));
			List<PropertyChangeEvent> events = new Vector<PropertyChangeEvent>();
			factory.addPropertyChangeListener(events::add);
			factory.setPropertyExternal(GvProperties.kPROPERTY_DESCRIPTION, "set by B");
			assertEquals("set by B", factory.getProperty(GvProperties.kPROPERTY_DESCRIPTION));
			for (int i = 0; i < 20 && events.stream().noneMatch(e -> "set by B".equals(e.getNewValue())); i++)
				Thread.sleep(250);
			assertTrue(events.stream().anyMatch(e -> "set by B".equals(e.getNewValue())));
			assertNull(factory.query(new String[] { GvProperties.kPROPERTY_NAME }, GvProperties.kPROPERTY_NAME, true, 5));

			Object builder = agent.acquire("127.0.0.1/java.lang.StringBuilder?force=true");
			assertTrue(builder instanceof GvIPropertiesOwner, String.valueOf(builder));
			assertEquals("java.lang.StringBuilder", ((GvIPropertiesOwner) builder).getProperty(GvISCOOPComponentProperties.kPROPERTY_TARGET_CLASSNAME));
			assertEquals(3, ldap.countEntriesBelow(kCOMPONENTS));
			GvIPropertiesOwner builderOwner = (GvIPropertiesOwner) builder;
			builderOwner.setPropertyExternal(GvISCOOPComponentProperties.kPROPERTY_INVOKE,
					new Object[] { "append", new String[] { "java.lang.Object" }, new Object[] { GvJMXAgent.getPublicationName(address) } });
			Object text = builderOwner.setPropertyExternal(GvISCOOPComponentProperties.kPROPERTY_INVOKE, new Object[] { "toString", new String[0], new Object[0] });
			assertTrue(String.valueOf(text).startsWith(GvSCOOPComponentFactory.class.getName() + "@"), String.valueOf(text));

			a.destroy();
			a.waitFor();
			assertNull(agent.queryValidComponentAddress(address));
			assertEquals(2, ldap.countEntriesBelow(kCOMPONENTS));
		}
		finally {
			a.destroy();
			ldap.shutDown(true);
		}
	}
}
