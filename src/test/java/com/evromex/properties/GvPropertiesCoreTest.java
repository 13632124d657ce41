/*
 * Tests the static GvProperties facade. The tests cover making keys and registering their
 * attributes, system properties that override stored values, chains of renamed keys, and defaults
 * computed from the running machine. They also cover the -config argument and shell commands,
 * which run when a request property is set. The tests change global properties, and the
 * configuration test puts the original file back at its end. The machine and shell tests expect a
 * Linux host with echo, printf and sleep available.
 */
package com.evromex.properties;

import org.junit.jupiter.api.Test;

import java.io.File;
import java.lang.management.ManagementFactory;
import java.net.InetAddress;
import java.util.Arrays;

import static org.junit.jupiter.api.Assertions.*;

public class GvPropertiesCoreTest {

	static final String kNAMESPACE = GvPropertiesCoreTest.class.getName();

	@Test
	public void madeKeysAreRegisteredWithTheirAttributes() {
		String plain = GvProperties.makePropertyKey(kNAMESPACE, "plain");
		String hidden = GvProperties.makePropertyKey(kNAMESPACE, "hidden", true);
		String described = GvProperties.makePropertyKey(GvProperties.makePropertyAttributes(
				GvProperties.kATTRIB_NAMESPACE, kNAMESPACE,
				GvProperties.kATTRIB_PROPERTY_NAME, "described",
				GvProperties.kATTRIB_DESCRIPTION, "a described key"));
		// A made key is its namespace and property name joined by a dot.
		assertEquals(kNAMESPACE + ".plain", plain);
		assertFalse(GvProperties.isTransientProperty(plain));
		assertTrue(GvProperties.isTransientProperty(hidden));
		assertEquals("a described key", GvProperties.getPropertyAttribute(described, GvProperties.kATTRIB_DESCRIPTION));
		// With false as the second argument, the namespace listing is expected to include the
		// transient key as well.
		assertTrue(Arrays.asList(GvProperties.getPropertyNamespaceProperties(kNAMESPACE, false)).containsAll(Arrays.asList(plain, hidden, described)));

		// An attribute name with no value is rejected, and so is a namespace given as a number
		// instead of a string.
		assertThrows(IllegalArgumentException.class, () -> GvProperties.makePropertyAttributes(GvProperties.kATTRIB_NAMESPACE));
		assertThrows(IllegalArgumentException.class, () -> GvProperties.makePropertyKey(GvProperties.makePropertyAttributes(
				GvProperties.kATTRIB_NAMESPACE, 7, GvProperties.kATTRIB_PROPERTY_NAME, "n")));
	}

	@Test
	public void systemPropertyWinsAndUpdatedKeysChain() {
		String key = GvProperties.makePropertyKey(kNAMESPACE, "overridden");
		// A system property set after the key was made is expected to win over the table, and
		// removeProperty returns that value.
		System.setProperty(key, "from -D");
		assertEquals("from -D", GvProperties.getProperty(key));
		assertEquals("from -D", GvProperties.removeProperty(key));

		String newest = GvProperties.makePropertyKey(kNAMESPACE, "newest");
		// Two renames form a chain: oldest to older to newest. A lookup of the oldest key is
		// expected to follow the chain to its end.
		GvProperties.registerPropertyUpdatedKey(kNAMESPACE + ".oldest", kNAMESPACE + ".older");
		GvProperties.registerPropertyUpdatedKey(kNAMESPACE + ".older", newest);
		assertEquals(newest, GvProperties.getPropertyUpdatedKey(kNAMESPACE + ".oldest"));
		assertEquals(newest, GvProperties.getProperties().getRegisteredKey(kNAMESPACE + ".oldest"));
	}

