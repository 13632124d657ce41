/*
 * Maps registry properties to Windows registry values and binds UI datasources to them; this class
 * has a single shared instance. A property string names a hive, a subkey and a value name,
 * separated by File.separator; the static helpers split it, and getValue/setValue use the value
 * type to pick a typed GvRegistry read or write. Datasource registration first ensures the key
 * exists, then hands off to an agent that is created by reflection on first use. restore and save
 * move the whole registry to or from an XML archive in the resources directory.
 */
package com.evromex.properties.datastore.registry;

import com.evromex.properties.GvProperties;
import com.evromex.properties.datasource.GvIDatasourceAgent;
import com.evromex.properties.datasource.GvIDatasourceFormatter;
import com.evromex.properties.datastore.GvAbstractDatastoreAgent;
import com.evromex.properties.datastore.GvIPropertiesStore;
import com.evromex.util.InitializableHashtable;
import com.evromex.util.logger.GvLogger;

import java.io.File;
import java.io.Serializable;
import java.util.Map;

/**
 * Title:        GvRegistryManager<br>
 * Description:  Entry point for properties persistence - provides the following services:<br>
 * <ol>
 *     <li>GvRegistry creation</li>
 *     <li>Datasource registration</li>
 * </ol>
 *
 */

public class GvRegistryManager extends GvAbstractDatastoreAgent
{
    //  Datasource agent
    //
    protected static final String kDATASOURCE_AGENT_CLASSNAME_DEFAULT=
        "com.evromex.properties.datasource.GvSwingDatasourceAgent";

    //  Archive file
    //
    protected static final String kARCHIVE_FILENAME =
        (String)GvProperties.getProperty(GvProperties.kPROPERTY_RESOURCES_DIRECTORY) +
        "RegistryArchive.xml";

    //  Registrykeys
    //
    public static final GvRegistryKey kREGISTRY_KEY_MAIN =
        new GvRegistryKey(GvRegistryKey.HKEY_LOCAL_MACHINE, "Software/Intel/LanDesk/VirusProtect6/CurrentVersion");

    /**
     * Child keys of the main key, held as the path strings that GvRegistryKey.getPath builds.
     */
    public static final String kREGISTRY_KEY_PARENT_SERVER =
        new GvRegistryKey(kREGISTRY_KEY_MAIN,"Parent").getPath();

    public static final String kREGISTRY_KEY_CLIENT_GROUP =
        new GvRegistryKey(kREGISTRY_KEY_MAIN,"ClientGroup").getPath();

    public static final String kREGISTRY_KEY_PRODUCT_VERSION =
        new GvRegistryKey(kREGISTRY_KEY_MAIN,"ProductVersion").getPath();

    public static final String kREGISTRY_KEY_SCAN_ENGINE_VERSION =
        new GvRegistryKey(kREGISTRY_KEY_MAIN,"ScanEngineVersion").getPath();

	public static final String kREGISTRY_KEY_VIRUS_DEF_DATE =
		new GvRegistryKey(kREGISTRY_KEY_MAIN,"PatternFileDate").getPath();

	public static final String kREGISTRY_KEY_VIRUS_DEF_REV =
		new GvRegistryKey(kREGISTRY_KEY_MAIN,"PatternFileRevision").getPath();

	/**
	 * Stays null until setDatasourceAgent or the first getDatasourceAgent call sets it; after
	 * that, setDatasourceAgent has no effect.
	 */
	protected static String datasourceAgentClassname = null;
	protected static GvIDatasourceAgent datasourceAgent = null;

    //  Singleton object
    //
    protected static GvRegistryManager registryManager = new GvRegistryManager();

	//	Registry hive names vs. hive keys
	//
    protected static Map hivesByName =
        new InitializableHashtable
        (
            new Object[][]
            {
                { GvRegistryKey.HKEY_CLASSES_ROOT.getName(),  GvRegistryKey.HKEY_CLASSES_ROOT },
                { GvRegistryKey.HKEY_CURRENT_USER.getName(),  GvRegistryKey.HKEY_CURRENT_USER },
                { GvRegistryKey.HKEY_LOCAL_MACHINE.getName(), GvRegistryKey.HKEY_LOCAL_MACHINE },
                { GvRegistryKey.HKEY_USERS.getName(),  GvRegistryKey.HKEY_USERS },
                { GvRegistryKey.HKEY_CURRENT_CONFIG.getName(),  GvRegistryKey.HKEY_CURRENT_CONFIG },
                { GvRegistryKey.HKEY_INVALID.getName(),GvRegistryKey.HKEY_INVALID }
            }
        );

