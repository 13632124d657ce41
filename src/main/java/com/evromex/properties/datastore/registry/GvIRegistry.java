/*
 * Declares registry operations only, with no behavior of its own: every method takes a
 * GvRegistryKey first, and the value operations also take the value's name as a string.
 */
package com.evromex.properties.datastore.registry;

import java.util.Vector;

/**
 * A system registry of keys and their string, dword and binary values, to which GvRegistry
 * forwards its calls.
 */
public interface GvIRegistry {

	public boolean createKey(GvRegistryKey key, boolean bFailIfExists);
	public boolean deleteKey(GvRegistryKey key);
	public boolean deleteValue(GvRegistryKey key, String value);
	public Vector enumRegistryKey(GvRegistryKey key);
	public Vector enumValueNames(GvRegistryKey key);
	public int[] getBinaryData(GvRegistryKey key, String value);
	public GvRegistryKey getChildKeyAt(GvRegistryKey parent, int index) throws ArrayIndexOutOfBoundsException;
	public long getDwordData(GvRegistryKey key, String value);
	public String getExStringData(GvRegistryKey key, String value, boolean bExpand);
	public int getNumKeys(GvRegistryKey key);
	public int getNumValues(GvRegistryKey key);
	public String getStringData(GvRegistryKey key, String value);
	public int getValueType(GvRegistryKey key, String value);
	public boolean keyExists(GvRegistryKey key);
	/**
	 * Binary data is passed as an int array rather than as bytes, matching what getBinaryData
	 * returns.
	 */
	public boolean setBinaryData(GvRegistryKey key, String value, int[] byarray) throws IllegalArgumentException;
	/**
	 * Dword data is passed as a long, matching getDwordData; like setBinaryData, it declares the
	 * unchecked IllegalArgumentException.
	 */
	public boolean setDwordData(GvRegistryKey key, String value, long ldata) throws IllegalArgumentException;
	public boolean setStringData(GvRegistryKey key, String value, String strdata);
	public boolean valueExists(GvRegistryKey key, String value);
}