	@Test
	public void computedDefaultsHaveThisMachinesValues() throws Exception {
		assertEquals(GvProperties.kPROPERTY_OPERATING_SYSTEM_LINUX, GvProperties.getPlatform());
		assertEquals(System.getProperty("os.arch"), GvProperties.getProperty(GvProperties.kPROPERTY_OPERATING_SYSTEM_ARCHITECTURE));
		assertEquals(System.getProperty("os.version"), GvProperties.getProperty(GvProperties.kPROPERTY_OPERATING_SYSTEM_VERSION));
		// Directory properties end with the file separator.
		assertEquals(System.getProperty("user.home") + File.separator, GvProperties.getHomeDirectory());
		assertEquals(new File(System.getProperty("user.dir")).getAbsolutePath() + File.separator, GvProperties.getProperty(GvProperties.kPROPERTY_WORKING_DIRECTORY));
		assertEquals(new File(System.getProperty("java.io.tmpdir")).getAbsolutePath() + File.separator, GvProperties.getPlatformTemporaryDirectory());
		assertTrue(new File(GvProperties.getConfigurationDirectory(), "config.xml").isFile());
		assertEquals(new File(GvProperties.getInstallDirectory(), "resources").getAbsolutePath() + File.separator, GvProperties.getResourcesDirectory());
		assertEquals(InetAddress.getLocalHost().getHostName(), GvProperties.getProperty(GvProperties.kPROPERTY_HOSTNAME));
		assertEquals(String.valueOf(ManagementFactory.getRuntimeMXBean().getPid()), GvProperties.getProcessId());
		// The MAC address may be null on a host without one; otherwise it is uppercase hex pairs
		// joined by hyphens.
		assertTrue(GvProperties.getMacAddress() == null || GvProperties.getMacAddress().matches("([0-9A-F]{2}-)+[0-9A-F]{2}"));
		// The VM version is stored as a Float, not as a string.
		assertEquals(Float.class, GvProperties.getProperty(GvProperties.kPROPERTY_VERSION_VM).getClass());
		assertTrue(GvProperties.getRelease().startsWith(GvProperties.getProperty(GvProperties.kPROPERTY_VERSION) + "."));
	}

	@Test
	public void configArgumentIsTakenOnlyForAnExistingFile() throws Exception {
		String before = (String) GvProperties.getProperty(GvProperties.kPROPERTY_CONFIGURATION_FILE);
		// A path that does not exist leaves the configuration file unchanged. The next call shows
		// that the option is matched regardless of case and that the stored path is made absolute.
		GvProperties.initialize(new String[] { "-config", "/no/such/config.xml" });
		assertEquals(before, GvProperties.getProperty(GvProperties.kPROPERTY_CONFIGURATION_FILE));
		File existing = File.createTempFile("config", ".xml");
		GvProperties.initialize(new String[] { "-CONFIG", existing.getPath() });
		assertEquals(existing.getAbsolutePath(), GvProperties.getProperty(GvProperties.kPROPERTY_CONFIGURATION_FILE));
		// Puts the original value back so later tests see the usual configuration file.
		GvProperties.setProperty(GvProperties.kPROPERTY_CONFIGURATION_FILE, before);
	}

	@Test
	public void shellCommandsRunThroughTheLauncher() {
		// A request is an array of command strings whose arguments are separated by ';'. The
		// command's output becomes the response.
		GvProperties.setProperty(GvProperties.kPROPERTY_SHELL_COMMAND_REQUEST, new String[] { "echo;hello" });
		assertEquals("hello", GvProperties.getProperty(GvProperties.kPROPERTY_SHELL_COMMAND_RESPONSE));
		// encodeShellCommandString turns a quoted command line into that form and keeps "a b" as
		// one argument, as the printf output shows.
		GvProperties.setProperty(GvProperties.kPROPERTY_SHELL_COMMAND_REQUEST, new String[] { GvProperties.encodeShellCommandString("printf \"%s|\" \"a b\" c") });
		assertEquals("a b|c|", GvProperties.getProperty(GvProperties.kPROPERTY_SHELL_COMMAND_RESPONSE));
		GvProperties.setProperty(GvProperties.kPROPERTY_SHELL_COMMAND_REQUEST, new String[] { "no-such-command-here" });
		// A command that can't be started leaves an Exception as the response instead of throwing
		// one.
		assertTrue(GvProperties.getProperty(GvProperties.kPROPERTY_SHELL_COMMAND_RESPONSE) instanceof Exception);

		// With synchronous mode off, the two-second sleep must return within 1.5 seconds.
		// Afterwards the flag is expected to read true again, so turning it off covers only the
		// next request.
		GvProperties.setProperty(GvProperties.kPROPERTY_SHELL_COMMAND_SYNCHRONOUS, false);
		long start = System.currentTimeMillis();
		GvProperties.setProperty(GvProperties.kPROPERTY_SHELL_COMMAND_REQUEST, new String[] { "sleep;2" });
		assertTrue(System.currentTimeMillis() - start < 1500);
		assertEquals(Boolean.TRUE, GvProperties.getProperty(GvProperties.kPROPERTY_SHELL_COMMAND_SYNCHRONOUS));
	}
}
