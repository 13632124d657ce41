package com.evromex.properties;

import com.evromex.properties.datastore.GvPropertiesTable;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

public class GvPropertiesTest {

	@Test
	public void bootsAndStoresValueUnderMadeKey() {
		String key = GvProperties.makePropertyKey(GvPropertiesTest.class.getName(), "colour");
		GvProperties.setProperty(key, "blue");
		assertEquals("blue", GvProperties.getProperty(key));
		assertTrue(GvProperties.getPropertyIsRegistered(key));
	}

	@Test
	public void tableFromRowsRefusesUnregisteredStandardKey() {
		String registered = GvProperties.kPROPERTY_NAME;
		String unregistered = GvPropertiesTest.class.getName() + ".neverMade";
		GvPropertiesTable table = new GvPropertiesTable(new Object[][] { { registered, "n" }, { unregistered, "raw" } });
		assertEquals("n", table.getProperty(registered));
		assertEquals("raw", table.get(unregistered));
		table.setProperty(unregistered, "later");
		assertEquals("raw", table.get(unregistered));
	}
}
