/*
 * Tests persistence policies, which are set as a table's kPROPERTY_PERSISTENCE_POLICY property.
 * The tests check when a save happens: on any change, on a timer, or only when one named property
 * changes. They also check how a rolling history keeps older copies that query reads back. Each
 * table saves into a temporary directory whose path has a space, through tableAt. The archived
 * helper reads the resulting file.
 */
package com.evromex.persistence;

import com.evromex.properties.GvIPersistencePolicy;
import com.evromex.properties.GvProperties;
import com.evromex.properties.datastore.GvIPropertiesStore;
import com.evromex.properties.datastore.GvPropertiesTable;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

public class GvPersistencePolicyTest {

	static GvPropertiesTable tableAt(Path dir) throws Exception {
		GvPropertiesTable table = new GvPropertiesTable();
		table.setProperty(GvProperties.kPROPERTY_SOURCE, dir.resolve("with space/Table.xml").toUri().toURL());
		return table;
	}

	static String archived(Path dir) throws Exception {
		File archive = dir.resolve("with space/Table.xml").toFile();
		// An empty string rather than null lets the callers' contains checks simply fail before
		// the first save.
		return archive.exists() ? Files.readString(archive.toPath()) : "";
	}

	@Test
	public void onAnyChangeSavesAtOnceAndAfterEachSet(@TempDir Path dir) throws Exception {
		GvPropertiesTable table = tableAt(dir);
		table.setProperty(GvProperties.kPROPERTY_NAME, "first");
		// Setting the standard kON_ANY_CHANGE value is expected to save at once, with the name set
		// earlier, and to leave a GvDefaultPersistencePolicy in the property.
		table.setProperty(GvProperties.kPROPERTY_PERSISTENCE_POLICY, GvIPersistencePolicy.Standard.kON_ANY_CHANGE);
		assertTrue(archived(dir).contains("<string>first</string>"));
		assertTrue(table.getPersistencePolicy() instanceof GvDefaultPersistencePolicy);
		table.setProperty(GvProperties.kPROPERTY_NAME, "second");
		assertTrue(archived(dir).contains("<string>second</string>"));
		// Only one result is expected although the name was saved twice, since this policy keeps
		// no history.
		assertEquals(1, table.query(new String[] { GvProperties.kPROPERTY_NAME }, null, true, 0).size());

		table.setProperty(GvProperties.kPROPERTY_PERSISTENCE_POLICY, GvIPersistencePolicy.Standard.kEACH_MINUTE);
		table.setProperty(GvProperties.kPROPERTY_NAME, "third");
		table.setProperty(GvProperties.kPROPERTY_PERSISTENCE_POLICY, null);
		table.setProperty(GvProperties.kPROPERTY_NAME, "fourth");
		// Neither the per-minute policy nor a null policy is expected to save "third" or "fourth"
		// during the test, so the file still holds "second".
		assertTrue(archived(dir).contains("<string>second</string>"));
	}

	@Test
	public void eachSecondSavesOnlyAfterAChange(@TempDir Path dir) throws Exception {
		GvPropertiesTable table = tableAt(dir);
		table.setProperty(GvProperties.kPROPERTY_PERSISTENCE_POLICY, GvIPersistencePolicy.Standard.kEACH_SECOND);
		File archive = dir.resolve("with space/Table.xml").toFile();
		// Zeroing the time stamp, then waiting past one tick with no change, checks that an
		// unchanged table is not saved every second.
		archive.setLastModified(0);
		Thread.sleep(1500);
		assertEquals(0, archive.lastModified());
		table.setProperty(GvProperties.kPROPERTY_NAME, "ticked");
		// Waiting 2.5 seconds leaves room for at least two ticks after the change.
		Thread.sleep(2500);
		assertTrue(archived(dir).contains("<string>ticked</string>"));
	}

	@Test
	public void specificChangeSavesOnlyForItsProperty(@TempDir Path dir) throws Exception {
		GvPropertiesTable table = tableAt(dir);
		// The trigger value names the one key whose change causes a save.
		table.setProperty(GvProperties.kPROPERTY_PERSISTENCE_POLICY, new GvDefaultPersistencePolicy(new Object[][] {
			{ GvIPersistencePolicy.kPROPERTY_TRIGGER_TYPE, GvIPersistencePolicy.kSAVE_ON_SPECIFIC_CHANGE },
			{ GvIPersistencePolicy.kPROPERTY_TRIGGER_VALUE, GvProperties.kPROPERTY_NAME } }));
		table.setProperty(GvProperties.kPROPERTY_DESCRIPTION, "other");
		assertFalse(archived(dir).contains("other"));
		table.setProperty(GvProperties.kPROPERTY_NAME, "named");
		// A save caused by the name writes the whole table, including the description set before
		// it.
		assertTrue(archived(dir).contains("<string>other</string>"));
	}

	@Test
	public void rollingHistoryAndQuery(@TempDir Path dir) throws Exception {
		GvPropertiesTable table = tableAt(dir);
		// Before anything is saved the query is expected to return null, not an empty list.
		assertNull(table.query(new String[] { GvProperties.kPROPERTY_VERSION }, GvProperties.kPROPERTY_VERSION, true, 10));
		GvDefaultPersistencePolicy rolling = new GvDefaultPersistencePolicy(new Object[][] {
			{ GvIPersistencePolicy.kPROPERTY_TRIGGER_TYPE, GvIPersistencePolicy.kSAVE_ON_ANY_CHANGE },
			{ GvIPersistencePolicy.kPROPERTY_HISTORY_TYPE, GvIPersistencePolicy.kHISTORY_ROLLING },
			{ GvIPersistencePolicy.kPROPERTY_HISTORY_LENGTH, 3 } });
		table.setProperty(GvProperties.kPROPERTY_PERSISTENCE_POLICY, rolling);
		// Setting the same policy a second time must not duplicate saves or history.
		table.setProperty(GvProperties.kPROPERTY_PERSISTENCE_POLICY, rolling);
		for (int i = 1; i <= 4; i++)
			table.setProperty(GvProperties.kPROPERTY_VERSION, "1." + i);
		// Four saves with a history length of 3: the file holds 1.4 and copies .1 to .3 hold the
		// three older versions, so there is no .4.
		assertTrue(new File(dir.toFile(), "with space/Table.xml.3").exists());
		assertFalse(new File(dir.toFile(), "with space/Table.xml.4").exists());

		// Sorting by version, descending, with a limit of 2 gives the newest two: 1.4, then 1.3.
		List<GvIPropertiesStore> versions = table.query(new String[] { GvProperties.kPROPERTY_VERSION }, GvProperties.kPROPERTY_VERSION, false, 2);
		assertEquals(2, versions.size());
		assertEquals("1.4", versions.get(0).getProperty(GvProperties.kPROPERTY_VERSION));
		assertEquals("1.3", versions.get(1).getProperty(GvProperties.kPROPERTY_VERSION));
		// Ascending with a limit of 0 is expected to return all four versions, the current file
		// and its three copies, oldest first.
		List<GvIPropertiesStore> all = table.query(new String[] { GvProperties.kPROPERTY_VERSION }, GvProperties.kPROPERTY_VERSION, true, 0);
		assertEquals(4, all.size());
		assertEquals("1.1", all.get(0).getProperty(GvProperties.kPROPERTY_VERSION));
	}
}
