package com.evromex.properties.scoop;

import com.evromex.properties.GvIRegistry;
import com.evromex.properties.GvProperties;
import com.evromex.properties.datastore.GvPropertiesTable;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

public class GvRegistryTest {

	@Test
	public void specificationsGiveCanonicalNames() throws Exception {
		GvIRegistry registry = GvProperties.getRegistry();
		String[][] forms = {
			{ "myhost/java.lang.StringBuilder/B1", "file://myhost:-1/java.lang.StringBuilder/B1" },
			{ "myhost:99/java.lang.StringBuilder", "file://myhost:99/java.lang.StringBuilder/dummyComponentName" },
			{ "java.lang.StringBuilder/B1", "file://thisVM:-1/java.lang.StringBuilder/B1" },
			{ "java.lang.StringBuilder", "file://thisVM:-1/java.lang.StringBuilder/dummyComponentName" },
			{ "file://myhost/java.lang.StringBuilder/B1?processId=12", "file://myhost:-1/java.lang.StringBuilder/B1?processId=12" },
			{ "myhost/java.lang.StringBuilder/B1?processId=12&force=true", "file://myhost:-1/java.lang.StringBuilder/B1?processId=12&force=true" },
		};
		// Each pair holds a specification and its expected canonical name, and the specification
		// doubles as the assertion message. A query string that is already present, including
		// force, is kept as given.
		for (String[] form: forms)
			assertEquals(form[1], registry.getComponentCanonicalName(form[0], false), form[0]);
		String name = registry.getComponentCanonicalName("myhost:99/java.lang.StringBuilder/B1?processId=12", true);
		assertEquals("B1", registry.getComponentAlias(name));
		// The host comes back without its port, so myhost:99 yields myhost.
		assertEquals("myhost", registry.getComponentHost(name));
		assertEquals("java.lang.StringBuilder", registry.getComponentClassnameFromCanonicalName(name));
		assertEquals("12", registry.getComponentProcessId(name));
		assertFalse(registry.getForceComponent(name));
		// The force flag is appended as &force=true after processId, and setting it to false
		// removes that suffix again.
		String forced = registry.setForceComponent(name, true);
		assertEquals(name + "&force=true", forced);
		assertTrue(registry.getForceComponent(forced));
		assertEquals("12", registry.getComponentProcessId(forced));
		assertEquals(name, registry.setForceComponent(forced, false));
		// Changing the alias keeps the host, port and processId, so B1 simply becomes B2.
		assertEquals("file://myhost:99/java.lang.StringBuilder/B2?processId=12", registry.setComponentAlias(name, "B2"));
	}

	@Test
	public void ownerInUnnamedPackagePublishesAndUnpublishes() throws Exception {
		GvIRegistry registry = GvProperties.getRegistry();
		GvPropertiesTable plain = new GvPropertiesTable();
		plain.setProperty(GvISCOOPComponentProperties.kPROPERTY_TARGET_CLASSNAME, "Plain");
		// Publishing returns the same table and writes its canonical name into that table's
		// canonical-name property.
		assertSame(plain, registry.publish(plain));
		String address = (String) plain.getProperty(GvISCOOPComponentProperties.kPROPERTY_CANONICAL_NAME);
		// With no package, Plain fills both the class segment and the alias segment.
		assertTrue(address.contains("/Plain/Plain?processId="), address);
		assertTrue(registry.getComponentsPublished().contains(address));
		assertNull(registry.unpublish(plain));
		assertFalse(registry.getComponentsPublished().contains(address));
	}
}
