/*
 * Tests the persistence service reached through GvProperties. They save property tables to XML
 * files and restore them, merge a configuration file named by the -config argument of main, and
 * check owners that load an archive named after their class when they are constructed. The tests
 * share global GvProperties state and the configuration directory, so the two owner tests delete
 * the archive they write in a finally block, even when an assertion fails.
 */
package com.evromex.persistence;

import com.evromex.properties.GvProperties;
import com.evromex.properties.datastore.GvAbstractPropertiesOwner;
import com.evromex.properties.datastore.GvPropertiesTable;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.*;

public class GvPersistenceManagerTest {

	public static class ArchivedTable extends GvPropertiesTable {
		public static final String kPROPERTY_KEPT = GvProperties.makePropertyKey(ArchivedTable.class.getName(), "kept");
		/**
		 * Made with the true flag, which GvPropertiesCoreTest shows marks a key transient; the
		 * save test expects this value to be left out of the file.
		 */
		public static final String kPROPERTY_DROPPED = GvProperties.makePropertyKey(ArchivedTable.class.getName(), "dropped", true);
	}

	public static class ArchivedOwner extends GvAbstractPropertiesOwner {
		public static final String kPROPERTY_SPEED = GvProperties.makePropertyKey(ArchivedOwner.class.getName(), "speed");
		/**
		 * Counts constructions, so a test can check that restoring an archive builds no second
		 * instance.
		 */
		static int made;

		public ArchivedOwner() {
			made++;
		}
	}

	@Test
	public void configurationFileIsMergedAndSavedBack(@TempDir Path dir) throws Exception {
		File config = dir.resolve("my.xml").toFile();
		GvPropertiesTable table = new GvPropertiesTable(new Object[][] { { GvProperties.kPROPERTY_VERSION, "2.5" } });
		assertNotNull(GvProperties.getPersistenceService().save(table, config.getPath()));
		// Zeroing the modification time lets the later check prove that main wrote the file back
		// after merging it.
		config.setLastModified(0);
		GvProperties.main(new String[] { "-config", config.getPath() });
		assertEquals("2.5", GvProperties.getProperty(GvProperties.kPROPERTY_VERSION));
		assertTrue(config.lastModified() > 0);
		assertTrue(Files.readString(config.toPath()).contains("<string>2.5</string>"));
	}

	@Test
	public void savedTablesComeBackWithoutTransientValues(@TempDir Path dir) throws Exception {
		Path spaced = dir.resolve("with space");
		ArchivedTable table = new ArchivedTable();
		// The source URL has a space in its path, which is percent-encoded in the URL; the save is
		// expected to turn it back into the plain file "with space/Table.xml".
		table.setProperty(GvProperties.kPROPERTY_SOURCE, spaced.resolve("Table.xml").toUri().toURL());
		table.setProperty(ArchivedTable.kPROPERTY_KEPT, "k");
		table.setProperty(ArchivedTable.kPROPERTY_DROPPED, "d");
		File file = GvProperties.getPersistenceService().save(table);
		assertEquals(spaced.resolve("Table.xml").toFile(), file);
		// Restoring by the URL without ".xml" is expected to find Table.xml and to give back an
		// ArchivedTable rather than a plain table.
		ArchivedTable restored = (ArchivedTable) GvProperties.getPersistenceService().restore(spaced.resolve("Table").toUri().toURL());
		assertEquals("k", restored.get(ArchivedTable.kPROPERTY_KEPT));
		assertNull(restored.get(ArchivedTable.kPROPERTY_DROPPED));
		assertFalse(Files.readString(file.toPath()).contains("<string>d</string>"));
	}

	@Test
	public void ownerStartsWithItsClassNamedArchive() {
		GvPropertiesTable archived = new GvPropertiesTable(new Object[][] { { ArchivedOwner.kPROPERTY_SPEED, "fast" } });
		// The archive is named by the owner's binary class name, with '$' for the nested class,
		// plus ".xml", inside the configuration directory.
		File archive = new File(GvProperties.getConfigurationDirectory(), "GvPersistenceManagerTest$ArchivedOwner.xml");
		GvProperties.getPersistenceService().save(archived, archive.getPath());
		try {
			ArchivedOwner owner = new ArchivedOwner();
			assertEquals("fast", owner.getProperty(ArchivedOwner.kPROPERTY_SPEED));
			// A new owner that found its archive is expected to report state 1.
			assertEquals(1, owner.getState());
		}
		finally {
			archive.delete();
		}
	}

	@Test
	public void savedOwnerIsRestoredOnceWithoutTheOwner() throws Exception {
		ArchivedOwner saved = new ArchivedOwner();
		saved.setProperty(ArchivedOwner.kPROPERTY_SPEED, "slow");
		File archive = GvProperties.getPersistenceService().save(saved);
		try {
			// The owner reference must not be written into the archive.
			assertFalse(Files.readString(archive.toPath()).contains(GvProperties.kPROPERTY_OWNER));
			int made = ArchivedOwner.made;
			ArchivedOwner restored = new ArchivedOwner();
			assertEquals(made + 1, ArchivedOwner.made);
			assertEquals("slow", restored.getProperty(ArchivedOwner.kPROPERTY_SPEED));
			// The restored table's owner is the instance being constructed, with no extra instance
			// made during restore.
			assertSame(restored, restored.getProperties().getOwner());
		}
		finally {
			archive.delete();
		}
	}

	@Test
	public void missingArchiveRestoresNull(@TempDir Path dir) throws Exception {
		assertNull(GvProperties.getPersistenceService().restore(dir.resolve("Nothing").toUri().toURL()));
		// Restoring by class when no archive exists also gives null, not an exception.
		assertNull(GvProperties.getPersistenceService().restore(ArchivedOwner.class));
	}
}
