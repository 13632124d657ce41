/*
 * Exercises GvPropertiesTable, the property store behind a GvAbstractPropertiesOwner, through its
 * public calls. The tests cover where getProperty finds a value when none was set, how keyed and
 * unkeyed listeners receive changes, and how listener additions and removals are themselves sent
 * as events. They also cover how semicolon-separated key paths reach into child owners and list
 * elements, the serializable view, the version check, the row constructor and the owner's thread
 * lifecycle. The nested Owner and Table classes give the table distinct initial and class-default
 * values to find. Each test builds its own instances; the only shared state is a JVM system
 * property, which the first test clears at its end.
 */
package com.evromex.properties.datastore;

import com.evromex.properties.GvProperties;
import org.junit.jupiter.api.Test;

import java.beans.PropertyChangeEvent;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.util.Hashtable;
import java.util.Map;
import java.util.List;
import java.util.Vector;

import static org.junit.jupiter.api.Assertions.*;

public class GvPropertiesTableTest {

	/**
	 * Supplies an instance initial value for the chain key and a static class default for the leaf
	 * key. It also overrides run() so that a test can watch exactly one pass of the owner's
	 * thread.
	 */
	public static class Owner extends GvAbstractPropertiesOwner {
		public static final String kPROPERTY_CHILD = GvProperties.makePropertyKey(Owner.class.getName(), "child");
		public static final String kPROPERTY_KIDS = GvProperties.makePropertyKey(Owner.class.getName(), "kids");
		public static final String kPROPERTY_LEAF = GvProperties.makePropertyKey(Owner.class.getName(), "leaf");
		public static final String kPROPERTY_CHAIN = GvProperties.makePropertyKey(Owner.class.getName(), "chain");
		/**
		 * Counts finished passes of run(); ownerStartsRunsAndStops expects exactly 1 after the
		 * thread ends.
		 */
		int runs;

		public Object getPropertyInitialValue(String propertyKey) {
			// The comparison is by identity, so only the kPROPERTY_CHAIN constant itself matches.
			// A key string with equal text built elsewhere falls through to the superclass.
			return (propertyKey == kPROPERTY_CHAIN) ? "owner initial" : super.getPropertyInitialValue(propertyKey);
		}

		public static Object getPropertyDefaultValue(String propertyKey) {
			return (propertyKey == kPROPERTY_LEAF) ? "owner class default" : null;
		}

		/**
		 * After super.run() the thread spins while the state is 2, which keeps it alive until the
		 * test sets state 3. Only then does it count the pass and call runExit().
		 */
		public void run() {
			super.run();
			while (getState() == 2)
				Thread.onSpinWait();
			runs++;
			runExit();
		}
	}

	/**
	 * The table-level default covers both leaf and kids. The first test expects leaf to resolve to
	 * Owner's class default instead, so the owner's default wins wherever both exist; kids has
	 * only this one.
	 */
	public static class Table extends GvPropertiesTable {
		public static Object getPropertyDefaultValue(String propertyKey) {
			return (propertyKey == Owner.kPROPERTY_LEAF || propertyKey == Owner.kPROPERTY_KIDS) ? "table class default" : null;
		}
	}

	/**
	 * Each assertion isolates one source of a standard value: a system property, an environment
	 * variable, the owner's initial value, the owner class default, the table class default, and
	 * the built-in version.
	 */
	@Test
	public void standardValueChainInItsOrder() {
		Owner owner = new Owner();
		Table table = new Table();
		table.setOwner(owner);
		// This must be set before the lookup and is cleared at the end of the test, so no other
		// test's lookup of the child key sees it.
		System.setProperty(Owner.kPROPERTY_CHILD, "system");
		assertEquals("system", table.getProperty(Owner.kPROPERTY_CHILD));
		// PATH is not a made key, yet the table returns the environment's value for it.
		assertEquals(System.getenv("PATH"), table.getPropertyStandardValue("PATH"));
		assertEquals("owner initial", table.getProperty(Owner.kPROPERTY_CHAIN));
		assertEquals("owner class default", table.getProperty(Owner.kPROPERTY_LEAF));
		assertEquals("table class default", table.getProperty(Owner.kPROPERTY_KIDS));
		// A bare table with no owner still answers the version key, with "0.0".
		assertEquals("0.0", new GvPropertiesTable().getProperty(GvProperties.kPROPERTY_VERSION));
		System.clearProperty(Owner.kPROPERTY_CHILD);
	}