    /**
     * Private, so registryManager is the only instance; callers reach it through
     * getRegistryManager.
     */
    private GvRegistryManager()
    {
        super();
    }

	public static GvIDatasourceAgent getDatasourceAgent()
	{
		// Lazy creation that is not synchronized; the agent class needs a public no-argument
		// constructor for newInstance.
		if (datasourceAgent == null)
		{
			if (datasourceAgentClassname == null)
				datasourceAgentClassname = kDATASOURCE_AGENT_CLASSNAME_DEFAULT;
			try
			{
				datasourceAgent = (GvIDatasourceAgent)Class.forName(datasourceAgentClassname).newInstance();
			}
			catch (Exception e)
			{
				GvLogger.logError(GvRegistryManager.class, e);
				// An unchecked Error propagates to the caller; datasourceAgent stays null, so the
				// next call tries again.
				throw new Error("GvRegistryManager.getDatasourceAgent(): can't instantiate " + datasourceAgentClassname, e);
			}
		}
		return datasourceAgent;
	}

    public static String getDatasourceAgentClassname()
    {
		return datasourceAgentClassname;
    }

    public GvIPropertiesStore getProperties()
    {
		return null;	//	no dependent properties object
    }

    public Map getPropertiesMap()
    {
		return null;
    }

    public Object getProperty(String property)
    {
		// Reads the registry directly on every call; there is no cached map, which is why
		// getPropertiesMap returns null.
		return getValue(property);
    }

    public Object getPropertyExternal(String propertyKey)
    {
		return getProperties().getPropertyExternal(propertyKey);
    }

	public static GvRegistryKey getPropertyHive(String property)
	{
		// Example with separator "\": for "ROOT\a\b\Name" the root is "ROOT". A property with no
		// separator gives substring(0, -1) and throws StringIndexOutOfBoundsException.
		String root = property.substring(0, property.indexOf(File.separator));
		GvRegistryKey hive = (GvRegistryKey)hivesByName.get(root);
		if (hive == null)
		{
			throw new IllegalArgumentException("Invalid property root");
		}
		return hive;
	}

	public static GvRegistryKey getPropertyKey(String property)
	{
		GvRegistryKey hive = getPropertyHive(property);
		String subKey = getPropertySubKey(property);
		return new GvRegistryKey(hive, subKey);
	}

	public static String getPropertySubKey(String property)
	{
		// For "ROOT\a\b\Name", valuePath is "\a\b\Name" and the subkey is "\a\b", keeping its
		// leading separator.
		String valuePath = property.substring(property.indexOf(File.separator));
		return valuePath.substring(0, valuePath.lastIndexOf(File.separator));
	}

	public static String  getPropertyValueName(String property)
	{
		// For "ROOT\a\b\Name" this yields "Name"; with no separator it returns the whole string.
		return property.substring(property.lastIndexOf(File.separator) + 1);
	}

	public static GvRegistryManager getRegistryManager()
	{
		return registryManager;
	}

	public static Object getValue(String property)
	{
		GvRegistryKey key = getPropertyKey(property);
		String value = getPropertyValueName(property);
		return getValue(key, value);
	}

	public static Object getValue(GvRegistryKey key, String value)
	{
		// Any type other than 1, 2 or 3, including a missing value, falls through and returns
		// null.
		int type = GvRegistry.getValueType(key, value);
		Object valueObject = null;

		switch (type)
		{
			case 1:		//	string
				valueObject = GvRegistry.getStringData(key, value);
				break;
			case 2:		//	dword
				// DWORD data is boxed as a Long, and setValue expects a Long back for this type.
				valueObject = new Long(GvRegistry.getDwordData(key, value));
				break;
			case 3:		//	binary
				valueObject = GvRegistry.getBinaryData(key, value);
				break;
		}

		return valueObject;
	}

	public Object registerDatasource(String property, Object datasource) throws Exception
	{
		return registerDatasource(property, datasource, (GvIDatasourceFormatter)null);
	}

	public Object registerDatasource
		(String property, Object datasource, GvIDatasourceFormatter formatter) throws Exception
	{
		return registerDatasource(property, datasource, null, formatter);
	}

	/**
	 * Returns an Object[] of current values in the same order as properties, each one registered
	 * without a formatter.
	 */
	public Object registerDatasource(String[] properties, Object datasource) throws Exception
	{
		Object[] currentValues = new Object[properties.length];
		for (int i=0; i<properties.length; i++)
			currentValues[i] = registerDatasource(properties[i], datasource, (GvIDatasourceFormatter)null);
		return currentValues;
	}

