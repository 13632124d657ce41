package com.evromex.properties.datastore.registry;

import java.util.StringTokenizer;
import java.util.Vector;

/**
 * <p>GvRegistryWindows accesses the Windows System Registry via the "JNIRegistry" native library,
 * implementing the GvIRegistry interface.
 *
 */

public class GvRegistryWindows implements GvIRegistry
{

	/**
	 * Passed to System.loadLibrary, which resolves the platform-specific file name such as
	 * JNIRegistry.dll on Windows.
	 */
	public static final String JNI_REGISTRY_LIB = "JNIRegistry";
    /**
     * Handles handed to the native methods; HKINVALID is what getHiveHandle returns for an
     * unrecognized hive.
     */
    public static final int HKINVALID = -1;
    public static final int HKLM = 1;
    public static final int HKCU = 2;
    public static final int HKCR = 3;
    public static final int HKCC = 4;
    public static final int HKU = 5;

	/**
	 * A load failure is only reported; the class still loads and each native call will then throw
	 * UnsatisfiedLinkError.
	 */
	static
	{

		try
		{
			System.loadLibrary(JNI_REGISTRY_LIB);
		}
		catch (Exception | UnsatisfiedLinkError e)
		{
			System.err.println("ERROR: GvRegistryWindows: unable to load " + JNI_REGISTRY_LIB + ".dll");
			e.printStackTrace();
		}
	}

	GvRegistryWindows()
	{
		super();
	}

    /**
     * Add a new key to the registry.
     * @param key   the key to add to the registry
     * @param bFailIfExists boolean flag, setting true will cause this operation to fail if the key already exists.
     * @return boolean 	value indicating success or failure
     *
     */
    @SuppressWarnings("MethodWrapsMethod")
    public boolean createKey(GvRegistryKey key, boolean bFailIfExists)
	{
        // Each instance method turns the key into a hive handle and subkey and delegates to the
        // native static of the same name.
        return createKey(getHiveHandle(key), key.getSubKey(), bFailIfExists);
    }

	public static native boolean createKey(int nHive, String subKey, boolean bFailIfExists);

    /**
     * Delete an existing key in the registry.
     * @param key   the key to be deleted from the registry
     * @return boolean value indicating success or failure
     *
     */
    @SuppressWarnings("MethodWrapsMethod")
    public boolean deleteKey(GvRegistryKey key)
	{
        return deleteKey(getHiveHandle(key), key.getSubKey());
    }

	public static native boolean deleteKey(int nHive, String subKey);

    /**
     * Delete a value from a key in the registry.
     * @param key   the key from which the value is to be deleted
     * @param value the value to be deleted from the registry
     * @return boolean value indicating success or failure
     *
     */
    @SuppressWarnings("MethodWrapsMethod")
    public boolean deleteValue(GvRegistryKey key, String value)
	{
        return deleteValue(getHiveHandle(key), key.getSubKey(), value);
    }

	public static native boolean deleteValue(int nHive, String subKey, String value);

    /**
     * Get a java.util.Vector containing the key names (as Strings) under
     * a registry key.
     * @param key   the GvRegistryKey object referencing the registry key for which a listing is required
     * @return java.util.Vector containing Strings representing the keys under the key.
     */
    @SuppressWarnings("MethodWrapsMethod")
	public Vector enumRegistryKey(GvRegistryKey key)
	{
        return enumRegistryKey(getHiveHandle(key), key.getSubKey());
    }

	/**
	 * The native library returns the names as one '|'-separated string, which parseEnum splits
	 * into a Vector.
	 */
	public static Vector enumRegistryKey(int nHive, String subKey)
	{
		String strkeys = enumRegKey(nHive, subKey);
		return parseEnum(strkeys);
	}

    /**
     * Declared to throw IllegalArgumentException, so enumRegistryKey can propagate it to callers.
     */
    static native String enumRegKey(int nHive, String subKey) throws IllegalArgumentException;

    /**
     * Get a java.util.Vector containing the value names (as Strings) under
     * a registry key.
     * @param key   the GvRegistryKey object referencing the registry key for which a value name is required
     * @return java.util.Vector containing a list of value names as Strings.
     */
    @SuppressWarnings("MethodWrapsMethod")
	public Vector enumValueNames(GvRegistryKey key)
	{
        return enumValueNames(getHiveHandle(key), key.getSubKey());
    }

	public static Vector enumValueNames(int nHive, String subKey)
	{
		String strvalues = enumRegKeyValueNames(nHive, subKey);
		return parseEnum(strvalues);
	}