	/**
	 * Checks keyed and unkeyed listeners, the notices that announce listener additions and
	 * removals, and that a clone shares neither values nor listeners with its source.
	 */
	@Test
	public void listenersAndNotices() {
		GvPropertiesTable table = new GvPropertiesTable();
		List<PropertyChangeEvent> all = new Vector<PropertyChangeEvent>();
		List<PropertyChangeEvent> one = new Vector<PropertyChangeEvent>();
		List<PropertyChangeEvent> notices = new Vector<PropertyChangeEvent>();
		table.addPropertyChangeListener(GvProperties.kPROPERTY_LISTENER_ADDED, notices::add);
		table.addPropertyChangeListener(GvProperties.kPROPERTY_LISTENER_REMOVED, notices::add);
		table.addPropertyChangeListener(all::add);
		java.beans.PropertyChangeListener keyed = one::add;
		table.addPropertyChangeListener(GvProperties.kPROPERTY_NAME, keyed);
		// Snapshot taken after keyed is first added, so that the next two registrations can be
		// counted. Together they produce one new notice. Because one receives only a single event
		// for the name change below, the second registration under a new String of equal text adds
		// no second subscription, and the notice comes from the state-key registration.
		int noticed = notices.size();
		table.addPropertyChangeListener(GvProperties.kPROPERTY_STATE, keyed);
		table.addPropertyChangeListener(new String(GvProperties.kPROPERTY_NAME), keyed);
		assertEquals(noticed + 1, notices.size());
		table.setProperty(GvProperties.kPROPERTY_NAME, "a");
		// The description change reaches only the unkeyed listener; one stays at one event.
		table.setProperty(GvProperties.kPROPERTY_DESCRIPTION, "d");
		assertEquals(1, one.size());
		assertEquals("a", one.get(0).getNewValue());
		// Compared with ==, so the event carries the very key instance that was set.
		assertTrue(all.stream().anyMatch(e -> e.getPropertyName() == GvProperties.kPROPERTY_DESCRIPTION));
		// Removing keyed sends a LISTENER_REMOVED notice right after the last LISTENER_ADDED
		// notice. The notice's new value is a GvPropertiesTable holding the removed listener under
		// kPROPERTY_SOURCE.
		table.removePropertyChangeListener(GvProperties.kPROPERTY_NAME, keyed);
		assertEquals(GvProperties.kPROPERTY_LISTENER_ADDED, notices.get(notices.size() - 2).getPropertyName());
		GvPropertiesTable removed = (GvPropertiesTable) notices.get(notices.size() - 1).getNewValue();
		assertEquals(keyed, removed.get(GvProperties.kPROPERTY_SOURCE));

		// Setting a name on the clone neither notifies one nor changes the original's name.
		GvPropertiesTable clone = (GvPropertiesTable) table.clone();
		clone.setProperty(GvProperties.kPROPERTY_NAME, "b");
		assertEquals(1, one.size());
		assertEquals("a", table.getProperty(GvProperties.kPROPERTY_NAME));
	}

	/**
	 * A path joins keys with ';', and each segment is looked up in the value found by the previous
	 * segment.
	 */
	@Test
	public void keyPathsThroughOwnersAndLists() {
		Owner root = new Owner();
		Owner child = new Owner();
		Owner kid = new Owner();
		root.setProperty(Owner.kPROPERTY_CHILD, child);
		root.setProperty(Owner.kPROPERTY_KIDS, new Vector<Object>(List.of(new Owner(), kid)));
		// The owner's store is a GvPropertiesTable, so paths can be set and read through it.
		GvPropertiesTable table = (GvPropertiesTable) root.getProperties();
		String path = Owner.kPROPERTY_CHILD + ";" + Owner.kPROPERTY_LEAF;
		List<PropertyChangeEvent> seen = new Vector<PropertyChangeEvent>();
		// A listener registered on the whole path hears the external set exactly once.
		table.addPropertyChangeListener(path, seen::add);
		table.setPropertyExternal(path, "leafy");
		assertEquals("leafy", child.getProperty(Owner.kPROPERTY_LEAF));
		assertEquals("leafy", table.getPropertyExternal(path));
		assertEquals(1, seen.size());
		kid.setProperty(Owner.kPROPERTY_LEAF, "kid leaf");
		// The numeric segment "1" indexes the Vector, which selects kid rather than the first
		// Owner.
		assertEquals("kid leaf", table.getPropertyExternal(Owner.kPROPERTY_KIDS + ";1;" + Owner.kPROPERTY_LEAF));
		child.setProperty(Owner.kPROPERTY_CHAIN, "text");
		// When a middle segment holds a String, or below a byte array, the lookup returns an
		// IllegalArgumentException as its value instead of throwing.
		assertTrue(table.getPropertyExternal(Owner.kPROPERTY_CHILD + ";" + Owner.kPROPERTY_CHAIN + ";" + Owner.kPROPERTY_LEAF) instanceof IllegalArgumentException);
		child.setProperty(Owner.kPROPERTY_CHAIN, new byte[] { 1 });
		assertTrue(table.getPropertyExternal(Owner.kPROPERTY_CHILD + ";" + Owner.kPROPERTY_CHAIN + ";" + Owner.kPROPERTY_LEAF) instanceof IllegalArgumentException);
	}

