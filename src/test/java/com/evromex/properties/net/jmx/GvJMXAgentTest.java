package com.evromex.properties.net.jmx;

import com.evromex.properties.GvProperties;
import com.evromex.properties.datastore.GvIPropertiesOwner;
import com.evromex.properties.scoop.GvISCOOPComponentProperties;
import com.evromex.properties.scoop.GvSCOOPComponentFactory;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.beans.PropertyChangeEvent;
import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Path;
import java.util.List;
import java.util.Vector;

import static org.junit.jupiter.api.Assertions.*;

public class GvJMXAgentTest {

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
	public void anotherJvmListsAcquiresUsesAndPrunesAComponent(@TempDir Path dir) throws Exception {
		System.setProperty(GvIJMXAgentProperties.kPROPERTY_JNDI_SECURITY_CREDENTIALS, GvLoopbackNamingServer.kPASSWORD);
		Process ldap = GvLoopbackNamingServer.start(dir.resolve("naming"));
		Process a = startComponentJVM();
		try {
			for (int i = 0; i < 60 && GvLoopbackNamingServer.componentsBound() < 1; i++)
				Thread.sleep(500);
			assertEquals(1, GvLoopbackNamingServer.componentsBound());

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

			assertTrue(agent.acquire("127.0.0.1/java.lang.StringBuilder?force=true") instanceof GvIPropertiesOwner);
			assertEquals(2, GvLoopbackNamingServer.componentsBound());
			for (int i = 0; i < 20 && agent.getComponentsPublished().size() < 2; i++)
				Thread.sleep(250);
			String builderAddress = agent.getComponentsPublished().stream().filter(name -> name.contains("/java.lang.StringBuilder/")).findFirst().orElseThrow();
			GvIPropertiesOwner builder = (GvIPropertiesOwner) agent.acquire(builderAddress);
			assertEquals("java.lang.StringBuilder", builder.getProperty(GvISCOOPComponentProperties.kPROPERTY_TARGET_CLASSNAME));
			builder.setPropertyExternal(GvISCOOPComponentProperties.kPROPERTY_INVOKE,
					new Object[] { "append", new String[] { "java.lang.Object" }, new Object[] { GvJMXAgent.getPublicationName(address) } });
			Object text = builder.setPropertyExternal(GvISCOOPComponentProperties.kPROPERTY_INVOKE, new Object[] { "toString", new String[0], new Object[0] });
			assertTrue(String.valueOf(text).startsWith(GvSCOOPComponentFactory.class.getName() + "@"), String.valueOf(text));

			((GvJMXPropertiesOwnerProxy) Proxy.getInvocationHandler(factory)).invoke("setState", new Object[] { GvProperties.kPROPERTY_STATE_STOPPED }, new String[] { "int" });
			assertEquals(GvProperties.kPROPERTY_STATE_STOPPED, factory.getProperty(GvProperties.kPROPERTY_STATE));

			a.destroy();
			a.waitFor();
			assertNull(agent.queryValidComponentAddress(address));
			assertNull(agent.queryValidComponentAddress(builderAddress));
			assertEquals(0, GvLoopbackNamingServer.componentsBound());
		}
		finally {
			a.destroy();
			GvLoopbackNamingServer.stop(ldap.toHandle());
		}
	}
}
