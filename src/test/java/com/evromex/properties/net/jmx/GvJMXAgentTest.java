/*
 * Runs two JVMs end to end. It starts the loopback LDAP naming server, then launches JVM A, which
 * runs GvAbstractSCOOPComponent's main with GvSCOOPComponentFactory and remote JMX enabled. In
 * this JVM, GvJMXAgent lists the published factory and acquires it as a proxied
 * GvIPropertiesOwner. The test then sets properties and receives change events across the JMX
 * link, and has A create and drive a StringBuilder component. Finally it checks that a dead
 * process's entry is pruned and that an error follows once the naming server is gone. Credentials
 * reach both JVMs through system properties. The finally block ends JVM A and the naming server
 * even when an assertion fails.
 */
package com.evromex.properties.net.jmx;

import com.evromex.properties.GvProperties;
import com.evromex.properties.datastore.GvIPropertiesOwner;
import com.evromex.properties.scoop.GvISCOOPComponentProperties;
import com.evromex.properties.scoop.GvSCOOPComponentFactory;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.PosixFilePermissions;
import java.time.Duration;
import java.util.List;
import java.util.Vector;

import static org.junit.jupiter.api.Assertions.*;

public class GvJMXAgentTest {

	/**
	 * Written into JVM A's password file and given to this JVM's JMX login, so both sides agree.
	 */
	static final String kJMX_PASSWORD = "jmx-secret";