	public Object registerDatasource
		(String property, Object datasource, Map valueMap) throws Exception
	{
		return registerDatasource(property, datasource, valueMap, null);
	}

	public Object registerDatasource
		(String property, Object datasource, Map valueMap, GvIDatasourceFormatter formatter) throws Exception
	{
		// Passing false means an existing key is not an error; the key is created before the agent
		// registers the datasource.
		GvRegistry.createKey(getPropertyKey(property), false);
		// This manager is passed as the store the agent works against, along with the optional
		// value map and formatter.
		Object currentValue =
			getDatasourceAgent().registerDatasource(property, datasource, null, this, valueMap, formatter);
		return currentValue;
	}

	public void registerDatasourceGroup
	(
        Object[]    datasourceGroup,
        Object      commitSource,
        Object      cancelSource
    ) throws Exception
    {
		getDatasourceAgent().registerDatasourceGroup(datasourceGroup, commitSource, cancelSource);
    }

	public static void restore()
	{
		// If there is no archive, the current registry is kept; restore failures are logged and
		// swallowed.
		if (new File(kARCHIVE_FILENAME).exists())
		{
			try
			{
				GvRegistry.setRegistry
				(
					(GvIRegistry)GvProperties.getPersistenceService().restore(new File(kARCHIVE_FILENAME).toURL())
				);
			}
			catch (Throwable t)
			{
				GvLogger.logError(GvRegistryManager.class, t);
			}
		}
	}

	public File save()
	{
		Object registry = GvRegistry.getRegistry();
		File archive = null;

		// Only a Serializable registry is saved; in every other case, and on any failure, the
		// method returns null.
		if (registry instanceof Serializable)
		{
			try
			{
				archive =
					GvProperties.getPersistenceService().save
					(
						registry, null, (Object[][])null,
						kARCHIVE_FILENAME, false
					);
			}
			catch (Throwable t)
			{
				GvLogger.logError(GvRegistryManager.class, t);
			}
		}

		return archive;
	}

	public static void setDatasourceAgent(String datasourceAgentClassnameNew)
	{
        // The first caller wins, and only if getDatasourceAgent has not already filled in the
        // default.
        if (getDatasourceAgentClassname() == null)
            datasourceAgentClassname = datasourceAgentClassnameNew;
	}

	public void setProperties(GvIPropertiesStore properties)
	{
		//	no-op - no dependent parameters object
   }

	public Object setProperty(String property, Object valueObject)
	{
		return setValue(property, valueObject);
	}

	public String setProperty(String property, String value)
	{
		Object oldValue = setValue(property, value);
		// Converts the returned old value to a String; a null old value stays null.
		return (oldValue != null) ? oldValue.toString() : null;
	}

    public Object setPropertyExternal(String propertyKey, Object value)
    {
		return getProperties().setPropertyExternal(propertyKey, value);
    }

	public static void setRegistry(String registryClassnameNew)
	{
		GvRegistry.setRegistry(registryClassnameNew);
	}

	public static Object setValue(String property, Object valueObject)
	{
		GvRegistryKey key = getPropertyKey(property);
		String value = getPropertyValueName(property);
		Object valueTyped = valueObject;
		// Only string-typed values are converted, with toString, so callers may pass any object
		// for them; a null valueObject then throws NullPointerException.
		switch (GvRegistry.getValueType(key, value))
		{
			case 1:		//	string
				valueTyped = valueObject.toString();
				break;
		}
		return setValue(key, value, valueTyped);
	}

	public static Object setValue(GvRegistryKey key, String value, Object valueObject)
	{
		// The old value is read before the write so it can be returned. For a DWORD the object
		// must be a Long and for binary an int[], otherwise the cast throws ClassCastException.
		int type = GvRegistry.getValueType(key, value);
		Object oldValue = null;
		boolean nativeOK = true;

		switch (type)
		{
			case 1:		//	string
				oldValue = GvRegistry.getStringData(key, value);
				nativeOK = GvRegistry.setStringData(key, value, (String)valueObject);
				break;
			case 2:		//	dword
				oldValue = new Long(GvRegistry.getDwordData(key, value));
				nativeOK = GvRegistry.setDwordData(key, value, (Long)valueObject);
				break;
			case 3:		//	binary
				oldValue = GvRegistry.getBinaryData(key, value);
				nativeOK = GvRegistry.setBinaryData(key, value, (int[])valueObject);
				break;
		}

		// Returns the old value on success, or an IllegalArgumentException instance (not thrown)
		// when the native set reports failure. An unrecognised type writes nothing and returns
		// null.
		return nativeOK ? oldValue : new IllegalArgumentException();
	}

}