	/**
	 * Stores a plain Object, a Hashtable holding a plain Object, and an array mixing a String with
	 * a plain Object, so the serializable view has values to convert.
	 */
	@Test
	public void metaSerializableCloneAndVersion() {
		Owner owner = new Owner();
		owner.setProperty(Owner.kPROPERTY_CHAIN, new Object());
		owner.setProperty(Owner.kPROPERTY_LEAF, new Hashtable<String, Object>(Map.of("plain", new Object())));
		owner.setProperty(Owner.kPROPERTY_KIDS, new Object[] { "kept", new Object() });
		GvPropertiesTable table = (GvPropertiesTable) owner.getProperties();
		// Setting the meta key with an empty string returns a new view table. The view turns the
		// plain Object into a String, while the original keeps it, and the view keeps serializable
		// array elements such as "kept". The view can be written to an ObjectOutputStream.
		GvPropertiesTable view = (GvPropertiesTable) table.setProperty(GvProperties.kPROPERTY_META_SERIALIZABLE_PROPERTIES, (Object) "");
		assertTrue(view.get(Owner.kPROPERTY_CHAIN) instanceof String);
		assertFalse(table.get(Owner.kPROPERTY_CHAIN) instanceof String);
		assertDoesNotThrow(() -> new ObjectOutputStream(OutputStream.nullOutputStream()).writeObject(view));
		assertEquals("kept", ((Object[]) view.get(Owner.kPROPERTY_KIDS))[0]);
		// An Integer argument for the meta key is refused: an IllegalArgumentException is returned
		// rather than thrown.
		assertTrue(table.setProperty(GvProperties.kPROPERTY_META_SERIALIZABLE_PROPERTIES, 3) instanceof IllegalArgumentException);

		// A version other than kVERSION fails versionCheck; validate() sets the version to
		// kVERSION, after which the check passes.
		table.setProperty(GvProperties.kPROPERTY_VERSION, "1.0");
		assertFalse(table.versionCheck());
		assertDoesNotThrow(table::validate);
		assertEquals(GvPropertiesTable.kVERSION, table.getProperty(GvProperties.kPROPERTY_VERSION));
		assertTrue(table.versionCheck());
	}

	/**
	 * Built from rows, a registered standard key reads through getProperty. An unregistered key is
	 * stored as given, is visible only through get, and a later setProperty leaves it at "raw".
	 */
	@Test
	public void tableFromRowsRefusesUnregisteredStandardKey() {
		String registered = GvProperties.kPROPERTY_NAME;
		String unregistered = GvPropertiesTableTest.class.getName() + ".neverMade";
		GvPropertiesTable table = new GvPropertiesTable(new Object[][] { { registered, "n" }, { unregistered, "raw" } });
		assertEquals("n", table.getProperty(registered));
		assertEquals("raw", table.get(unregistered));
		table.setProperty(unregistered, "later");
		assertEquals("raw", table.get(unregistered));
	}

	@Test
	public void ownerStartsRunsAndStops() throws Exception {
		// A new owner reports state 1. After start() the test polls up to 200 times, 10 ms apart
		// (two seconds), for state 2.
		Owner owner = new Owner();
		assertEquals(1, owner.getState());
		owner.start();
		Thread thread = owner.getThread();
		for (int i = 0; i < 200 && owner.getState() != 2; i++)
			Thread.sleep(10);
		assertEquals(2, owner.getState());
		// The thread's name starts with the binary simple name of Owner followed by a dot, and
		// getName() returns the same name.
		assertTrue(thread.getName().startsWith("GvPropertiesTableTest$Owner."));
		assertEquals(thread.getName(), owner.getName());
		Long changed = owner.getStateChangeTime();
		// State 3 lets Owner.run leave its spin loop. After a join of up to two seconds the state
		// must be 4 with one pass counted, and the state-change time must not have gone backwards.
		owner.setState(3);
		thread.join(2000);
		assertEquals(4, owner.getState());
		assertEquals(1, owner.runs);
		assertTrue(owner.getStateChangeTime() >= changed);
	}
}