	/**
	 * JVM A, started as the README starts it, publishes the component factory over JMX, to clients
	 * that log in with the password file's role.
	 */
	static Process startComponentJVM(Path dir) throws Exception {
		// One line grants the controlRole role this password.
		Path passwords = Files.writeString(dir.resolve("jmx.password"), "controlRole " + kJMX_PASSWORD + "\n");
		// The JDK's remote JMX agent refuses a password file that others can read, so access is
		// limited to the owner.
		Files.setPosixFilePermissions(passwords, PosixFilePermissions.fromString("rw-------"));
		// JVM A reuses this JVM's java executable and classpath. The --add-exports options open
		// the two JDK-internal packages to classpath code, and trustSerialData lets the JNDI LDAP
		// provider deserialize objects stored in the directory. Output goes to target/jvm-a.log.
		return new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
				"--add-exports", "jdk.internal.jvmstat/sun.jvmstat.monitor=ALL-UNNAMED",
				"--add-exports", "jdk.management.agent/jdk.internal.agent=ALL-UNNAMED",
				"-Dcom.sun.management.jmxremote", "-Dcom.sun.management.jmxremote.port=2099",
				"-Dcom.sun.management.jmxremote.password.file=" + passwords, "-Dcom.sun.management.jmxremote.ssl=false",
				"-Dcom.sun.management.jmxremote.host=127.0.0.1", "-Djava.rmi.server.hostname=127.0.0.1",
				"-Dcom.sun.jndi.ldap.object.trustSerialData=true",
				"-D" + GvIJMXAgentProperties.kPROPERTY_JNDI_SECURITY_CREDENTIALS + "=" + GvLoopbackNamingServer.kPASSWORD,
				"-cp", System.getProperty("java.class.path"),
				"com.evromex.properties.scoop.GvAbstractSCOOPComponent", GvSCOOPComponentFactory.class.getName())
			.redirectErrorStream(true).redirectOutput(new File("target/jvm-a.log")).start();
	}

	/**
	 * Because the naming server and JVM A are separate processes, every cross-process step is
	 * polled with a bounded loop rather than checked once.
	 */
	@Test
	public void anotherJvmListsAcquiresUsesAndPrunesAComponent(@TempDir Path dir) throws Exception {
		// This JVM uses the same naming-server credentials as JVM A, plus the JMX role and
		// password from the file written for A.
		System.setProperty(GvIJMXAgentProperties.kPROPERTY_JNDI_SECURITY_CREDENTIALS, GvLoopbackNamingServer.kPASSWORD);
		System.setProperty(GvIJMXAgentProperties.kPROPERTY_JMX_SECURITY_PRINCIPAL, "controlRole");
		System.setProperty(GvIJMXAgentProperties.kPROPERTY_JMX_SECURITY_CREDENTIALS, kJMX_PASSWORD);
		Process ldap = GvLoopbackNamingServer.start(dir.resolve("naming"));
		Process a = startComponentJVM(dir);
		try {
			// Waits up to 60 times 500 ms, thirty seconds in all, for JVM A to bind its factory.
			for (int i = 0; i < 60 && GvLoopbackNamingServer.componentsBound() < 1; i++)
				Thread.sleep(500);
			assertEquals(1, GvLoopbackNamingServer.componentsBound());

			GvProperties.setProperty(GvProperties.kPROPERTY_MANAGEMENT_SERVICE_CLASSNAME, GvJMXAgent.class.getName());
			GvJMXAgent agent = (GvJMXAgent) GvProperties.getManagementService();
			List<String> published = agent.getComponentsPublished();
			assertEquals(1, published.size());
			String address = published.get(0);
			// An address ends with "/", the class name, "/", the simple name and "?processId="
			// with the publishing process's pid.
			assertTrue(address.endsWith("/" + GvSCOOPComponentFactory.class.getName() + "/GvSCOOPComponentFactory?processId=" + a.pid()), address);
			assertTrue(agent.getManagedVirtualMachines().stream().anyMatch(vm -> vm.vmid() == a.pid()));

			// acquire returns a dynamic proxy whose invocation handler is
			// GvJMXPropertiesOwnerProxy.
			GvIPropertiesOwner factory = (GvIPropertiesOwner) agent.acquire(address);
			assertTrue(Proxy.getInvocationHandler(factory) instanceof GvJMXPropertiesOwnerProxy);
			assertEquals(Long.toString(a.pid()), factory.getProperty(GvISCOOPComponentProperties.kPROPERTY_PROCESS_ID));
			List<PropertyChangeEvent> events = new Vector<PropertyChangeEvent>();
			PropertyChangeListener heard = events::add;
			factory.addPropertyChangeListener(heard);
			// The set returns at once, but the change event arrives asynchronously, so the test
			// polls up to 20 times 250 ms.
			factory.setPropertyExternal(GvProperties.kPROPERTY_DESCRIPTION, "set by B");
			assertEquals("set by B", factory.getProperty(GvProperties.kPROPERTY_DESCRIPTION));
			for (int i = 0; i < 20 && events.stream().noneMatch(e -> "set by B".equals(e.getNewValue())); i++)
				Thread.sleep(250);
			assertTrue(events.stream().anyMatch(e -> "set by B".equals(e.getNewValue())));

			// With force=true, a plain class name is acquired as a GvIPropertiesOwner, and a
			// second entry is bound in the naming server. The agent's list may lag, so it is
			// polled until two addresses appear.
			assertTrue(agent.acquire("127.0.0.1/java.lang.StringBuilder?force=true") instanceof GvIPropertiesOwner);
			assertEquals(2, GvLoopbackNamingServer.componentsBound());
			for (int i = 0; i < 20 && agent.getComponentsPublished().size() < 2; i++)
				Thread.sleep(250);
			String builderAddress = agent.getComponentsPublished().stream().filter(name -> name.contains("/java.lang.StringBuilder/")).findFirst().orElseThrow();
			GvIPropertiesOwner builder = (GvIPropertiesOwner) agent.acquire(builderAddress);
			assertEquals("java.lang.StringBuilder", builder.getProperty(GvISCOOPComponentProperties.kPROPERTY_TARGET_CLASSNAME));
			// The invoke value is an array of method name, parameter type names and arguments. The
			// first call appends the factory's publication name. The second call's result, the
			// StringBuilder's text, comes back as setPropertyExternal's return value and begins
			// with the factory class name and "@".
			builder.setPropertyExternal(GvISCOOPComponentProperties.kPROPERTY_INVOKE,
					new Object[] { "append", new String[] { "java.lang.Object" }, new Object[] { GvJMXAgent.getPublicationName(address) } });
			Object text = builder.setPropertyExternal(GvISCOOPComponentProperties.kPROPERTY_INVOKE, new Object[] { "toString", new String[0], new Object[0] });
			assertTrue(String.valueOf(text).startsWith(GvSCOOPComponentFactory.class.getName() + "@"), String.valueOf(text));

			// a property's listener, once removed, leaves no subscription on the server: the
			// description set after it doesn't reach this side before the state change does
			GvJMXPropertiesOwnerProxy handler = (GvJMXPropertiesOwnerProxy) Proxy.getInvocationHandler(factory);
			// The handler's invoke takes a method name, the arguments and their type signature,
			// here "int".
			factory.removePropertyChangeListener(heard);
			factory.addPropertyChangeListener(GvProperties.kPROPERTY_DESCRIPTION, heard);
			factory.removePropertyChangeListener(GvProperties.kPROPERTY_DESCRIPTION, heard);
			List<PropertyChangeEvent> states = new Vector<PropertyChangeEvent>();
			factory.addPropertyChangeListener(GvProperties.kPROPERTY_STATE, states::add);
			factory.setPropertyExternal(GvProperties.kPROPERTY_DESCRIPTION, "unheard");
			handler.invoke("setState", new Object[] { GvProperties.kPROPERTY_STATE_STOPPED }, new String[] { "int" });
			assertEquals(GvProperties.kPROPERTY_STATE_STOPPED, factory.getProperty(GvProperties.kPROPERTY_STATE));
			for (int i = 0; i < 20 && states.isEmpty(); i++)
				Thread.sleep(250);
			assertFalse(states.isEmpty());
			assertEquals("set by B", handler.getTargetOwner().getProperty(GvProperties.kPROPERTY_DESCRIPTION));

			// Once JVM A has exited, its factory address no longer validates, and its entry is
			// removed, leaving one bound entry.
			a.destroy();
			a.waitFor();
			assertNull(agent.queryValidComponentAddress(address));
			assertEquals(1, GvLoopbackNamingServer.componentsBound());
			// the entry of a process on another host is not judged by this host's processes
			assertTrue(agent.getProcessIdIsValid(address.replace(GvProperties.getRegistry().getComponentHost(address), "other.example")));
			// without the naming server, the orphaned entry can't be unbound: an error, not a prune
			GvLoopbackNamingServer.stop(ldap.toHandle());
			// The timeout ends the test after sixty seconds if the query blocks instead of
			// throwing.
			assertTimeoutPreemptively(Duration.ofSeconds(60), () -> assertThrows(Exception.class, () -> agent.queryValidComponentAddress(builderAddress)));
		}
		finally {
			a.destroy();
			GvLoopbackNamingServer.stop(ldap.toHandle());
		}
	}
}