    static native String enumRegKeyValueNames(int nHive, String subKey);

    /**
     * This method returns binary data from a registry value.
     * @param key   the key containing the value
     * @param value the value name for which binary data is requested
     * @return INT array containing binary data from the REG_BINARY field
     *
     */
    @SuppressWarnings("MethodWrapsMethod")
	public int[] getBinaryData(GvRegistryKey key, String value)
	{
        return getBinaryData(getHiveHandle(key), key.getSubKey(), value);
    }

	public static native int[] getBinaryData(int nHive, String subKey, String value);

    /**
     * Get the subkey at a specified index.
     * @param parent   the parent of the key to be found
     * @param index the index of the subkey (the first subkey has an index of 0)
     * @return key of the subkey at index index
     * @exception java.lang.ArrayIndexOutOfBoundsException if an invalid index is provided
     */
    public GvRegistryKey getChildKeyAt(GvRegistryKey parent, int index)
		throws ArrayIndexOutOfBoundsException
	{
        GvRegistryKey rtnVal = null;
        // The bounds are checked against the current subkey count, which costs an extra native
        // call; an out-of-range index throws before the native lookup.
        if (index >= 0 && index < getNumKeys(parent))
		{
            String keyName = getChildKeyAt(getHiveHandle(parent), parent.getSubKey(), index);
			// The child key is built from the parent so it keeps the parent's hive.
			rtnVal = new GvRegistryKey(parent, keyName);
            return rtnVal;
        }
		else throw new ArrayIndexOutOfBoundsException();
    }

	public static native String getChildKeyAt(int nHive, String subKey, int index);

    /**
     * This method takes a registry key and a registry value whose
     * value is expected to be a REG_DWORD and returns it as a long.
     * @param key   the key containing the value
     * @param value the valueName whose DWORD data is desired
     * @return long the value found at the registry location specified.
     *
     */
    @SuppressWarnings("MethodWrapsMethod")
	public long getDwordData(GvRegistryKey key, String value)
	{
        return getDwordData(getHiveHandle(key), key.getSubKey(), value);
    }

	public static native long getDwordData(int nHive, String subKey, String value);

    /**
     * This method provides access to expandable strings.
     * @param key   the key containing the value
     * @param value the valueName to get an expanded string from
     * @param bExpand boolean flag indicating whether to expand the expandable portions of the string
     * @return String the value found at the registry location specified.
     *
     */
    @SuppressWarnings("MethodWrapsMethod")
	public String getExStringData(GvRegistryKey key, String value, boolean bExpand)
	{
        return getExStringData(getHiveHandle(key), key.getSubKey(), value, bExpand);
    }

	public static native String getExStringData(int nHive, String subKey, String value, boolean bExpand);

	/**
	 * Hives are compared by identity, so only the shared constants in GvRegistryKey are
	 * recognized; any other object, including HKEY_INVALID, gives HKINVALID.
	 */
	public static int getHiveHandle(GvRegistryKey key)
	{
		int rtnVal = HKINVALID;
		GvRegistryKey hive = key.getHive();
		     if (hive == GvRegistryKey.HKEY_CLASSES_ROOT)    rtnVal = HKCR;
		else if (hive == GvRegistryKey.HKEY_CURRENT_USER)    rtnVal = HKCU;
		else if (hive == GvRegistryKey.HKEY_LOCAL_MACHINE)   rtnVal = HKLM;
		else if (hive == GvRegistryKey.HKEY_USERS)           rtnVal = HKU;
		else if (hive == GvRegistryKey.HKEY_CURRENT_CONFIG)  rtnVal = HKCC;
		return rtnVal;
	}

    /**
     * Get the number of keys immediately below a key in the registry.
     * @param key   the GvRegistryKey object referencing the registry key for which a count of subkeys is required
     * @return integer containing a count of subkeys
     *
     */
    @SuppressWarnings("MethodWrapsMethod")
	public int getNumKeys(GvRegistryKey key)
	{
        return getNumKeys(getHiveHandle(key), key.getSubKey());
    }

	public static native int getNumKeys(int nHive, String subKey);

    /**
     * This method returns the number of values that are defined at a key
     * within the registry.
     * @param key   the GvRegistryKey object referencing the registry key for which a count of values is required
     * @return integer containing a count of values on the key
     *
     */
    @SuppressWarnings("MethodWrapsMethod")
	public int getNumValues(GvRegistryKey key)
	{
        return getNumValues(getHiveHandle(key), key.getSubKey());
    }

