/*
 * Tests the static GvRegistry facade over its emulated registry: making, listing and deleting
 * keys, and writing, typing, counting and deleting string, dword and binary values. It then tests
 * GvRegistryManager, which exposes a registry value as a property named by the key path, "/" and
 * the value name. The manager binds Swing controls to those values so that a commit button writes
 * them back, saves the registry to RegistryArchive.xml and restores it. @BeforeAll points the
 * resources directory at a JUnit temporary directory, so the archive is written there.
 */
package com.evromex.properties.datastore.registry;

import com.evromex.properties.GvProperties;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.nio.file.Path;

import java.util.List;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JSlider;

import static org.junit.jupiter.api.Assertions.*;

public class GvRegistryTest {

	/**
	 * A key made from a root constant and a path whose levels are separated by '/'.
	 */
	static final GvRegistryKey kSETTINGS = new GvRegistryKey(GvRegistryKey.HKEY_LOCAL_MACHINE, "Software/Example/Settings");

	@TempDir
	static Path resources;

	@BeforeAll
	static void archiveUnderTemporaryResources() {
		// The separator is appended because the second test expects the archive to be
		// RegistryArchive.xml directly inside this directory.
		GvProperties.setProperty(GvProperties.kPROPERTY_RESOURCES_DIRECTORY, resources + File.separator);
	}

	@Test
	public void keysAndValuesOfTheEmulatedRegistry() {
		assertTrue(GvRegistry.getRegistry() instanceof GvEmulatedRegistry);
		// Creating the key also makes the intermediate Software/Example key, as keyExists then
		// shows. A second createKey on the existing key returns false.
		assertTrue(GvRegistry.createKey(kSETTINGS, false));
		assertFalse(GvRegistry.createKey(kSETTINGS, true));
		GvRegistryKey example = new GvRegistryKey(GvRegistryKey.HKEY_LOCAL_MACHINE, "Software/Example");
		assertTrue(GvRegistry.keyExists(example));
		// Enumeration returns full child keys that compare equal to kSETTINGS, not bare names.
		assertEquals(List.of(kSETTINGS), GvRegistry.enumRegistryKey(example));
		assertEquals(kSETTINGS, GvRegistry.getChildKeyAt(example, 0));
		GvRegistry.setStringData(kSETTINGS, "Name", "Ada");
		GvRegistry.setDwordData(kSETTINGS, "Count", 42);
		GvRegistry.setBinaryData(kSETTINGS, "Blob", new int[] { 1, 2 });
		assertEquals("Ada", GvRegistry.getStringData(kSETTINGS, "Name"));
		assertEquals(42, GvRegistry.getDwordData(kSETTINGS, "Count"));
		assertArrayEquals(new int[] { 1, 2 }, GvRegistry.getBinaryData(kSETTINGS, "Blob"));
		// getValueType gives 1 for the string value, 2 for the dword and 3 for the binary value.
		assertEquals(1, GvRegistry.getValueType(kSETTINGS, "Name"));
		assertEquals(2, GvRegistry.getValueType(kSETTINGS, "Count"));
		assertEquals(3, GvRegistry.getValueType(kSETTINGS, "Blob"));
		assertEquals(3, GvRegistry.getNumValues(kSETTINGS));
		assertTrue(GvRegistry.enumValueNames(kSETTINGS).containsAll(List.of("Name", "Count", "Blob")));
		assertTrue(GvRegistry.deleteValue(kSETTINGS, "Blob"));
		assertFalse(GvRegistry.valueExists(kSETTINGS, "Blob"));
		assertTrue(GvRegistry.valueExists(kSETTINGS, "Name"));

		// For a key that doesn't exist, getNumKeys returns -1, unlike 0 for an existing key
		// without children, and getValue returns null.
		GvRegistryKey unknown = new GvRegistryKey(GvRegistryKey.HKEY_USERS, "Nobody/Here");
		assertEquals(-1, GvRegistry.getNumKeys(unknown));
		assertNull(GvRegistryManager.getValue(unknown, "Name"));

		// The two-argument constructor makes a key below a parent. Deleting Doomed also removes
		// its Leaf child, which leaves kSETTINGS with no child keys.
		GvRegistryKey doomed = new GvRegistryKey(kSETTINGS, "Doomed/Leaf");
		GvRegistry.createKey(doomed, false);
		assertTrue(GvRegistry.deleteKey(new GvRegistryKey(kSETTINGS, "Doomed")));
		assertFalse(GvRegistry.keyExists(doomed));
		assertEquals(0, GvRegistry.getNumKeys(kSETTINGS));
	}

	@Test
	public void registryValuesAsBoundPropertiesAndArchive() throws Exception {
		// Shadows the class field with a key under HKEY_CURRENT_USER.
		GvRegistryKey kSETTINGS = new GvRegistryKey(GvRegistryKey.HKEY_CURRENT_USER, "Software/Example/Settings");
		String kPATH = kSETTINGS.getPath() + "/";
		GvRegistry.createKey(kSETTINGS, false);
		GvRegistry.setStringData(kSETTINGS, "Name", "Ada");
		GvRegistry.setDwordData(kSETTINGS, "Level", 20);
		GvRegistryManager manager = GvRegistryManager.getRegistryManager();
		assertEquals("Ada", manager.getProperty(kPATH + "Name"));
		// A setProperty through the manager writes straight into the registry value.
		manager.setProperty(kPATH + "Name", "Grace");
		assertEquals("Grace", GvRegistry.getStringData(kSETTINGS, "Name"));

		JComboBox<String> combo = new JComboBox<String>(new String[] { "Grace", "Linus" });
		JSlider slider = new JSlider(0, 100, 0);
		JButton commit = new JButton(), cancel = new JButton();
		// Registering a control fills it with the current value: "Grace" in the combo box and 20
		// on the slider. The group call ties both controls to commit and cancel; clicking commit
		// writes the edited values back.
		manager.registerDatasource(kPATH + "Name", combo);
		manager.registerDatasource(kPATH + "Level", slider);
		manager.registerDatasourceGroup(new Object[] { combo, slider }, commit, cancel);
		assertEquals("Grace", combo.getSelectedItem());
		assertEquals(20, slider.getValue());
		combo.setSelectedItem("Linus");
		slider.setValue(70);
		commit.doClick();
		assertEquals("Linus", GvRegistry.getStringData(kSETTINGS, "Name"));
		assertEquals(70, GvRegistry.getDwordData(kSETTINGS, "Level"));

		assertEquals(resources.resolve("RegistryArchive.xml").toFile(), manager.save());
		// A new, empty emulated registry leaves the archive as the only copy. restore() brings
		// back the values and the key tree, and the restored key accepts new children.
		GvRegistry.setRegistry(new GvEmulatedRegistry());
		assertFalse(GvRegistry.keyExists(kSETTINGS));
		GvRegistryManager.restore();
		assertEquals("Linus", GvRegistry.getStringData(kSETTINGS, "Name"));
		assertEquals(70, GvRegistry.getDwordData(kSETTINGS, "Level"));
		assertEquals(kSETTINGS, GvRegistry.enumRegistryKey(new GvRegistryKey(GvRegistryKey.HKEY_CURRENT_USER, "Software/Example")).get(0));
		GvRegistry.createKey(new GvRegistryKey(kSETTINGS, "Later"), false);
		assertEquals(1, GvRegistry.getNumKeys(kSETTINGS));
	}
}
