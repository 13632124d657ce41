package com.evromex.util;

import java.util.Hashtable;
import java.util.Map;

/**
 * A Hashtable filled at construction. Each constructor calls initialize() and then
 * initialize(entries); the entries are stored with Hashtable's own put, so a subclass's put (and
 * any filter it applies) is bypassed while constructing. Null keys and values are left out, since
 * a Hashtable takes none.
 */
public class InitializableHashtable<K, V> extends Hashtable {

	public InitializableHashtable() {
		super();
		initialize();
	}

	/**
	 * Each element is its own key and value; a null array gives an empty table.
	 */
	public InitializableHashtable(Object[] initialEntries) {
		super();
		initialize();
		initialize(initialEntries);
	}

	/**
	 * Rows of {key, value}.
	 */
	public InitializableHashtable(Object[][] initialEntries) {
		super();
		initialize();
		initialize(initialEntries);
	}

	/**
	 * Several tables of {key, value} rows, loaded in order.
	 */
	public InitializableHashtable(Object[][][] initialEntries) {
		super();
		initialize();
		initialize(initialEntries);
	}

	/**
	 * The maps are merged in order, later entries winning.
	 */
	public InitializableHashtable(Map[] initialEntries) {
		super();
		initialize();
		initialize(initialEntries);
	}

	public InitializableHashtable(Map keyEntries, Map valueEntries) {
		this(new Map[] { keyEntries, valueEntries });
	}

	/**
	 * Runs first in every constructor, before any entries are loaded. It is called from inside the
	 * constructor chain, so a subclass's own field initializers have not run yet.
	 */
	protected void initialize() {
	}

	protected void initialize(Object[] initialEntries) {
		if (initialEntries != null)
			for (Object entry: initialEntries)
				putInitialEntry(entry, entry);
	}

	/**
	 * Each row needs at least two elements; a null or shorter row throws. Elements after the
	 * second are ignored.
	 */
	protected void initialize(Object[][] initialEntries) {
		if (initialEntries != null)
			for (Object[] row: initialEntries)
				putInitialEntry(row[0], row[1]);
	}

	protected void initialize(Object[][][] initialEntries) {
		if (initialEntries != null)
			for (Object[][] table: initialEntries)
				initialize(table);
	}

	/**
	 * A key found in several maps keeps the last non-null value. A null value in a later map
	 * leaves the earlier value in place.
	 */
	protected void initialize(Map[] initialEntries) {
		if (initialEntries != null)
			for (Map map: initialEntries)
				if (map != null)
					for (Object key: map.keySet())
						putInitialEntry(key, map.get(key));
	}

	private void putInitialEntry(Object key, Object value) {
		if (key != null && value != null)
			super.put(key, value);
	}
}