	public static native int getNumValues(int nHive, String subKey);

    /**
     * This method returns the string data represented by a value name.
     * @param key   the key containing the value
     * @param value the valueName whose string data is desired
     * @return String containing the string data of the value
     *
     */
    @SuppressWarnings("MethodWrapsMethod")
	public String getStringData(GvRegistryKey key, String value)
	{
        return getStringData(getHiveHandle(key), key.getSubKey(), value);
    }

	public static native String getStringData(int nHive, String subKey, String value);

    /**
     * This method returns the type of a registry value given the GvRegistryKey and value name.
     * @param key   the key containing the value
     * @param value the valueName whose type is desired
     * @return constant identifying the value type
     *
     */
    @SuppressWarnings("MethodWrapsMethod")
	public int getValueType(GvRegistryKey key, String value)
	{
        return getValueType(getHiveHandle(key), key.getSubKey(), value);
    }

	public static native int getValueType(int nHive, String subKey, String value);

    /** 
     * Check to see if a key exists in the registry.
     * @param key   GvRegistryKey to be queried
     * @return boolean value indicating whether the key exists
     *
     */
    @SuppressWarnings("MethodWrapsMethod")
	public boolean keyExists(GvRegistryKey key)
	{
        return keyExists(getHiveHandle(key), key.getSubKey());
    }

	public static native boolean keyExists(int nHive, String subKey);

	//	splits a '|'-separated name list returned by the native library
	protected static Vector parseEnum(String enumString)
	{
		// Initial capacity 10, growing by 10 as names are added.
		Vector vReturn = new Vector(10, 10);
		if (enumString != null && enumString.length() > 0)
		{
			StringTokenizer st = new StringTokenizer(enumString, "|");
			while (st.hasMoreTokens())
				vReturn.add(st.nextToken());
		}
		return vReturn;
	}

    /**
     * This method sets binary data to a value name specified by a registry key
     * and a value name string.
     * @param key   GvRegistryKey containing the parent key where the value lives
     * @param value String containing the name of the value whose binary data is to be set
     * @param data integer array containing the data to be set
     * @return boolean value indicating success or failure.
     *
     */
    @SuppressWarnings("MethodWrapsMethod")
	public boolean setBinaryData(GvRegistryKey key, String value, int[] data)
		throws IllegalArgumentException
	{
        return setBinaryData(getHiveHandle(key), key.getSubKey(), value, data);
    }

	public static native boolean setBinaryData(int nHive, String subKey, String value, int[] data)
		throws IllegalArgumentException;

    /**
     * This method sets the DWORD data of a value in the registry specified by a registry key
     * and a value name string.
     * @param key   GvRegistryKey object referencing the key where the value lives
     * @param value String containing the name of the value whose DWORD data is to be set
     * @param data long containing the DWORD data to be set
     * @return boolean indicating success or failure of the operation.
     *
     */
    @SuppressWarnings("MethodWrapsMethod")
	public boolean setDwordData(GvRegistryKey key, String value, long data)
		throws IllegalArgumentException
	{
        return setDwordData(getHiveHandle(key), key.getSubKey(), value, data);
    }

	public static native boolean setDwordData(int nHive, String subKey, String value, long data)
		throws IllegalArgumentException;

    /**
     * This method sets the string data of a value in the registry specified by a registry key
     * and a value name string.
     * @param key   GvRegistryKey containing the key where the value lives
     * @param value String containing the name of the value whose string data is to be set
     * @param data string containing the REG_SZ data to be set
     * @return boolean value indicating the success or failure of the operation.
     *
     */
    @SuppressWarnings("MethodWrapsMethod")
	public boolean setStringData(GvRegistryKey key, String value, String data)
	{
        return setStringData(getHiveHandle(key), key.getSubKey(), value, data);
    }

	public static native boolean setStringData(int nHive, String subKey, String value, String data);

    /**
     * For a specified key, this method checks to see if a valueName
     * currently exists within it.
     * @param key   GvRegistryKey containing the parent key to be queried
     * @param value String containing the value name to be searched for within the key
     * @return boolean indicating if the valuename exists within the key.
     *
     */
    @SuppressWarnings("MethodWrapsMethod")
	public boolean valueExists(GvRegistryKey key, String value)
	{
        return valueExists(getHiveHandle(key), key.getSubKey(), value);
    }

	public static native boolean valueExists(int nHive, String subKey, String value);

}
