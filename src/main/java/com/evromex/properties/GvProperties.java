/*
 * Keeps an application-wide registry of properties whose keys are interned strings of the form
 * namespace.name, mostly reached through static methods that go through one shared instance built
 * by the static block. A PropertiesTable holds one group table per namespace and creates the group
 * on first read or write; the group named by kNAMESPACE holds both the register of keys with their
 * GvPropertyAttributes and the root table itself. The static block makes its bootstrap keys before
 * the instance exists and registers them after it, then defines the remaining keys and adds the
 * shell-command listener last. getPropertyDefaultValue derives platform, directory, service and
 * version values, many of them from one another in chains. Shell commands are requested by setting
 * a property whose listener runs them and stores the response.
 */
package com.evromex.properties;

import com.evromex.app.GvLauncher;
import com.evromex.properties.datastore.GvGeoCoordinates;
import com.evromex.properties.datastore.GvIDatastoreAgent;
import com.evromex.properties.datastore.GvIGeoCoordinates;
import com.evromex.properties.datastore.GvIPropertiesOwner;
import com.evromex.properties.datastore.GvIPropertiesStore;
import com.evromex.properties.datastore.GvPropertiesTable;
import com.evromex.util.GvFileUtil;
import com.evromex.util.GvNetUtil;
import com.evromex.util.GvPlatformUtil;
import com.evromex.util.GvSWTUtil;
import com.evromex.util.GvZip;
import com.evromex.util.InitializableHashtable;
import com.evromex.util.logger.GvLogger;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.management.ManagementFactory;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * One instance exists, made by the static block; its PropertiesTable is the root of all property
 * storage, and the instance also listens to its own group for shell command requests.
 */
public class GvProperties implements PropertyChangeListener {

	/**
	 * Part before the last dot of every key defined here, so it also names the group table that
	 * holds the register, the root table and all these keys' values.
	 */
	public static final String kNAMESPACE = "com.evromex.properties.GvProperties";
	/**
	 * These are assigned in the static block, not as compile-time constants, so their order there
	 * matters: a key read by a method before its assignment reads as null, which several methods
	 * test for.
	 */
	public static final String 	kPROPERTY_ATTRIBUTES;
	public static final String 	kPROPERTY_CLASS;
	public static final String 	kPROPERTY_DESCRIPTION;
	public static final String 	kPROPERTY_DESCRIPTION_SHORT;
	public static final String 	kPROPERTY_FORMAT;
	public static final String 	kPROPERTY_LOCK;
	public static final String 	kPROPERTY_NAME;
	public static final String 	kPROPERTY_NAMESPACES;
	public static final String 	kPROPERTY_PROPERTIES;
	public static final String 	kPROPERTY_REGISTERED_KEY;
	public static final String 	kPROPERTY_REGISTERED_PROPERTIES;
	public static final String 	kPROPERTY_SCOPE;
	public static final String 	kPROPERTY_TRANSIENT;
	public static final String 	kPROPERTY_UPDATES_KEYS;
	public static final String 	kPROPERTY_VALUE;
	public static final String 	kPROPERTY_UPDATED_PROPERTIES;
	public static final String 	kPROPERTY_ROOT_CLASSNAME;
	public static final String 	kPROPERTY_ROOT_CLASS_LOCATION;
	public static final String 	kPROPERTY_ROOT_LOCATION;
	public static final String 	kPROPERTY_APP_DATA_DIRECTORY;
	public static final String 	kPROPERTY_APPS_DATA_DIRECTORY;
	public static final String 	kPROPERTY_APPS_DIRECTORY;
	public static final String 	kPROPERTY_CONFIGURATION_DIRECTORY;
	public static final String 	kPROPERTY_DESKTOP_DIRECTORY;
	public static final String 	kPROPERTY_DOCUMENTS_DIRECTORY;
	public static final String 	kPROPERTY_FONT_DIRECTORY;
	public static final String 	kPROPERTY_HOME_DIRECTORY;
	public static final String 	kPROPERTY_IMAGE_DIRECTORY;
	public static final String 	kPROPERTY_INSTALL_DIRECTORY;
	public static final String 	kPROPERTY_LIBRARY_DIRECTORY;
	public static final String 	kPROPERTY_RESOURCES_DIRECTORY;
	public static final String 	kPROPERTY_SPLASH_DIRECTORY;
	public static final String 	kPROPERTY_TEMP_DIRECTORY;
	public static final String 	kPROPERTY_UNIT_TESTS_DIRECTORY;
	public static final String 	kPROPERTY_WORKING_DIRECTORY;
	public static final String 	kPROPERTY_OPERATING_SYSTEM;
	public static final String 	kPROPERTY_OPERATING_SYSTEM_ARCHITECTURE;
	public static final String 	kPROPERTY_OPERATING_SYSTEM_VERSION;
	public static final String 	kPROPERTY_META_SERIALIZABLE_PROPERTIES;
	public static final String 	kPROPERTY_HOSTNAME;
	public static final String 	kPROPERTY_PROCESS_ID;
	public static final String 	kPROPERTY_MAC_ADDRESS;
	public static final String 	kPROPERTY_GEO_COORDINATES;
	public static final String 	kPROPERTY_CREDENTIALS;
	public static final String 	kPROPERTY_CLASSPATH;
	public static final String 	kPROPERTY_VM_CLASSPATH;
	public static final String 	kPROPERTY_ROOT_BUILD_TIME;
	public static final String 	kPROPERTY_GROUP;
	public static final String 	kPROPERTY_MODE;
	public static final String 	kPROPERTY_OWNER;
	public static final String 	kPROPERTY_NAMING_SERVICE_CLASSNAME;
	public static final String 	kPROPERTY_NAMING_SERVICE;
	public static final String 	kPROPERTY_MANAGEMENT_SERVICE_CLASSNAME;
	public static final String 	kPROPERTY_MANAGEMENT_SERVICE;
	public static final String 	kPROPERTY_COLUMN;
	public static final String 	kPROPERTY_DATABASE;
	public static final String 	kPROPERTY_DATABASE_PROVIDER;
	public static final String 	kPROPERTY_PROPERTIES_STORE_ID;
	public static final String 	kPROPERTY_TABLE;
	public static final String 	kPROPERTY_PERSISTENCE_POLICY;
	public static final String 	kPROPERTY_PERSISTENCE_SERVICE_CLASSNAME;
	public static final String 	kPROPERTY_PERSISTENCE_SERVICE;
	public static final String 	kPROPERTY_PERSISTENCE_TIMESTAMP;
	public static final String 	kPROPERTY_LISTENER_ADDED;
	public static final String 	kPROPERTY_LISTENER_REMOVED;
	public static final String 	kPROPERTY_SHELL_COMMAND_REQUEST;
	public static final String 	kPROPERTY_SHELL_COMMAND_RESPONSE;
	public static final String 	kPROPERTY_SHELL_COMMAND_SYNCHRONOUS;
	public static final String 	kPROPERTY_SHELL_PROMPT_RESPONSE;
	public static final String 	kPROPERTY_ABOUT_MEDIA_URL;
	public static final String 	kPROPERTY_APP_CLASSNAME;
	public static final String 	kPROPERTY_APP_DATA_DIRECTORY_NAME;
	public static final String 	kPROPERTY_CONFIGURATION;
	public static final String 	kPROPERTY_CONFIGURATION_FILE;
	public static final String 	kPROPERTY_CONFIGURATION_FILENAME;
	public static final String 	kPROPERTY_DEFAULT;
	public static final String 	kPROPERTY_DESTINATION;
	public static final String 	kPROPERTY_LOG_DIRECTORY;
	public static final String 	kPROPERTY_LOGGER_CONFIGURATION_FILE;
	public static final String 	kPROPERTY_LOGGERS_LEVELS;
	public static final String 	kPROPERTY_LOG_NAME;
	public static final String 	kPROPERTY_OBJECT_VIEW_CLASSNAME;
	public static final String 	kPROPERTY_RELEASE;
	public static final String 	kPROPERTY_SCRATCHPAD;
	public static final String 	kPROPERTY_SOURCE;
	public static final String 	kPROPERTY_STATE;
	public static final String 	kPROPERTY_STATUS;
	public static final String 	kPROPERTY_VERSION;
	public static final String 	kPROPERTY_VERSION_VM;

	/**
	 * Attribute keys reuse property key strings, so an attribute is stored under the same interned
	 * key that names the matching property.
	 */
	public static final String 	kATTRIB_CLASS;
	public static final String 	kATTRIB_DESCRIPTION;
	public static final String 	kATTRIB_DESCRIPTION_SHORT;
	public static final String 	kATTRIB_DISPLAY_NAME;
	public static final String 	kATTRIB_FORMAT;
	public static final String 	kATTRIB_LOCK;
	public static final String 	kATTRIB_NAMESPACE;
	public static final String 	kATTRIB_PROPERTY_NAME;
	public static final String 	kATTRIB_SCOPE;
	public static final String 	kATTRIB_TRANSIENT;
	public static final String 	kATTRIB_UPDATES_KEYS;

	/**
	 * Value used to mark a property whose value is not known.
	 */
	public static final String	kPROPERTY_VALUE_UNKNOWN = "com.evromex.properties.GvProperties.unknown";
	/**
	 * Values that the operating-system and architecture defaults in getPropertyDefaultValue
	 * return; Vista is declared here but that method never picks it.
	 */
	public static final String	kPROPERTY_OPERATING_SYSTEM_ARCHITECTURE_I386 = "i386";
	public static final String	kPROPERTY_OPERATING_SYSTEM_LINUX = "linux";
	public static final String	kPROPERTY_OPERATING_SYSTEM_MAC_OSX = "macOSX";
	public static final String	kPROPERTY_OPERATING_SYSTEM_WINDOWS_7 = "windows7";
	public static final String	kPROPERTY_OPERATING_SYSTEM_WINDOWS_VISTA = "windowsVista";
	public static final String	kPROPERTY_OPERATING_SYSTEM_WINDOWS_XP = "windowsXP";

	/**
	 * State codes run from 0 to 4 in order; MAX equals STOPPED, the highest code.
	 */
	public static final int kPROPERTY_STATE_INITIAL = 0;
	public static final int kPROPERTY_STATE_BOOTED = 1;
	public static final int kPROPERTY_STATE_RUN = 2;
	public static final int kPROPERTY_STATE_SHUTDOWN = 3;
	public static final int kPROPERTY_STATE_STOPPED = 4;
	public static final int kPROPERTY_STATE_MAX = 4;

	/**
	 * Status codes run from 0 (OK) to 4 (FATAL).
	 */
	public static final int kPROPERTY_STATUS_OK = 0;
	public static final int kPROPERTY_STATUS_INFO = 1;
	public static final int kPROPERTY_STATUS_WARN = 2;
	public static final int kPROPERTY_STATUS_ERROR = 3;
	public static final int kPROPERTY_STATUS_FATAL = 4;

	public static final String	kATTRIB_VALUE_NOACCESS = "noaccess";
	public static final boolean	kATTRIB_VALUE_PERSISTENT = false;
	public static final String	kATTRIB_VALUE_PRIVATE = "private";
	public static final String	kATTRIB_VALUE_PROTECTED = "protected";
	public static final String	kATTRIB_VALUE_PUBLIC = "public";
	public static final String	kATTRIB_VALUE_READONLY = "readonly";
	public static final String	kATTRIB_VALUE_READWRITE = "readwrite";
	public static final boolean	kATTRIB_VALUE_TRANSIENT = true;
	public static final String	kATTRIB_VALUE_WRITEONLY = "writeonly";

	/**
	 * Defaults returned by getPropertyDefaultValue for the classname keys; the persistence default
	 * uses the '$' binary name of the nested class, the form Class.forName needs for a nested
	 * class.
	 */
	public static final String kPROPERTY_CONFIGURATION_FILENAME_DEFAULT = "config.xml";
	public static final String kPROPERTY_MANAGEMENT_SERVICE_CLASSNAME_DEFAULT = "com.evromex.properties.scoop.GvNullManagementService";
	public static final String kPROPERTY_NAMING_SERVICE_CLASSNAME_DEFAULT = "com.evromex.properties.scoop.GvRegistry";
	public static final String kPROPERTY_PERSISTENCE_SERVICE_CLASSNAME_DEFAULT = "com.evromex.properties.GvProperties$NullPersistenceManager";

	/**
	 * Kept lowercase because initialize(String[]) lowercases each argument before comparing, so
	 * "-Config" and "-CONFIG" also match.
	 */
	public static final String kARGKEY_CONFIGFILE = "-config".intern(); // $NON-NLS-1$

	/**
	 * A command string with this prefix is tokenized with quote handling by
	 * execCommandArrayFromEncodedShellCommand; one without it is split on ';' in execCommands.
	 */
	public static final String kENCODED_SHELL_COMMAND_PREFIX = "GvShellCommand:";

	/**
	 * Set as the constructor's first step; static methods that read or write properties go through
	 * it, so they only work once the static block has made the instance.
	 */
	protected static GvProperties sharedInstance;

	static {
		// These three come first because makePropertyAttributes and makePropertyKey read them to
		// name the namespace and name attributes of every key made below.
		kATTRIB_NAMESPACE = "com.evromex.properties.GvProperties.namespaces".intern();
		kATTRIB_PROPERTY_NAME = "com.evromex.properties.GvProperties.name".intern();
		kATTRIB_TRANSIENT = "com.evromex.properties.GvProperties.transient".intern();

		// bootstrap keys are made without registration, which follows once the instance exists
		List<String> bootstrapProperties = new Vector<String>();
		// While the register does not exist yet, kPROPERTY_REGISTERED_PROPERTIES reads as null, so
		// getPropertyRegisteredKey returns null and makePropertyAttributes stores each pair under
		// its raw key with a warning; kATTRIB_UPDATES_KEYS is also null, so makePropertyKey skips
		// its updates check.
		kPROPERTY_ATTRIBUTES = makePropertyKey(makePropertyAttributes(
				kATTRIB_NAMESPACE, kNAMESPACE,
				kATTRIB_PROPERTY_NAME, "attributes"), false);
		bootstrapProperties.add(kPROPERTY_ATTRIBUTES);
		kPROPERTY_CLASS = makePropertyKey(makePropertyAttributes(
				kATTRIB_NAMESPACE, kNAMESPACE,
				kATTRIB_PROPERTY_NAME, "class"), false);
		bootstrapProperties.add(kPROPERTY_CLASS);
		kPROPERTY_DESCRIPTION = makePropertyKey(makePropertyAttributes(
				kATTRIB_NAMESPACE, kNAMESPACE,
				kATTRIB_PROPERTY_NAME, "description"), false);
		bootstrapProperties.add(kPROPERTY_DESCRIPTION);
		kPROPERTY_DESCRIPTION_SHORT = makePropertyKey(makePropertyAttributes(
				kATTRIB_NAMESPACE, kNAMESPACE,
				kATTRIB_PROPERTY_NAME, "descriptionShort"), false);
		bootstrapProperties.add(kPROPERTY_DESCRIPTION_SHORT);
		kPROPERTY_FORMAT = makePropertyKey(makePropertyAttributes(
				kATTRIB_NAMESPACE, kNAMESPACE,
				kATTRIB_PROPERTY_NAME, "format"), false);
		bootstrapProperties.add(kPROPERTY_FORMAT);
		kPROPERTY_LOCK = makePropertyKey(makePropertyAttributes(
				kATTRIB_NAMESPACE, kNAMESPACE,
				kATTRIB_PROPERTY_NAME, "lock"), false);
		bootstrapProperties.add(kPROPERTY_LOCK);
		kPROPERTY_NAME = makePropertyKey(makePropertyAttributes(
				kATTRIB_NAMESPACE, kNAMESPACE,
				kATTRIB_PROPERTY_NAME, "name"), false);
		bootstrapProperties.add(kPROPERTY_NAME);
		kPROPERTY_NAMESPACES = makePropertyKey(makePropertyAttributes(
				kATTRIB_NAMESPACE, kNAMESPACE,
				kATTRIB_PROPERTY_NAME, "namespaces"), false);
		bootstrapProperties.add(kPROPERTY_NAMESPACES);
		GvPropertyAttributes ownerAttributes = makePropertyAttributes(
				kATTRIB_NAMESPACE, kNAMESPACE,
				kATTRIB_PROPERTY_NAME, "owner",
				kATTRIB_TRANSIENT, true);
		kPROPERTY_OWNER = makePropertyKey(ownerAttributes, false);
		bootstrapProperties.add(kPROPERTY_OWNER);
		kPROPERTY_PROPERTIES = makePropertyKey(makePropertyAttributes(
				kATTRIB_NAMESPACE, kNAMESPACE,
				kATTRIB_PROPERTY_NAME, "properties"), false);
		bootstrapProperties.add(kPROPERTY_PROPERTIES);
		kPROPERTY_REGISTERED_KEY = makePropertyKey(makePropertyAttributes(
				kATTRIB_NAMESPACE, kNAMESPACE,
				kATTRIB_PROPERTY_NAME, "registeredKey"), false);
		bootstrapProperties.add(kPROPERTY_REGISTERED_KEY);
		kPROPERTY_TRANSIENT = makePropertyKey(makePropertyAttributes(
				kATTRIB_NAMESPACE, kNAMESPACE,
				kATTRIB_PROPERTY_NAME, "transient"), false);
		bootstrapProperties.add(kPROPERTY_TRANSIENT);
		kPROPERTY_VALUE = makePropertyKey(makePropertyAttributes(
				kATTRIB_NAMESPACE, kNAMESPACE,
				kATTRIB_PROPERTY_NAME, "value"), false);
		bootstrapProperties.add(kPROPERTY_VALUE);
		// Left out of the bootstrap list because the constructor's last step already stores an
		// attributes object for this key in the register.
		kPROPERTY_REGISTERED_PROPERTIES = makePropertyKey(makePropertyAttributes(
				kATTRIB_NAMESPACE, kNAMESPACE,
				kATTRIB_PROPERTY_NAME, "registeredProperties"), false);

		// From here an attribute lookup and a property lookup share one interned string;
		// kATTRIB_DISPLAY_NAME and kATTRIB_DESCRIPTION_SHORT are the same key.
		kATTRIB_CLASS = kPROPERTY_CLASS;
		kATTRIB_DESCRIPTION = kPROPERTY_DESCRIPTION;
		kATTRIB_DESCRIPTION_SHORT = kPROPERTY_DESCRIPTION_SHORT;
		kATTRIB_DISPLAY_NAME = kPROPERTY_DESCRIPTION_SHORT;
		kATTRIB_FORMAT = kPROPERTY_FORMAT;
		kATTRIB_LOCK = kPROPERTY_LOCK;

		// Must follow the bootstrap keys, which the constructor uses as register keys, and precede
		// every registering call, since registerProperty reaches the register through
		// sharedInstance.
		new GvProperties();	// singleton

		// Each bootstrap key was put into the register by the constructor with a plain string as
		// its value. getPropertyAttributes swaps that string for an attributes object, and
		// registerProperty then stamps it with its registered key. registerProperty does not
		// overwrite an existing entry, so the object built here is the one kept. The owner key,
		// which the constructor leaves out, is registered with its declared attributes, so it
		// stays transient.
		for (String propertyKey: bootstrapProperties) {
			// The identity test is enough because every key comes from makePropertyKey, which
			// interns it.
			registerProperty(propertyKey, propertyKey == kPROPERTY_OWNER ? ownerAttributes : getPropertyAttributes(propertyKey));
		}

		// From here each key is registered: the bootstrap attribute keys now have register entries
		// carrying a registered key, so makePropertyAttributes finds them and stores each pair
		// through setProperty instead of the raw put.
		kPROPERTY_SCOPE = makePropertyKey(kNAMESPACE, "scope");
		kATTRIB_SCOPE = kPROPERTY_SCOPE;
		// kATTRIB_UPDATES_KEYS stays null until this assignment returns, so the scope and
		// updatesKeys keys themselves skip the updates check inside makePropertyKey.
		kPROPERTY_UPDATES_KEYS = makePropertyKey(kNAMESPACE, "updatesKeys");
		kATTRIB_UPDATES_KEYS = kPROPERTY_UPDATES_KEYS;
		// The three-argument overload also stores the transient flag in the registered attributes;
		// keys made with two arguments carry no transient attribute.
		kPROPERTY_UPDATED_PROPERTIES = makePropertyKey(kNAMESPACE, "updatedProperties", true);
		kPROPERTY_ROOT_CLASSNAME = makePropertyKey(kNAMESPACE, "rootClassname", true);
		kPROPERTY_ROOT_CLASS_LOCATION = makePropertyKey(kNAMESPACE, "rootClassLocation", true);
		kPROPERTY_ROOT_LOCATION = makePropertyKey(kNAMESPACE, "rootLocation", true);
		kPROPERTY_APP_DATA_DIRECTORY = makePropertyKey(kNAMESPACE, "appDataDirectory", true);
		kPROPERTY_APPS_DATA_DIRECTORY = makePropertyKey(kNAMESPACE, "appsDataDirectory", true);
		kPROPERTY_APPS_DIRECTORY = makePropertyKey(kNAMESPACE, "appsDirectory", true);
		kPROPERTY_CONFIGURATION_DIRECTORY = makePropertyKey(kNAMESPACE, "configurationDirectory", true);
		kPROPERTY_DESKTOP_DIRECTORY = makePropertyKey(kNAMESPACE, "desktopDirectory", true);
		kPROPERTY_DOCUMENTS_DIRECTORY = makePropertyKey(kNAMESPACE, "documentsDirectory", true);
		kPROPERTY_FONT_DIRECTORY = makePropertyKey(kNAMESPACE, "fontDirectory", true);
		kPROPERTY_HOME_DIRECTORY = makePropertyKey(kNAMESPACE, "homeDirectory", true);
		kPROPERTY_IMAGE_DIRECTORY = makePropertyKey(kNAMESPACE, "imageDirectory", true);
		kPROPERTY_INSTALL_DIRECTORY = makePropertyKey(kNAMESPACE, "installDirectory", true);
		kPROPERTY_LIBRARY_DIRECTORY = makePropertyKey(kNAMESPACE, "libraryDirectory", true);
		kPROPERTY_RESOURCES_DIRECTORY = makePropertyKey(kNAMESPACE, "resourcesDirectory", true);
		kPROPERTY_SPLASH_DIRECTORY = makePropertyKey(kNAMESPACE, "splashDirectory", true);
		kPROPERTY_TEMP_DIRECTORY = makePropertyKey(kNAMESPACE, "tempDirectory", true);
		kPROPERTY_UNIT_TESTS_DIRECTORY = makePropertyKey(kNAMESPACE, "unitTestsDirectory", true);
		kPROPERTY_WORKING_DIRECTORY = makePropertyKey(kNAMESPACE, "workingDirectory", true);
		kPROPERTY_OPERATING_SYSTEM = makePropertyKey(kNAMESPACE, "operatingSystem", true);
		kPROPERTY_OPERATING_SYSTEM_ARCHITECTURE = makePropertyKey(kNAMESPACE, "operatingSystemArchitecture", true);
		kPROPERTY_OPERATING_SYSTEM_VERSION = makePropertyKey(kNAMESPACE, "operatingSystemVersion", true);
		kPROPERTY_META_SERIALIZABLE_PROPERTIES = makePropertyKey(kNAMESPACE, "metaSerializableProperties", true);
		kPROPERTY_HOSTNAME = makePropertyKey(kNAMESPACE, "hostname", true);
		kPROPERTY_PROCESS_ID = makePropertyKey(kNAMESPACE, "processId", true);
		kPROPERTY_MAC_ADDRESS = makePropertyKey(kNAMESPACE, "macAddress", true);
		kPROPERTY_GEO_COORDINATES = makePropertyKey(kNAMESPACE, "geoCoordinates", true);
		kPROPERTY_CREDENTIALS = makePropertyKey(kNAMESPACE, "credentials", true);
		kPROPERTY_VM_CLASSPATH = makePropertyKey(kNAMESPACE, "vmClasspath", true);
		kPROPERTY_CLASSPATH = makePropertyKey(kNAMESPACE, "classpath", true);
		kPROPERTY_ROOT_BUILD_TIME = makePropertyKey(kNAMESPACE, "rootBuildTime", true);
		kPROPERTY_GROUP = makePropertyKey(kNAMESPACE, "group");
		kPROPERTY_MODE = makePropertyKey(kNAMESPACE, "mode");
		kPROPERTY_MANAGEMENT_SERVICE_CLASSNAME = makePropertyKey(kNAMESPACE, "managementServiceClassname", true);
		kPROPERTY_MANAGEMENT_SERVICE = makePropertyKey(kNAMESPACE, "managementService", true);
		kPROPERTY_NAMING_SERVICE_CLASSNAME = makePropertyKey(kNAMESPACE, "namingServiceClassname", true);
		kPROPERTY_NAMING_SERVICE = makePropertyKey(kNAMESPACE, "namingService", true);
		kPROPERTY_COLUMN = makePropertyKey(kNAMESPACE, "column");
		kPROPERTY_DATABASE = makePropertyKey(kNAMESPACE, "database");
		kPROPERTY_DATABASE_PROVIDER = makePropertyKey(kNAMESPACE, "databaseProvider", true);
		kPROPERTY_PROPERTIES_STORE_ID = makePropertyKey(kNAMESPACE, "propertiesStoreId");
		kPROPERTY_TABLE = makePropertyKey(kNAMESPACE, "table");
		kPROPERTY_PERSISTENCE_POLICY = makePropertyKey(kNAMESPACE, "persistencePolicy", true);
		kPROPERTY_PERSISTENCE_SERVICE_CLASSNAME = makePropertyKey(kNAMESPACE, "persistenceServiceClassname", true);
		kPROPERTY_PERSISTENCE_SERVICE = makePropertyKey(kNAMESPACE, "persistenceService", true);
		// Both constants are the same key, so a timestamp and a store id read and write one value.
		kPROPERTY_PERSISTENCE_TIMESTAMP = kPROPERTY_PROPERTIES_STORE_ID;
		kPROPERTY_LISTENER_ADDED = makePropertyKey(kNAMESPACE, "listenerAdded", true);
		kPROPERTY_LISTENER_REMOVED = makePropertyKey(kNAMESPACE, "listenerRemoved", true);
		kPROPERTY_SHELL_COMMAND_REQUEST = makePropertyKey(kNAMESPACE, "shellCommandRequest", true);
		kPROPERTY_SHELL_COMMAND_RESPONSE = makePropertyKey(kNAMESPACE, "shellCommandResponse", true);
		kPROPERTY_SHELL_COMMAND_SYNCHRONOUS = makePropertyKey(kNAMESPACE, "shellCommandSynchronous", true);
		kPROPERTY_SHELL_PROMPT_RESPONSE = makePropertyKey(kNAMESPACE, "shellPromptResponse", true);
		kPROPERTY_ABOUT_MEDIA_URL = makePropertyKey(kNAMESPACE, "aboutMediaURL", true);
		kPROPERTY_APP_CLASSNAME = makePropertyKey(kNAMESPACE, "appClassname", true);
		kPROPERTY_APP_DATA_DIRECTORY_NAME = makePropertyKey(kNAMESPACE, "appDataDirectoryName", true);
		kPROPERTY_CONFIGURATION = makePropertyKey(kNAMESPACE, "configuration", true);
		kPROPERTY_CONFIGURATION_FILE = makePropertyKey(kNAMESPACE, "configurationFile", true);
		kPROPERTY_CONFIGURATION_FILENAME = makePropertyKey(kNAMESPACE, "configurationFilename", true);
		kPROPERTY_DEFAULT = makePropertyKey(kNAMESPACE, "default");
		kPROPERTY_DESTINATION = makePropertyKey(kNAMESPACE, "destination");
		kPROPERTY_LOG_DIRECTORY = makePropertyKey(kNAMESPACE, "logDirectory", true);
		kPROPERTY_LOGGER_CONFIGURATION_FILE = makePropertyKey(kNAMESPACE, "loggerConfigurationFile");
		kPROPERTY_LOGGERS_LEVELS = makePropertyKey(kNAMESPACE, "loggersLevels");
		kPROPERTY_LOG_NAME = makePropertyKey(kNAMESPACE, "logName");
		kPROPERTY_OBJECT_VIEW_CLASSNAME = makePropertyKey(kNAMESPACE, "objectViewClassname");
		kPROPERTY_RELEASE = makePropertyKey(kNAMESPACE, "release");
		kPROPERTY_SCRATCHPAD = makePropertyKey(kNAMESPACE, "scratchpad", true);
		kPROPERTY_SOURCE = makePropertyKey(kNAMESPACE, "source", true);
		kPROPERTY_STATE = makePropertyKey(kNAMESPACE, "state", true);
		kPROPERTY_STATUS = makePropertyKey(kNAMESPACE, "status", true);
		kPROPERTY_VERSION = makePropertyKey(kNAMESPACE, "version");
		kPROPERTY_VERSION_VM = makePropertyKey(kNAMESPACE, "versionVM", true);

		// Done last because it listens for kPROPERTY_SHELL_COMMAND_REQUEST, which must already be
		// assigned, and looks up this class's group in the finished root table.
		sharedInstance.initialize();
	}

	/**
	 * Root table: its top-level entries map a namespace to that namespace's group table, and this
	 * class's group holds the root table again under kPROPERTY_PROPERTIES.
	 */
	protected PropertiesTable properties;

	/**
	 * Builds root table → {kNAMESPACE: group}, group → {registered properties: register,
	 * properties: root table}. Each bootstrap key is entered in the register with itself as a
	 * plain String value, which getPropertyRegisteredKey reads as the registered key.
	 */
	protected GvProperties() {
		sharedInstance = this;
		// The field is still null here, so getPropertiesNewInstance skips loading a configuration
		// and returns a new empty PropertiesTable.
		properties = (PropertiesTable) getPropertiesNewInstance();
		GvPropertiesTable groupProperties = new GvPropertiesTable();
		GvPropertiesTable registeredProperties = new GvPropertiesTable();
		// For example "com.evromex.properties.GvProperties.properties" gives
		// "com.evromex.properties.GvProperties", the group every key in this class falls into.
		String propertiesGroup = getPropertyNamespace(kPROPERTY_PROPERTIES);
		
		registeredProperties.put(kPROPERTY_ATTRIBUTES, kPROPERTY_ATTRIBUTES, true);
		registeredProperties.put(kPROPERTY_CLASS, kPROPERTY_CLASS, true);
		registeredProperties.put(kPROPERTY_DESCRIPTION, kPROPERTY_DESCRIPTION, true);
		registeredProperties.put(kPROPERTY_DESCRIPTION_SHORT, kPROPERTY_DESCRIPTION_SHORT, true);
		registeredProperties.put(kPROPERTY_FORMAT, kPROPERTY_FORMAT, true);
		registeredProperties.put(kPROPERTY_LOCK, kPROPERTY_LOCK, true);
		registeredProperties.put(kPROPERTY_NAME, kPROPERTY_NAME, true);
		registeredProperties.put(kPROPERTY_NAMESPACES, kPROPERTY_NAMESPACES, true);
		registeredProperties.put(kPROPERTY_REGISTERED_KEY, kPROPERTY_REGISTERED_KEY, true);
		registeredProperties.put(kPROPERTY_TRANSIENT, kPROPERTY_TRANSIENT, true);
		registeredProperties.put(kPROPERTY_VALUE, kPROPERTY_VALUE, true);
		registeredProperties.put(kPROPERTY_REGISTERED_PROPERTIES, kPROPERTY_REGISTERED_PROPERTIES, true);
		// The register is stored inside the group under its own key, which is how
		// getProperty(kPROPERTY_REGISTERED_PROPERTIES) reaches it through PropertiesTable's
		// namespace routing.
		groupProperties.put(kPROPERTY_REGISTERED_PROPERTIES, registeredProperties, true);
		registeredProperties.put(kPROPERTY_PROPERTIES, kPROPERTY_PROPERTIES, true);
		groupProperties.put(kPROPERTY_PROPERTIES, properties, true);
		// Registering the namespace itself stops registerProperty from recursing upward for keys
		// in this namespace, since it finds the group already registered.
		registeredProperties.put(propertiesGroup, propertiesGroup, true);
		// Stored at top level under the namespace, where PropertiesTable.getProperties(namespace)
		// looks for a group.
		properties.put(propertiesGroup, groupProperties, true);

		// ensure hack property attributes are set correctly
		registeredProperties.put(kPROPERTY_REGISTERED_PROPERTIES, new GvPropertyAttributes(kPROPERTY_REGISTERED_PROPERTIES, true), true);
	}

	/**
	 * For example ls "a b" becomes GvShellCommand:ls "a b", which execCommands then tokenizes as
	 * two arguments.
	 */
	public static String encodeShellCommandString(String command) {
		return GvProperties.kENCODED_SHELL_COMMAND_PREFIX + command;
	}
	
	/**
	 * Splits on whitespace but keeps a double-quoted run as one argument. Trace for
	 * GvShellCommand:ls -l "my dir": tokens "ls", " ", "-l", " ", then a quote, after which the
	 * text up to the next quote, "my dir", is added; the result is {"ls", "-l", "my dir"}. Input
	 * without the prefix is tokenized the same way.
	 */
	public static String[] execCommandArrayFromEncodedShellCommand(String encoded) {
		if (encoded.startsWith(kENCODED_SHELL_COMMAND_PREFIX))
			encoded = encoded.substring(kENCODED_SHELL_COMMAND_PREFIX.length());
		List<String> commands = new Vector<String>();
		String command = null;
		String kDELIMITERS_ONLY_QUOTE = "\"";
	    String kDELIMITERS = " \t\n\r\f\"";
		// Delimiters come back as tokens so an opening quote can be seen; the whitespace tokens
		// are dropped by the indexOf test below.
		StringTokenizer tokenizer = new StringTokenizer(encoded, kDELIMITERS, true);
		try {
			while (true) {
				String token = tokenizer.nextToken(kDELIMITERS);
				if (kDELIMITERS_ONLY_QUOTE.equals(token)) {
					// Switching the delimiter set to the quote alone reads everything up to the
					// next quote, spaces included, as one argument; the following nextToken()
					// keeps that set and so consumes the closing quote.
					commands.add(tokenizer.nextToken(kDELIMITERS_ONLY_QUOTE));
					tokenizer.nextToken();
					// the token following the closing quote is skipped
					tokenizer.nextToken(kDELIMITERS);
				}
				else if (kDELIMITERS.indexOf(token) < 0)
					commands.add(token);
			}
		}
		catch (NoSuchElementException nsee) {
			// The loop has no other exit: running out of tokens in any nextToken call ends it
			// here, so empty input gives an empty array.
			return commands.toArray(new String[commands.size()]);
		}
	}

	/**
	 * Runs each command through GvLauncher in order and stores the last result as
	 * kPROPERTY_SHELL_COMMAND_RESPONSE. Synchronized so requests arriving from several threads run
	 * one batch at a time.
	 */
	public synchronized void execCommands(String[] shellCommands) {
		Object result = null;
		String shellPromptResponse = (String) getProperty(kPROPERTY_SHELL_PROMPT_RESPONSE);
		Boolean shellCommandSynchronous = (Boolean) getProperty(kPROPERTY_SHELL_COMMAND_SYNCHRONOUS);
		// An unset flag counts as synchronous.
		boolean bShellSynchronous = shellCommandSynchronous == null || shellCommandSynchronous.booleanValue();
		for (int i = 0; i < shellCommands.length; ++i) {
			String chase = shellCommands[i];
			// A plain string is split on ';', so "ls;-l" gives {"ls", "-l"}.
			String[] command = chase.startsWith(kENCODED_SHELL_COMMAND_PREFIX) ?
					GvProperties.execCommandArrayFromEncodedShellCommand(chase) : chase.split(";");
			GvLogger.logDebug(this, "GvProperties.execCommands(): chase=" + chase);
			// The stored prompt response is handed over only when the first word is "sudo".
			String promptResponse = command[0].equals("sudo") ? shellPromptResponse : null;
			GvLogger.logDebug(this, "GvProperties.execCommands(): promptResponse=" + promptResponse);
			// Each command gets a 3000L timeout; result is overwritten per command, so the
			// response is that of the last command run.
			result= new GvLauncher().launch(command, null, null, null, null, null, promptResponse, bShellSynchronous, 3000L);
			// A failing result ends the loop, so no later command runs after it.
			if (result instanceof Exception) {
				break;
			}
		}
		// Resetting to true means an asynchronous request applies to one batch only; the response
		// is set afterwards and is null when the array was empty.
		GvProperties.setProperty(GvProperties.kPROPERTY_SHELL_COMMAND_SYNCHRONOUS, true); // reset for next time
		GvProperties.setProperty(GvProperties.kPROPERTY_SHELL_COMMAND_RESPONSE, result);
	}

	/**
	 * A key counts as standard when the text before its last dot names a loadable class;
	 * kPROPERTY_VALUE gives this class, so true. A key with no dot gives "", which fails to load
	 * and yields false. Loading runs the class's static initializer, which may define and register
	 * keys.
	 */
	public static boolean getKeyIsStandardPropertyFormat(Object propertyKey) {
		boolean bIsStandardFormat = false;
		String ownerClassname = GvProperties.getPropertyNamespace(propertyKey);
		if (ownerClassname != null) {
			try {
				Class.forName(ownerClassname);
				bIsStandardFormat = true;
			}
			catch (Throwable t) {}
		}
		return bIsStandardFormat;
	}

	public static String getApplicationDataDirectory() {
		return (String) getProperty(kPROPERTY_APP_DATA_DIRECTORY);
	}

	public static String getApplicationsDataDirectory() {
		return (String) getProperty(kPROPERTY_APPS_DATA_DIRECTORY);
	}

	/**
	 * Returns the decoded file path of the code source holding the class, without any '!' suffix.
	 * A code source that is not a local file is first copied into tmp under the application data
	 * directory and that copy's path is returned; a failing copy is logged and the path of the URL
	 * as it stood is used.
	 */
	protected static String getClassLocation(String classname)  throws ClassNotFoundException {
		String location = "";
		URL locationURL = Class.forName(classname).getProtectionDomain().getCodeSource().getLocation();
		String locationProtocol = locationURL.getProtocol();
		System.out.println("INFO: GvProperties.getClassLocation(): locationURL="+locationURL);
		// Covers http, jar and any other protocol; only the jar case rewrites the URL before
		// copying.
		if (!"file".equals(locationProtocol)) {	// deployed via web or as an .ear
			try {
				if (!"http".equals(locationProtocol)) {
					if ("jar".equals(locationProtocol)) {	// deployed as an executable jar
						// The path of a jar URL is itself a URL, as in file:/x/app.jar!/ ; cutting
						// at the last '!' leaves file:/x/app.jar.
						location = URLDecoder.decode(locationURL.getPath(), "UTF-8");
						System.out.println("INFO: GvProperties.getClassLocation(): location="+location);
		                // Throws MalformedURLException when the decoded path is not itself a URL,
		                // which sends control to the catch below and skips the copy.
		                new URL(location);
		                int idx = location.lastIndexOf('!');
		                if (idx >= 0)
		                	location = location.substring(0, idx);	// without '!' qualifier
		                locationURL = new URL(location);
					}
				}
				String appDataDir = (String) getProperty(kPROPERTY_APP_DATA_DIRECTORY);
				// The data directory ends with a separator, so "tmp" is appended directly.
				String tempDir = appDataDir + "tmp" + File.separator;
				System.out.println("INFO: GvProperties.getClassLocation(): tempDir="+tempDir);
				File dstFile = new File(tempDir, new File(locationURL.getPath()).getName());
				dstFile.getParentFile().mkdirs();
				// An earlier copy of the same name is removed so the fetch writes a fresh file.
				if (dstFile.exists()) dstFile.delete();
				GvFileUtil.newFileFromURL(dstFile, locationURL);
				locationURL = dstFile.toURL();
			}
			catch(Exception ee) {
				System.out.println("INFO: GvProperties.getClassLocation(): exception, " + ee.getMessage());
			}
		}
		try {
			// Decoding turns escapes back into characters: "/opt/my%20app/app.jar" becomes
			// "/opt/my app/app.jar".
			location = URLDecoder.decode(locationURL.getPath(), "UTF-8");
			int idx = location.lastIndexOf('!');
			if (idx >= 0)
				location = location.substring(0, idx);	// without '!' qualifier
		}
		catch(Exception ee) {
			System.out.println("INFO: GvProperties.getClassLocation(): exception, " + ee.getMessage());
		}
		System.out.println("INFO: GvProperties.getClassLocation(): class location = " + location);
		GvLogger.logInfo(GvProperties.class, "GvProperties.getClassLocation(): class location = " + location);
		return location;
	}

	/**
	 * Prefix test used by getRootClassname to pass over stack frames of the runtime, tools and
	 * containers; "javax.swing.JFrame" is built in, "com.evromex.app.GvLauncher" is not.
	 */
	public static boolean getClassnameIsBuiltIn(String candidate) {
		boolean builtIn = false;
		String[] builtInPrefixes = { "java.", "javax.", "sun.", "com.sun.",
				"apple.", "com.apple.",
				"com.caucho.", "org.apache.",
				"com.zerog.", "com.intellij.",
				"org.tanukisoftware." };
		for (String builtInPrefix: builtInPrefixes) {
			if (candidate.startsWith(builtInPrefix)) {
				builtIn = true;
				break;
			}
		}
		return builtIn;
	}
	public static String getConfigurationDirectory() {
		return (String) getProperty(kPROPERTY_CONFIGURATION_DIRECTORY);
	}
	public static String[] getCredentials() {
		return (String[]) getProperty(kPROPERTY_CREDENTIALS);
	}

	public static String getFontsDirectory() {
		return (String) getProperty(kPROPERTY_FONT_DIRECTORY);
	}
	/**
	 * The value is computed by getGeoCoordinatesValue and may be null when no coordinates could be
	 * read.
	 */
	public static GvIGeoCoordinates getGeoCoordinates() {
		return (GvIGeoCoordinates) getProperty(kPROPERTY_GEO_COORDINATES);
	}
	/**
	 * Runs a locating program from the platform folder under the library directory through the
	 * shell-command properties and parses its text output. Coordinates read next to a "+/-" token
	 * are preferred; those after a token ending in ':' are the fallback. Returns null when the
	 * program is missing, fails or prints nothing usable; any runtime error is logged.
	 */
	protected static GvIGeoCoordinates getGeoCoordinatesValue() {
		GvIGeoCoordinates coordinates = null;
		try {
			// The platform value names the subfolder, such as "linux" or "windows7".
			File skyhookAppDir = new File(getLibraryDirectory(), getPlatform());
			String skyhookAppName = "wpsapitest";
			if (getPlatformIsWindows()) skyhookAppName += ".exe";
			File skyhookApp = new File(skyhookAppDir, skyhookAppName);
			if (!skyhookApp.exists()) {
				GvLogger.logError(GvProperties.class, "GvProperties.getGeoCoordinatesValue(): file not found "+skyhookApp.getAbsolutePath());
			}
			else {
				// One command string whose ';' separators execCommands splits into the program and
				// its arguments.
				String[] commandArray = new String[]{skyhookApp.getAbsolutePath() + ";-u;YOUR_USERNAME;-r;YOUR_REALM"};
				GvProperties.setProperty(GvProperties.kPROPERTY_SHELL_COMMAND_REQUEST, commandArray);
				// Read straight after the request is set; it holds this run's output only if the
				// request has been run by then, as propertyChange does by calling execCommands.
				Object result = GvProperties.getProperty(GvProperties.kPROPERTY_SHELL_COMMAND_RESPONSE);
				if (!(result instanceof Exception)) {
					boolean bWiFi = false;
					Double latitude = null;
					Double longitude = null;
					String latitudeIP = null;
					String longitudeIP = null;
					String latitudeWiFi = null;
					String longitudeWiFi = null;
					// Example tokens "ip: 1.5, 2.5 near 1.6, 2.6 +/-10": "ip:" gives 1.5 and
					// "2.5"; "+/-10" steps back to "2.6" and "1.6," for the second pair.
					String[] tokens = ((String) result).split("\\s+");
					for (int iToken=0; iToken < tokens.length; iToken++) {
						String token = tokens[iToken];
						// The two tokens after the marker are latitude then longitude; a trailing
						// comma is stripped from the latitude only.
						if (token.endsWith(":")) {
							latitudeIP = tokens[++iToken];
							longitudeIP = tokens[++iToken];
							if (latitudeIP.endsWith(",")) latitudeIP = latitudeIP.substring(0, latitudeIP.length()-1);
						}
						else if (token.startsWith("+/-")) {
							// iToken points at the "+/-" token, so the first decrement reaches the
							// longitude and the second the latitude; the loop ends here.
							longitudeWiFi = tokens[--iToken];
							latitudeWiFi = tokens[--iToken];
							if (latitudeWiFi.endsWith(",")) latitudeWiFi = latitudeWiFi.substring(0, latitudeWiFi.length()-1);
							break;
						}
					}
					// A pair that fails to parse leaves longitude null so the fallback below is
					// tried.
					if (latitudeWiFi != null) {
						try {
							latitude = new Double(latitudeWiFi);
							longitude = new Double(longitudeWiFi);
							bWiFi = true;
						}
						catch (NumberFormatException nfe) {}
					}
					// Only used when no second pair parsed.
					if (longitude == null && latitudeIP != null) {
						try {
							latitude = new Double(latitudeIP);
							longitude = new Double(longitudeIP);
						}
						catch (NumberFormatException nfe) {}
					}
					// Coordinates are built only when a longitude parsed; otherwise null is
					// returned.
					if (longitude != null) {
						coordinates = new GvGeoCoordinates(latitude.doubleValue(), longitude.doubleValue());
						GvLogger.logInfo(GvProperties.class, "GvProperties.getGeoCoordinatesValue(): geocoordinates="+coordinates);
					}
				}
				else
					GvLogger.logError(GvProperties.class, "GvProperties.getGeoCoordinatesValue(): encountered exception", (Exception) result);
			}
		}
		catch (Throwable t) {
			GvLogger.logError(GvProperties.class, t);
		}
		return coordinates;
	}

	public static String getHomeDirectory() {
		return (String) getProperty(kPROPERTY_HOME_DIRECTORY);
	}
	public static String getImagesDirectory() {
		return (String) getProperty(kPROPERTY_IMAGE_DIRECTORY);
	}

	/**
	 * Starts at the root location; if it has a "resources" subdirectory it is the install
	 * directory, otherwise the first "classes" subdirectory is used when it holds "resources". The
	 * path always ends with a separator; a missing directory is only warned about.
	 */
	public static String getInstallDirectory() {
		File installDirectory = new File((String) getProperty(kPROPERTY_ROOT_LOCATION));
		File resourcesDirectory = null;
		if (installDirectory.exists()) {
			// First pass looks for resources directly under the root.
			for (File candidate: installDirectory.listFiles()) {
				if (candidate.getName().equals("resources") && candidate.isDirectory()) {
					resourcesDirectory = candidate;
					break;
				}
			}
			if (resourcesDirectory == null) {
				// Only the first "classes" child is examined; the break after the inner loop ends
				// the search whether or not it matched.
				for (File child: installDirectory.listFiles()) {
					if (child.getName().equals("classes") && child.isDirectory()) {
						for (File candidate: child.listFiles()) {
							if (candidate.getName().equals("resources") && candidate.isDirectory()) {
								installDirectory = child;
								break;
							}
						}
						break;
					}
				}
			}
		}
		String installDirectoryPath = installDirectory.getAbsolutePath() + File.separator;
		if (!installDirectory.exists()) {
			GvLogger.logWarning(GvProperties.class, "Standard install directory does not exist: " + installDirectoryPath);
			System.out.println("WARNING: GvProperties.getPropertyDefaultValue(): Standard install directory does not exist: " + installDirectoryPath);
		}
		return installDirectoryPath;
	}

	public static String getLibraryDirectory() {
		return (String) getProperty(kPROPERTY_LIBRARY_DIRECTORY);
	}

	/**
	 * File.lastModified gives 0 for a file that does not exist, so a missing location yields a
	 * build time of 0.
	 */
	protected static long getLocationBuildTime(String locationPath) {
		File locationFile = new File(locationPath);
		long buildTime = locationFile.lastModified();
		return buildTime;
	}

	public static String getMacAddress() {
		return (String) getProperty(kPROPERTY_MAC_ADDRESS);
	}

	public static GvIManagement getManagementService() {
		return (GvIManagement) getProperty(kPROPERTY_MANAGEMENT_SERVICE);
	}

	public static GvIPersistence getPersistenceService() {
		return (GvIPersistence) getProperty(kPROPERTY_PERSISTENCE_SERVICE);
	}

	public static String getPlatform() {
		return (String) getProperty(kPROPERTY_OPERATING_SYSTEM);
	}

	/**
	 * Vendor folder names differ by platform: a hidden dot-folder on Linux, a plain folder
	 * elsewhere. The vendor folder is made with the directory when it does not exist yet.
	 */
	protected static String getPlatformApplicationDataDirectory() {
		// On Linux the data root is the home directory, so the result is home/.vendor/app/ with
		// the folder hidden; elsewhere the vendor folder is plain.
		String appsDataDir = (String) getProperty(kPROPERTY_APPS_DATA_DIRECTORY);
		String appDirName = (String) getProperty(kPROPERTY_APP_DATA_DIRECTORY_NAME);
		File appDataDir = null;
		if (getPlatformIsLinux())
			appDataDir = new File(new File(appsDataDir, ".examplevendor"), appDirName);
		else
			appDataDir = new File(new File(appsDataDir, "ExampleVendor"), appDirName);
		if (!appDataDir.exists()) appDataDir.mkdirs();
		return appDataDir.getAbsolutePath() + File.separator;
	}

	/**
	 * Windows 7 is tested before the general Windows check so its roaming folder wins; an
	 * unrecognized platform gives "", which makes the data directory relative. Every non-empty
	 * result ends with a separator.
	 */
	protected static String getPlatformApplicationsDataDirectory() {
		String appsDataDir = "";
		if (getPlatformIsLinux())
			appsDataDir = getHomeDirectory();
		else if (getPlatformIsWindows7())
			appsDataDir = getHomeDirectory() + "AppData" + File.separator + "Roaming" + File.separator;
		else if (getPlatformIsWindows())
			appsDataDir = getHomeDirectory() + "Application Data" + File.separator;
		else if (getPlatformIsMacOSX())
			appsDataDir = getHomeDirectory() + "Library" + File.separator + "Application Support" + File.separator;
		return appsDataDir;
	}

	/**
	 * Fixed per-platform defaults; an unrecognized platform gives "".
	 */
	protected static String getPlatformApplicationsDirectory() {
		String appsDir = "";
		if (getPlatformIsLinux())
			appsDir = "/usr/local/";
		else if (getPlatformIsWindows())
			appsDir = "C:\\Program Files\\";
		else if (getPlatformIsMacOSX())
			appsDir = "/Applications/";
		return appsDir;
	}

	protected static String getPlatformDesktopDirectory() {
		return getHomeDirectory() + "Desktop" + File.separator;
	}

	/**
	 * Relies on the home directory ending with a separator.
	 */
	protected static String getPlatformDocumentsDirectory() {
		String documentsDirName = getPlatformIsWindows() ? "My Documents" : "Documents";
		String documentsDir = getHomeDirectory() + documentsDirName + File.separator;
		return documentsDir;
	}

	public static String getPlatformEnvironmentVariable(String name) {
		return System.getenv(name);
	}

	public static boolean getPlatformIs64Bit() {
		return GvPlatformUtil.getPlatformIs64Bit();
	}

	public static boolean getPlatformIsLinux() {
		return GvPlatformUtil.getPlatformIsLinux();
	}

	public static boolean getPlatformIsMacOSX() {
		return GvPlatformUtil.getPlatformIsMacOSX();
	}

	public static boolean getPlatformIsWindows() {
		return GvPlatformUtil.getPlatformIsWindows();
	}

	public static boolean getPlatformIsWindows7() {
		return GvPlatformUtil.getPlatformIsWindows7();
	}

	public static boolean getPlatformIsWindowsVista() {
		return GvPlatformUtil.getPlatformIsWindowsVista();
	}

	public static boolean getPlatformIsWindowsXP() {
		return GvPlatformUtil.getPlatformIsWindowsXP();
	}

	public static boolean getPlatformStartedOnFirstThread() {
		return GvSWTUtil.getPlatformStartedOnFirstThread();
	}

	public static String getPlatformTemporaryDirectory() {
		return (String) getProperty(kPROPERTY_TEMP_DIRECTORY);
	}

	public static String getProcessId() {
		return (String) getProperty(kPROPERTY_PROCESS_ID);
	}

	/**
	 * When the field is null, the argument is evaluated first and getPropertiesNewInstance assigns
	 * the field itself, so the nested getProperties inside setProperty finds it set and does not
	 * recurse.
	 */
	public static PropertiesTable getProperties() {
		if (sharedInstance.properties == null) {
			setProperty(kPROPERTY_PROPERTIES, sharedInstance.getPropertiesNewInstance());
		}
		return sharedInstance.properties;
	}

	/**
	 * With no table yet, returns a new empty PropertiesTable. With a table set, replaces it with
	 * one read from the configuration file through the persistence service; a malformed URL keeps
	 * the old table, and a null read, as NullPersistenceManager returns, is replaced by a new
	 * empty table.
	 */
	protected GvPropertiesTable getPropertiesNewInstance() {
		if (properties != null) {
			URL configFileURL;
			try {
				// The configuration file key holds a path, so this succeeds only when that string
				// parses as a URL.
				configFileURL = new URL((String) getProperty(kPROPERTY_CONFIGURATION_FILE));
	            properties = (PropertiesTable) getPersistenceService().newInstance(configFileURL);
			}
			catch (MalformedURLException mue) {
				GvLogger.logError(this, mue);
			}
		}
		if (properties == null) {
			properties = new PropertiesTable();
		}
		return properties;
	}

	/**
	 * Keys are compared by identity; a key that equals kPROPERTY_CLASSPATH but was not interned
	 * goes to the table instead of GvLogger.
	 */
	public static Object getProperty(String propertyKey) {
		Object value = null;
		if (propertyKey == kPROPERTY_CLASSPATH)
			value = GvLogger.getClasspath();
		else
			value = getProperties().getProperty(propertyKey);
		return value;
	}

	/**
	 * Computes the default for a key by identity comparison against the interned constants and
	 * returns null for any key not listed. Values chain: root classname, then root class location,
	 * then root location, then install, library and resources directories, from which config,
	 * font, image, log and splash directories follow. Directory values end with a separator, so a
	 * child name can be appended directly.
	 */
	public static Object getPropertyDefaultValue(String propertyKey) {
		Object value = null;
		// Becomes a file URL to about.jpg in the image directory; a malformed URL is logged and
		// leaves null.
		if (propertyKey == kPROPERTY_ABOUT_MEDIA_URL) {
			try {
				value = new File((String) getProperty(kPROPERTY_IMAGE_DIRECTORY), "about.jpg").toURL();
			}
			catch (MalformedURLException mue) {
				GvLogger.logError(GvProperties.class, mue);
			}
		}
		else if (propertyKey == kPROPERTY_APP_DATA_DIRECTORY) {
			// The first call also creates the directory.
			value = getPlatformApplicationDataDirectory();
			System.out.println("INFO: GvProperties.getPropertyDefaultValue(): app data directory="+value);
		}
		else if (propertyKey == kPROPERTY_APP_DATA_DIRECTORY_NAME) {
			// Prefers the app classname so each application gets its own data folder; falls back
			// to the root classname.
			value = getProperty(GvProperties.kPROPERTY_APP_CLASSNAME);
			if (value == null)
				value = getProperty(GvProperties.kPROPERTY_ROOT_CLASSNAME);
		}
		else if (propertyKey == kPROPERTY_APPS_DATA_DIRECTORY) {
			// The environment variable is named by the full key string,
			// "com.evromex.properties.GvProperties.appsDataDirectory"; an empty value counts as
			// unset.
			String envVariable = getPlatformEnvironmentVariable(propertyKey);
			if (envVariable != null && envVariable.length() > 0) {
				value = new File(envVariable).getAbsolutePath() + File.separator;
				System.out.println("INFO: GvProperties.getPropertyDefaultValue(): apps data directory assigned from environment variable");
			}
			else
				value = getPlatformApplicationsDataDirectory();
			System.out.println("INFO: GvProperties.getPropertyDefaultValue(): apps data directory="+value);
		}
		else if (propertyKey == kPROPERTY_APPS_DIRECTORY) {
			value = getPlatformApplicationsDirectory();
		}
		else if (propertyKey == kPROPERTY_DESKTOP_DIRECTORY) {
			value = getPlatformDesktopDirectory();
		}
		else if (propertyKey == kPROPERTY_DOCUMENTS_DIRECTORY) {
			value = getPlatformDocumentsDirectory();
		}
		else if (propertyKey == kPROPERTY_GEO_COORDINATES) {
			value = getGeoCoordinatesValue();
		}
		else if (propertyKey == kPROPERTY_HOSTNAME) {
			try {
				value = InetAddress.getLocalHost().getHostName();
			}
			catch(Exception e) {
				GvLogger.logError(GvProperties.class, e);
			}
		}
		else if (propertyKey == kPROPERTY_MAC_ADDRESS) {
			value = GvNetUtil.getMacAddress();
		}
		else if (propertyKey == kPROPERTY_MANAGEMENT_SERVICE) {
			// The class named by the classname key is instantiated and asked for its shared
			// instance; any failure is logged and leaves null. The naming and persistence services
			// below work the same way.
			String classname = (String) getProperty(kPROPERTY_MANAGEMENT_SERVICE_CLASSNAME);
			try {
				value = ((GvIManagement) Class.forName(classname).newInstance()).getSharedInstance();
			}
			catch (Throwable t) {
				System.out.println("WARNING: GvProperties.getPropertyDefaultValue(): Management service cannot be instantiated for " + classname);
				GvLogger.logWarning(GvProperties.class, t);
			}
		}
		else if (propertyKey == kPROPERTY_MANAGEMENT_SERVICE_CLASSNAME) {
			value = GvProperties.kPROPERTY_MANAGEMENT_SERVICE_CLASSNAME_DEFAULT;
		}
		else if (propertyKey == kPROPERTY_NAMING_SERVICE) {
			String classname = (String) getProperty(kPROPERTY_NAMING_SERVICE_CLASSNAME);
			try {
				value = ((GvIRegistry) Class.forName(classname).newInstance()).getSharedInstance();
			}
			catch (Throwable t) {
				System.out.println("WARNING: GvProperties.getPropertyDefaultValue(): Naming service cannot be instantiated for " + classname);
				GvLogger.logWarning(GvProperties.class, t);
			}
		}
		else if (propertyKey == kPROPERTY_NAMING_SERVICE_CLASSNAME) {
			value = GvProperties.kPROPERTY_NAMING_SERVICE_CLASSNAME_DEFAULT;
		}
		else if (propertyKey == kPROPERTY_OPERATING_SYSTEM) {
	        // Matching is by substring of the lowercased os.name, tested in this order: linux,
	        // mac, windows.
	        String osName = System.getProperty("os.name");
	        String osNameLC = osName.toLowerCase();
	        if (osNameLC.indexOf("linux") >= 0)
	        	value = kPROPERTY_OPERATING_SYSTEM_LINUX;
	        else if (osNameLC.indexOf("mac") >= 0)
	        	value = kPROPERTY_OPERATING_SYSTEM_MAC_OSX;
	        else if (osNameLC.indexOf("windows") >= 0) {
	        	// A Windows name containing "7" maps to windows7; every other Windows name maps to
	        	// windowsXP. An unmatched name is returned as given.
	        	if (osNameLC.indexOf("7") >= 0)
	        		value = kPROPERTY_OPERATING_SYSTEM_WINDOWS_7;
	        	else
	        		value = kPROPERTY_OPERATING_SYSTEM_WINDOWS_XP;
	        }
	        else
	        	value = osName;
		}
		else if (propertyKey == kPROPERTY_OPERATING_SYSTEM_ARCHITECTURE) {
	        String osArch = System.getProperty("os.arch");
	        String osArchLC = osArch.toLowerCase();
	        // Any architecture containing "i386" is normalized; others are returned as reported.
	        if (osArchLC.indexOf("i386") >= 0)
	        	value = kPROPERTY_OPERATING_SYSTEM_ARCHITECTURE_I386;
	        else
	        	value = osArch;
		}
		else if (propertyKey == kPROPERTY_OPERATING_SYSTEM_VERSION) {
	        value = System.getProperty("os.version");
		}
		else if (propertyKey == kPROPERTY_PROCESS_ID) {
			// The runtime name is commonly "pid@host"; "12345@box" gives "12345".
			String pid = ManagementFactory.getRuntimeMXBean().getName();
			String[] ids = pid.split("@");
			value = ids[0];
		}
		else if (propertyKey == kPROPERTY_ROOT_CLASSNAME) {
			try {
				// Failure is logged and leaves null, which the location defaults then receive.
				value = getRootClassname();
			}
			catch (Throwable t) {
				System.out.println("WARNING: GvProperties.getPropertyDefaultValue(): Root classname not found");
				GvLogger.logWarning(GvProperties.class, t);
			}
		}
		else if (propertyKey == kPROPERTY_PERSISTENCE_SERVICE) {
			String classname = (String) getProperty(kPROPERTY_PERSISTENCE_SERVICE_CLASSNAME);
			try {
				value = ((GvIPersistence) Class.forName(classname).newInstance()).getSharedInstance();
			}
			catch (Throwable t) {
				System.out.println("WARNING: GvProperties.getPropertyDefaultValue(): Persistence service cannot be instantiated for " + classname);
				GvLogger.logWarning(GvProperties.class, t);
			}
		}
		else if (propertyKey == kPROPERTY_PERSISTENCE_SERVICE_CLASSNAME) {
			value = GvProperties.kPROPERTY_PERSISTENCE_SERVICE_CLASSNAME_DEFAULT;
		}
		else if (propertyKey == kPROPERTY_VM_CLASSPATH) {
			value = GvLogger.getClasspathVM();
		}
		else if (propertyKey == kPROPERTY_ROOT_CLASS_LOCATION) {
			try {
				// Derived from the root classname, so that key is resolved first.
				value = getClassLocation((String) getProperty(kPROPERTY_ROOT_CLASSNAME));
			}
			catch (Throwable t) {
				System.out.println("WARNING: GvProperties.getPropertyDefaultValue(): Root class location not found");
				GvLogger.logWarning(GvProperties.class, t);
			}
		}
		else if (propertyKey == kPROPERTY_ROOT_BUILD_TIME) {
			// The result is a Long of milliseconds; a missing location gives 0.
			String rootClassLocation = (String) getProperty(kPROPERTY_ROOT_CLASS_LOCATION);
			long locationBuildTime = getLocationBuildTime(rootClassLocation);
			value = new Long(locationBuildTime);
			Date date = new Date(locationBuildTime);
			String time = new SimpleDateFormat("yyMMdd.HHmmss").format(date);
			GvLogger.logInfo(GvProperties.class, "GvProperties.getPropertyDefaultValue(): build time for " + rootClassLocation + " = " + time);
		}
		else if (propertyKey == kPROPERTY_ROOT_LOCATION) {
			// Needs both the root classname, for counting package levels, and the class location.
			value = getRootLocation((String) getProperty(kPROPERTY_ROOT_CLASSNAME),
					(String) getProperty(kPROPERTY_ROOT_CLASS_LOCATION));
		}
		else if (propertyKey == kPROPERTY_TRANSIENT) {
			value = Boolean.FALSE;
		}
		else if (propertyKey == kPROPERTY_LIBRARY_DIRECTORY) {
			// Always ends with a separator; a missing lib directory only logs a warning.
			File libraryDirectory = new File((String) getProperty(kPROPERTY_INSTALL_DIRECTORY), "lib");
			String libraryDirectoryPath = libraryDirectory.getAbsolutePath();
			if (!libraryDirectory.exists()) {
				GvLogger.logWarning(GvProperties.class, "Standard library directory does not exist: " + libraryDirectoryPath);
			}
			value = libraryDirectoryPath + File.separator;
		}
		else if (propertyKey == kPROPERTY_INSTALL_DIRECTORY) {
			value = GvProperties.getInstallDirectory();
		}
		else if (propertyKey == kPROPERTY_LOCK) {
			value = Boolean.FALSE;
		}
		else if (propertyKey == kPROPERTY_FONT_DIRECTORY) {
			// Falls back to the resources directory itself when no "fonts" child exists; the image
			// directory works the same way.
			value = getProperty(kPROPERTY_RESOURCES_DIRECTORY);
			File candidate = new File((String) value, "fonts");
			if (candidate.exists()) {
				value = candidate.getAbsolutePath() + File.separator;
			}
		}
		else if (propertyKey == kPROPERTY_IMAGE_DIRECTORY) {
			value = getProperty(kPROPERTY_RESOURCES_DIRECTORY);
			File candidate = new File((String) value, "images");
			if (candidate.exists()) {
				value = candidate.getAbsolutePath() + File.separator;
			}
		}
		else if (propertyKey == kPROPERTY_RESOURCES_DIRECTORY) {
			// Tried first: a path derived from the root class location, which can also extract
			// resources from the root jar; when that does not exist, resources under the install
			// directory is used.
			File resourcesDirectory = new File(getResourcesFromRootLocation());
			String resourcesDirectoryPath = resourcesDirectory.getAbsolutePath();
			if (!resourcesDirectory.exists()) {
				resourcesDirectory = new File((String) getProperty(kPROPERTY_INSTALL_DIRECTORY), "resources");
				resourcesDirectoryPath = resourcesDirectory.getAbsolutePath();
			}
			if (!resourcesDirectory.exists()) {
				GvLogger.logWarning(GvProperties.class, "Standard resources directory does not exist: " + resourcesDirectoryPath);
				System.out.println("WARNING: GvProperties.getPropertyDefaultValue(): Standard resources directory does not exist: " + resourcesDirectoryPath);
			}
			value = resourcesDirectoryPath + File.separator;
			System.out.println("INFO: GvProperties.getPropertyDefaultValue(): resourcesDirectory="+value);
		}
		else if (propertyKey == kPROPERTY_CONFIGURATION_DIRECTORY) {
			// Relies on the resources path ending with a separator: "/opt/app/resources/" gives
			// "/opt/app/resources/config/".
			String configurationDirectoryPath = getProperty(kPROPERTY_RESOURCES_DIRECTORY) + "config";
			if (!new File(configurationDirectoryPath).exists()) {
				GvLogger.logWarning(GvProperties.class, "Standard config directory does not exist: " + configurationDirectoryPath);
				System.out.println("WARNING: GvProperties.getPropertyDefaultValue(): Standard config directory does not exist: " + configurationDirectoryPath);
			}
			value = configurationDirectoryPath + File.separator;
			System.out.println("INFO: GvProperties.getPropertyDefaultValue(): configurationDirectory="+value);
		}
		else if (propertyKey == kPROPERTY_HOME_DIRECTORY) {
			File homeDirectory = new File(System.getProperty("user.home"));
			String homeDirectoryPath = homeDirectory.getAbsolutePath();
			value = homeDirectoryPath + File.separator;
		}
		else if (propertyKey == kPROPERTY_LOG_DIRECTORY) {
			String logDirectoryPath = getProperty(kPROPERTY_RESOURCES_DIRECTORY) + "log";
			if (!new File(logDirectoryPath).exists()) {
				GvLogger.logWarning(GvProperties.class, "Standard log directory does not exist: " + logDirectoryPath);
			}
			value = logDirectoryPath + File.separator;
		}
		else if (propertyKey == kPROPERTY_SPLASH_DIRECTORY) {
			String splashDirectoryPath = getProperty(kPROPERTY_RESOURCES_DIRECTORY) + "splash";
			if (!new File(splashDirectoryPath).exists()) {
				GvLogger.logWarning(GvProperties.class, "Standard splash directory does not exist: " + splashDirectoryPath);
			}
			value = splashDirectoryPath + File.separator;
		}
		else if (propertyKey == kPROPERTY_TEMP_DIRECTORY) {
			value = GvPlatformUtil.getPlatformTempDirectory();
		}
		else if (propertyKey == kPROPERTY_UNIT_TESTS_DIRECTORY) {
			// Left null when the unitTests folder does not exist.
			String configDir = getConfigurationDirectory();
			File candidate = new File(configDir, "unitTests");
			if (candidate.exists())
				value = candidate.getAbsolutePath() + File.separator;
		}
		else if (propertyKey == kPROPERTY_WORKING_DIRECTORY) {
			File workingDirectory = new File(System.getProperty("user.dir"));
			String workingDirectoryPath = workingDirectory.getAbsolutePath();
			value = workingDirectoryPath + File.separator;
		}
		else if (propertyKey == kPROPERTY_CONFIGURATION_FILENAME) {
			value = kPROPERTY_CONFIGURATION_FILENAME_DEFAULT;
		}
		else if (propertyKey == kPROPERTY_CONFIGURATION_FILE) {
			// Directory plus filename, "config.xml" by default; a missing file is warned about but
			// the path is still returned.
			String configurationFilePath = getProperty(kPROPERTY_CONFIGURATION_DIRECTORY)
												+ (String) getProperty(kPROPERTY_CONFIGURATION_FILENAME);
			if (!new File(configurationFilePath).exists()) {
				GvLogger.logWarning(GvProperties.class, "Standard configuration file does not exist: " + configurationFilePath);
			}
			value = configurationFilePath;
		}
		else if (propertyKey == kPROPERTY_CONFIGURATION) {
			// Reads the configuration file through the persistence service and merges it into the
			// root table; see interpretConfiguration.
			value = sharedInstance.interpretConfiguration();
		}
		else if (propertyKey == kPROPERTY_RELEASE) {
			// Version plus build time formatted yyMMdd.HHmmss, giving "0.0." followed by the stamp
			// with the default version.
			String version = (String) getProperty(kPROPERTY_VERSION);
			Long buildTime = (Long) getProperty(GvProperties.kPROPERTY_ROOT_BUILD_TIME);
			Date buildDate = new Date(buildTime.longValue());
			String build = new SimpleDateFormat("yyMMdd.HHmmss").format(buildDate);
			value = version + "." + build;
		}
		else if (propertyKey == kPROPERTY_VERSION) {
			value = "0.0";
		}
		else if (propertyKey == kPROPERTY_VERSION_VM) {
			// Turns java.version into a Float. "1.8.0_292-b10" is cut at '-' then '_' to "1.8.0";
			// the first dot splits "1." from "8.0", whose dots become zeros, giving "1.800" and
			// 1.8. "11.0.2" gives "11." plus "002", so 11.002.
			String version = System.getProperty("java.version");
			int idx = version.indexOf('-');
			if (idx > 0) version = version.substring(0,idx);
			if ((idx = version.indexOf('_')) > 0) version = version.substring(0, idx);
			idx = version.indexOf('.');
			if (idx > 0) {
				String major = version.substring(0, idx+1);
				String minor = version.substring(idx+1).replace('.', '0');
				version = major + minor;
			}
			value = new Float(version);
		}
		else if (propertyKey == kPROPERTY_LOGGER_CONFIGURATION_FILE) {
			String configurationFilePath = getProperty(kPROPERTY_CONFIGURATION_DIRECTORY) + "GvLogger.xml";
			if (!new File(configurationFilePath).exists()) {
				GvLogger.logWarning(GvProperties.class, "Standard logger configuration file does not exist: " + configurationFilePath);
				System.out.println("WARNING: GvProperties.getPropertyDefaultValue(): Standard logger configuration file does not exist: " + configurationFilePath);
			}
			value = configurationFilePath;
			System.out.println("INFO: GvProperties.getPropertyDefaultValue(): loggerConfigurationFile="+value);
		}
		else if (propertyKey == kPROPERTY_LOGGERS_LEVELS) {
			// Pairs of package prefix and log level.
			value = new String[][] { {"com","INFO"}, {"edu","INFO"}, {"gov","INFO"}, {"org","INFO"}, {"tv","INFO"}};
		}
		else if (propertyKey == kPROPERTY_LOG_NAME) {
			value = "Logfile.log";
		}
		else if (propertyKey == kPROPERTY_UPDATED_PROPERTIES) {
			// A new map each time this default is computed.
			value = new Hashtable();
		}
		return value;
	}

	/**
	 * Returns null when the attribute is unset.
	 */
	public static Object getPropertyAttribute(String propertyKey, String attributeKey) {
		GvPropertyAttributes attributes = GvProperties.getPropertyAttributes(propertyKey);
		Object attribute = null;
		if (attributes != null) {
			attribute = attributes.getProperty(attributeKey);
		}
		return attribute;
	}

	/**
	 * Reading has a side effect: a register entry that is absent or a plain String is replaced by
	 * a new attributes object for the key, which does not carry a registered-key attribute until
	 * registerProperty stamps one.
	 */
	public static GvPropertyAttributes getPropertyAttributes(String propertyKey) {
		Map register = (Map) GvProperties.getProperty(GvProperties.kPROPERTY_REGISTERED_PROPERTIES);
		Object value = register.get(propertyKey);
		if (!(value instanceof GvPropertyAttributes)) {
			value = new GvPropertyAttributes(propertyKey, false);
			register.put(propertyKey, value);
		}
		return (GvPropertyAttributes) value;
	}

	/**
	 * When the key is missing but its namespace names a loadable class, that class's public static
	 * fields are read so its key definitions run, and the register is checked again.
	 */
	public static boolean getPropertyIsRegistered(Object propertyKey) {
		Map registeredProperties = (Map) getProperty(kPROPERTY_REGISTERED_PROPERTIES);
		boolean bIsRegistered = registeredProperties.containsKey(propertyKey);
		if (!bIsRegistered && GvProperties.getKeyIsStandardPropertyFormat(propertyKey)) {
			String group = GvProperties.getPropertyNamespace(propertyKey);
			GvProperties.resolveProperties(group);
			bIsRegistered = registeredProperties.containsKey(propertyKey);
		}
		return bIsRegistered;
	}

	/**
	 * Everything before the last dot: "a.b.C.name" gives "a.b.C"; a key with no dot gives "".
	 */
	public static String getPropertyNamespace(Object propertyKey) {
		String sKey = propertyKey.toString();
		int idx = sKey.lastIndexOf('.');
		String namespace = "";
		if (idx >= 0)
			namespace = sKey.substring(0, idx);
		return namespace;
	}

	/**
	 * Collects registered keys whose namespace equals the given one. With super groups requested,
	 * keys of the superclass and interfaces come first, found recursively; a key reachable through
	 * two supertypes is added once per path. A namespace that is not a class skips that part
	 * silently.
	 */
	public static String[] getPropertyNamespaceProperties(String namespace, boolean bIncludeSuperGroups) {
		Vector vGroupProperties = new Vector();
		if (bIncludeSuperGroups) {
			try {
				Class groupClass = Class.forName(namespace);
				Map supers = new InitializableHashtable(groupClass.getInterfaces());
				Class superclass = groupClass.getSuperclass();
				if (superclass != null) {
					supers.put(superclass, superclass);
				}
				Class[] superClasses = (Class[]) supers.keySet().toArray(new Class[0]);
				if (superClasses != null && superClasses.length > 0) {
					for (int iSuper=0; iSuper < superClasses.length; iSuper++) {
						Class superClass = superClasses[iSuper];
						String[] superGroupProperties = getPropertyNamespaceProperties(superClass.getName(), bIncludeSuperGroups);
						for (int i=0; i < superGroupProperties.length; i++) {
							vGroupProperties.add(superGroupProperties[i]);
						}
					}
				}
			}
			catch (Throwable t) {}
		}
		String[] registeredKeys = (String[]) ((GvPropertiesTable) getProperty(GvProperties.kPROPERTY_REGISTERED_PROPERTIES)).keySet().toArray(new String[0]);
		if (registeredKeys != null) {
			for (int i=0; i < registeredKeys.length; i++) {
				String registeredKey = registeredKeys[i];
				if (GvProperties.getPropertyNamespace(registeredKey).equals(namespace)) {
					vGroupProperties.add(registeredKey);
				}
			}
		}
		String[] groupProperties = (String[]) vGroupProperties.toArray(new String[0]);
		return groupProperties;
	}

	/**
	 * Returns the key a registration records: a plain String entry is the key itself, an
	 * attributes entry gives its registered-key attribute, and an unregistered key gives null.
	 */
	public static String getPropertyRegisteredKey(Object propertyKey) {
		String propertyRegisteredKey = null;
		if (GvProperties.kPROPERTY_REGISTERED_PROPERTIES != null) { //ensure bootstrap works
			Map registeredProperties = (Map) GvProperties.getProperty(kPROPERTY_REGISTERED_PROPERTIES);
			Object registrationValue = registeredProperties.get(propertyKey);
			// When the key is absent, getPropertyIsRegistered may load the owning class, whose
			// static definitions register the key, so the lookup is repeated.
			if (registrationValue == null && GvProperties.getPropertyIsRegistered(propertyKey)) {	// check for bootstrapping
				registrationValue = registeredProperties.get(propertyKey);
			}
			if (registrationValue != null) {
				propertyRegisteredKey = (registrationValue instanceof String) ?
						(String) registrationValue :
						(String) ((GvPropertyAttributes) registrationValue).getProperty(kPROPERTY_REGISTERED_KEY);
			}
		}
		return propertyRegisteredKey;
	}

	/**
	 * Follows the chain of updated keys to its end: with a→b and b→c, "a" gives "c". A key with no
	 * entry gives null.
	 */
	public static String getPropertyUpdatedKey(String propertyKey) {
		String updatedKey = null;
		Map<String, String> updatedProperties = (Map<String, String>) getProperty(kPROPERTY_UPDATED_PROPERTIES);
		if  (updatedProperties != null) {
			for (String candidate = updatedProperties.get(propertyKey); candidate != null; candidate = updatedProperties.get(updatedKey)) {
				updatedKey = candidate;
			}
		}
		return updatedKey;
	}

	public static GvIRegistry getRegistry() {
		return (GvIRegistry) getProperty(kPROPERTY_NAMING_SERVICE);
	}

	public static String getRelease() {
		return (String) getProperty(kPROPERTY_RELEASE);
	}

	public static String getResourcesDirectory() {
		return (String) getProperty(kPROPERTY_RESOURCES_DIRECTORY);
	}

	/**
	 * Returns the resources folder for the deployment. Under a WEB-INF parent it is
	 * WEB-INF/resources. Otherwise it is resources under the application data directory, which is
	 * refilled from the root jar when the root class comes from one, keeping an existing config
	 * folder's files.
	 */
	protected static String getResourcesFromRootLocation() {
		String appRsrcsPath = "";
		String rootLocation = (String) getProperty(kPROPERTY_ROOT_CLASS_LOCATION);
		System.out.println("INFO: GvProperties.getResourcesFromRootLocation(): rootLocation="+rootLocation);
		File grand = new File(rootLocation).getParentFile().getParentFile();
		// For a location like .../WEB-INF/lib/app.jar the grandparent is WEB-INF, and nothing is
		// copied.
		if (grand.getName().equals("WEB-INF")) {
			System.out.println("INFO: GvProperties.getResourcesFromRootLocation(): target deployed as servlet so not copying resources from root location");
			appRsrcsPath = new File(grand, "resources").getAbsolutePath();
		}
		else {
			String appDataDir = (String) getProperty(kPROPERTY_APP_DATA_DIRECTORY);
			File appRsrcDir = new File(appDataDir, "resources");
			appRsrcsPath = appRsrcDir.getAbsolutePath();
			System.out.println("INFO: GvProperties.getResourcesFromRootLocation(): appDataDir="+appDataDir);
			if (rootLocation.endsWith(".jar")) {
				File rootJar = new File(rootLocation);
				File tempDir = null;
				try {
					File configDir = new File(appRsrcDir, "config");
					File tempConfigDir = null;
					boolean bConfigExists = configDir.exists();
					if (bConfigExists) {
						System.out.println("INFO: GvProperties.getResourcesFromRootLocation(): saving existing configuration resources located in "+configDir.getAbsolutePath());
						tempDir = GvFileUtil.getTemporaryDirectory();
						tempConfigDir = new File(tempDir, "config");
						// A failed rename goes to the catch below before extraction, so nothing is
						// extracted and the existing config stays in place.
						if (!configDir.renameTo(tempConfigDir))
							throw new Exception("Can't save configuration directory");
						for (File dst: tempConfigDir.listFiles()) {
							System.out.println("INFO: GvProperties.getResourcesFromRootLocation(): saved "+dst.getAbsolutePath());
						}
					}
					else {
						System.out.println("INFO: GvProperties.getResourcesFromRootLocation(): no existing configuration resources to be saved");
					}
					System.out.println("INFO: GvProperties.getResourcesFromRootLocation(): copying resources from "+rootJar.getAbsolutePath()+" to "+appDataDir);
					// Entries under "resources/" land in the data directory, producing
					// appData/resources/... .
					GvZip.jarExtractDirectory(rootJar, "resources/", new File(appDataDir));
					// The saved files are copied over the freshly extracted ones, so edited
					// configuration survives an update of the jar.
					if (bConfigExists) {
						configDir = new File(appRsrcDir, "config");
						System.out.println("INFO: GvProperties.getResourcesFromRootLocation(): restoring original configuration resources to "+configDir.getAbsolutePath());
						File[] restoreFiles = tempConfigDir.listFiles();
						if (restoreFiles == null || restoreFiles.length == 0)
							throw new Exception("Saved files cannot be accessed");
						for (File src: restoreFiles) {
							String srcName = src.getName();
							File dst = new File(configDir, srcName);
							GvFileUtil.copy(src, dst);
							System.out.println("INFO: GvProperties.getResourcesFromRootLocation(): restored "+dst.getAbsolutePath()+" from "+src.getAbsolutePath());
						}
						// the saved copies go once all are restored; after a failure they stay
						for (File src: restoreFiles) src.delete();
						tempConfigDir.delete();
					}
				}
				catch(Exception e) {
					System.out.println("ERROR: GvProperties.getResourcesFromRootLocation(): "+e.getMessage());
				}
				// File.delete removes only an empty directory, so after a failed restore the saved
				// config copies stay in place.
				if (tempDir != null) tempDir.delete();
			}
		}
		return appRsrcsPath;
	}

	/**
	 * Walks the stack trace from the outermost frame inward and returns the first class that is
	 * not built in, loads, and has a code source. Classes that fail to load or have no code source
	 * throw and are passed over. Throws ClassNotFoundException when none qualifies.
	 */
	protected static String getRootClassname() throws ClassNotFoundException {
		String stackTrace = GvLogger.getStackTrace();
		String candidate = null;
		String className = null;
		StringTokenizer tokens = new StringTokenizer(stackTrace, "\n");
		Vector vTrace = new Vector<String>();
		while(tokens.hasMoreElements()) {
			vTrace.addElement((String)tokens.nextElement());
		}
		String[] trace = (String[]) vTrace.toArray(new String[0]);
		URL locationURL = null;
		for (int i=trace.length-1; i >= 0 && locationURL == null; i--) {
			// check stack trace to see something invoked from main
			candidate = trace[i];
			// A frame line "\tat com.x.App.main(App.java:10)" gives "com.x.App.main" and then
			// "com.x.App".
			candidate = candidate.substring(candidate.indexOf("at ")+3);
			candidate = candidate.substring(0, candidate.indexOf("("));
			candidate = candidate.substring(0, candidate.lastIndexOf('.'));
			if (!getClassnameIsBuiltIn(candidate)) {
				try {
					locationURL = Class.forName(candidate).getProtectionDomain().getCodeSource().getLocation();
					className = candidate;
					System.out.println("INFO: GvProperties.getRootClassname(): root class = " + className);
					GvLogger.logInfo(GvProperties.class, "GvProperties.getRootClassname(): root class = " + className);
					break;
				}
				catch(Throwable t) { }
			}
		}
		if (locationURL == null) {
			throw new ClassNotFoundException();
		}
		return className;
	}

	/**
	 * Climbs from the class location to the application root. A jar or zip gives its folder, or
	 * the folder above when no "resources" sits beside it: "/opt/app/lib/app.jar" gives
	 * "/opt/app". A .class file climbs one level per name part plus one more: "com.x.App" at
	 * "/p/bin/com/x/App.class" gives "/p". Any other location gives its parent.
	 */
	protected static String getRootLocation(String mainClassname, String mainClassLocation) {
		File locationFile = new File(mainClassLocation);
		GvLogger.logInfo(GvProperties.class, "GvProperties.getRootLocation(): entered, mainClassname="+mainClassname+", mainClassLocation="+mainClassLocation);
		if (mainClassLocation.endsWith(".jar") || mainClassLocation.endsWith(".zip")) {
			// installed App will be one level up from its installation directory
			locationFile = locationFile.getParentFile();
			if (!new File(locationFile, "resources").exists())
				locationFile = locationFile.getParentFile();
		}
		else if (mainClassLocation.endsWith(".class")) {
			StringTokenizer tokens = new StringTokenizer(mainClassname, ".");
			while(tokens.hasMoreElements()) {
				tokens.nextToken();
				locationFile = locationFile.getParentFile();
			}
			locationFile = locationFile.getParentFile();
		}
		else { // assume standard folder location
			locationFile = locationFile.getParentFile();
		}
		String rootLocation = locationFile.getAbsolutePath();
		System.out.println("INFO: GvProperties.getRootLocation(): " + rootLocation);
		GvLogger.logInfo(GvProperties.class, "GvProperties.getRootLocation(): " + rootLocation);
		return rootLocation;
	}

	public static String getUnitTestsDirectory() {
		return (String) getProperty(kPROPERTY_UNIT_TESTS_DIRECTORY);
	}

	/**
	 * Arrays count as collections along with Collection and Map instances.
	 */
	public static boolean getValueIsCollection(Object value) {
		boolean bRetVal = (value instanceof Collection) ||
				(value instanceof Map) ||
				(value.getClass().isArray());
		return bRetVal;
	}

	/**
	 * Listens only to kPROPERTY_SHELL_COMMAND_REQUEST in this class's group; propertyChange then
	 * runs the commands.
	 */
	protected void initialize() {
		getProperties().getProperties(GvProperties.kNAMESPACE)
		.addPropertyChangeListener(GvProperties.kPROPERTY_SHELL_COMMAND_REQUEST, this);
	}

	/**
	 * Only the first -config argument is used; it needs a following value, and the file must
	 * exist, in which case its absolute path is stored as the configuration file.
	 */
	public static void initialize(String[] args) {
		for (int i=0; i < args.length; ++i) {
			String arg = args[i];
			if (arg.toLowerCase().equals(kARGKEY_CONFIGFILE)) {
				if (i + 1 < args.length) {
					String configFilename = args[i+1];
					File configFile = new File(configFilename);
					String configFilePath = null;
					if (configFile.exists())
						configFilePath = configFile.getAbsolutePath();
					if (configFilePath != null)
						GvProperties.setProperty(kPROPERTY_CONFIGURATION_FILE, configFilePath);
					else
						GvLogger.logError(GvProperties.class, "Config file not found: " + configFilename);
				}
				break;
			}
		}
	}

	/**
	 * Reads the configuration file as a properties store and copies its map into the root table.
	 * Any result that is not a GvIPropertiesStore, including the null that NullPersistenceManager
	 * returns, throws IllegalStateException, as does a path that cannot become a URL.
	 */
	protected Object interpretConfiguration() {
		Object configuration = null;
		String configFile = (String) getProperty(kPROPERTY_CONFIGURATION_FILE);
		try {
			configuration = getPersistenceService().newInstance(new File(configFile).toURL());
			if (!(configuration instanceof GvIPropertiesStore)) {
				throw new IllegalStateException("GvProperties.interpretConfiguration(): configuration file does not represent a property store: " + configFile);
			}
		}
		catch (MalformedURLException mue) {
			throw new IllegalStateException("GvProperties.interpretConfiguration(): configuration file does not represent a property store: " + configFile);
		}
		getProperties().setProperties(((GvIPropertiesStore) configuration).getPropertiesMap());
		return configuration;
	}

	/**
	 * getPropertyAttributes creates attributes for an unknown key, so that key ends up registered
	 * as a side effect.
	 */
	public static boolean isTransientProperty(String propertyKey) {
		GvPropertyAttributes attributes = GvProperties.getPropertyAttributes(propertyKey);
		boolean bTransient = false;
		if (attributes != null) {
			bTransient = attributes.isTransient();
		}
		return bTransient;
	}

	/**
	 * Resolves the configuration directory, then loads the configuration, saves it back to its
	 * file, removes it and loads it again.
	 */
	public static void main(String[] args) {
		try {
			directory: {
				GvProperties.initialize(args);
				GvProperties.getProperty(GvProperties.kPROPERTY_CONFIGURATION_DIRECTORY);
			}
			config: {
				String version = (String) GvProperties.getProperty(GvProperties.kPROPERTY_VERSION);
				Object config = GvProperties.getProperty(kPROPERTY_CONFIGURATION);
				version = (String) GvProperties.getProperty(GvProperties.kPROPERTY_VERSION);
				String configFile = (String) GvProperties.getProperty(kPROPERTY_CONFIGURATION_FILE);
				GvProperties.getPersistenceService().save(config, configFile);
				GvProperties.removeProperty(kPROPERTY_CONFIGURATION);
				config = GvProperties.getProperty(kPROPERTY_CONFIGURATION);
			}
		}
		catch (Exception e) {
			GvLogger.logError(GvProperties.class, e);
		}
	}

	/**
	 * Builds attributes from alternating key and value arguments. A key whose register entry gives
	 * a registered key is stored under that key with setProperty; during bootstrap nothing is
	 * registered, so the pair is stored under the raw key. An odd count or a non-String key throws
	 * IllegalArgumentException.
	 */
	public static GvPropertyAttributes makePropertyAttributes(Object... attributeSpecs) {
		GvPropertyAttributes attributes = new GvPropertyAttributes();
		String attributeKey = null;

		// Integer division catches odd counts: 3 / 2 * 2 is 2, which differs from 3.
		if ((attributeSpecs.length / 2 * 2) != attributeSpecs.length)
			throw new IllegalArgumentException("Attribute specs must be list of attributeKey, attributeValue pairs");
		for (int i=0; i < attributeSpecs.length; ++i) {
			// i advances twice per pass, here to the value and in the loop header to the next key:
			// for (k1, v1, k2, v2) the passes start at 0 and 2.
			Object spec = attributeSpecs[i++];
			if (spec instanceof String) {
				attributeKey = (String) spec;
			}
			else
				throw new IllegalArgumentException("Attribute key must be a string: " + spec);
			// Uses the registered form of the attribute key, so an attribute is always stored
			// under the interned key that the register holds.
			Object registeredKey = getPropertyRegisteredKey(attributeKey);
			if (registeredKey != null) {
				if (registeredKey instanceof String) {
					attributeKey = (String) registeredKey;
				}
				else if (registeredKey instanceof GvPropertyAttributes) {
					attributeKey = ((GvPropertyAttributes) registeredKey).getName();
				}
				attributes.setProperty(attributeKey, attributeSpecs[i]);
			}
			else {
				// key is not registered yet, as during bootstrap
				GvLogger.logWarning(GvProperties.class, "GvProperties.makePropertyKeyAttributes(): attribute key not registered: " + spec);
				attributes.put(attributeKey, attributeSpecs[i], true);
			}
		}
		return attributes;
	}

	/**
	 * Joins the first namespace and the name with a dot, interns the result, optionally registers
	 * a clone of the attributes, and records it as the updated key for every key listed in its
	 * updates-keys attribute. A missing name or namespace, an empty namespace array or a value of
	 * the wrong type throws IllegalArgumentException.
	 */
	public static String makePropertyKey(GvPropertyAttributes attributes, boolean bRegister) {
		Object nameObj = attributes.getProperty(kATTRIB_PROPERTY_NAME);
		Object namespaceObj = attributes.getProperty(kATTRIB_NAMESPACE);
		if (namespaceObj == null) throw new IllegalArgumentException("Must specify property key namespace");
		String namespace;
		if (namespaceObj instanceof String)
			namespace = (String) namespaceObj;
		else if (namespaceObj instanceof String[]) {
			String[] namespaces = (String[]) namespaceObj;
			if (namespaces.length == 0) {
				throw new IllegalArgumentException("Must specify property key namespace");
			}
			else {	// first element is default
				namespace = namespaces [0];
			}
		}
		else
			throw new IllegalArgumentException("Property key namespace must be String");
		if (nameObj == null) throw new IllegalArgumentException("Must specify property key name");
		if (nameObj instanceof String)
			;
		else {
			throw new IllegalArgumentException("Property key name must be String");
		}
		String name = (String) nameObj;
		// Interning is essential: getProperty, getPropertyDefaultValue and propertyChange compare
		// keys by identity.
		String propertyKey = (namespace + '.' + name).intern();
		if (bRegister) {
			registerProperty(propertyKey, (GvPropertyAttributes) attributes.clone());
		}
		// check to see if any other keys will be updated when this one is
		if (GvProperties.kATTRIB_UPDATES_KEYS != null) // vagary in bootstrap process
		{
			// Each listed key maps to this one, so getPropertyUpdatedKey for a listed key returns
			// this key.
			Object updatesKeysObj = attributes.get(GvProperties.kATTRIB_UPDATES_KEYS);
			if (updatesKeysObj != null) {
				if (updatesKeysObj instanceof String[]) {
					String[] updatesKeys = (String[]) updatesKeysObj;
					for (String updatesKey: updatesKeys) {
						registerPropertyUpdatedKey(updatesKey, propertyKey);
					}
				}
				else
					throw new IllegalArgumentException("Updated keys must be an array of Strings");
			}
		}
		return propertyKey;
	}

	/**
	 * Overloads all register the key; the three-argument form also records whether it is
	 * transient.
	 */
	public static String makePropertyKey(GvPropertyAttributes attributes) {
		return makePropertyKey(attributes, true);
	}

	public static String makePropertyKey(String namespace, String name) {
		GvPropertyAttributes attributes = GvProperties.makePropertyAttributes(
				kATTRIB_NAMESPACE, namespace,
				kATTRIB_PROPERTY_NAME, name);
		return makePropertyKey(attributes, true);
	}

	public static String makePropertyKey(String namespace, String name, boolean bTransient) {
		GvPropertyAttributes attributes = GvProperties.makePropertyAttributes(
				kATTRIB_NAMESPACE, namespace,
				kATTRIB_PROPERTY_NAME, name,
				kATTRIB_TRANSIENT, bTransient);
		return makePropertyKey(attributes, true);
	}

	/**
	 * Only a String[] request is run; the name is compared by identity with the interned key.
	 */
	public void propertyChange(PropertyChangeEvent event) {
		String propertyName = event.getPropertyName();
		Object newValue = event.getNewValue();
		if (propertyName == kPROPERTY_SHELL_COMMAND_REQUEST && newValue instanceof String[])
			execCommands((String[]) newValue);
	}

	/**
	 * Binds a datasource to the property through the default datastore agent of the property's
	 * namespace group, and returns what that agent reports as the current value.
	 */
	public static Object registerDatasource(String property, Object datasource) throws Exception {
		return registerDatasource(property, datasource, null);
	}

	public static Object registerDatasource(String property, Object datasource, String datasourceAttribute) throws Exception {
		Object currentValue = getProperties().registerDatasource(property, datasource, datasourceAttribute);
		return currentValue;
	}

	/**
	 * Every datasource must have been registered first through registerDatasource.
	 */
	public static void registerDatasourceGroup(Object[] datasourceGroup, Object commitSource, Object cancelSource) throws Exception {
		getProperties().registerDatasourceGroup(datasourceGroup, commitSource, cancelSource);
	}

	/**
	 * Registers the key unless it already has an entry, so the first registration is kept. A
	 * namespace not yet registered is registered first, recursively up to the empty namespace, and
	 * its group table is created by reading the key. For a new key "a.b.C.x", "a.b.C", "a.b", "a"
	 * and "" get entries. Any failure is logged and rethrown as RuntimeException.
	 */
	public static void registerProperty(String propertyKey, GvPropertyAttributes attributes) { 
		try {
			// ensure containing group is registered:
			GvPropertiesTable registeredProperties = (GvPropertiesTable) GvProperties.getProperty(GvProperties.kPROPERTY_REGISTERED_PROPERTIES);
			if (propertyKey.length() > 0) {
				String namespace = GvProperties.getPropertyNamespace(propertyKey);
				if (registeredProperties.get(namespace) == null) {
					// Reading the key routes through PropertiesTable.getProperty, which creates
					// the namespace's group table.
					registerProperty(namespace, null);
					getProperty(propertyKey);
				}
			}
			// register the key:
			if (attributes != null) attributes.setProperty(kPROPERTY_REGISTERED_KEY, propertyKey);
			// A plain String entry stands for a registration without attributes;
			// getPropertyRegisteredKey reads it as the key itself.
			Object registrationValue = attributes != null ? attributes : propertyKey;
			if (registeredProperties.get(propertyKey) == null) {
				registeredProperties.put(propertyKey, registrationValue, true);
				GvLogger.logDebug(GvProperties.class, "GvProperties.registerProperty(): "+propertyKey);
			}
		}
		catch(Throwable t) {
			GvLogger.logError(GvProperties.class, "GvProperties.registerProperty(): runtime error encountered while registering property " + propertyKey, t);
			throw new RuntimeException(t);
		}
	}

	/**
	 * Records that propertyKey is superseded by updatedKey in the map held under
	 * kPROPERTY_UPDATED_PROPERTIES.
	 */
	public static void registerPropertyUpdatedKey(String propertyKey, String updatedKey) { 
		((Map<String, String>) getProperty(kPROPERTY_UPDATED_PROPERTIES)).put(propertyKey, updatedKey);
	}

	/**
	 * Removes from the key's group only; a group that does not exist is not created, and null is
	 * returned.
	 */
	public static Object removeProperty(String propertyKey) {
		return getProperties().removeProperty(propertyKey);
	}

	/**
	 * Reading each public static field initializes the declaring class or interface, running
	 * static initializers such as key definitions. Any failure ends the pass silently.
	 */
	public static void resolveFields(Class clas) {
		try {
			Field[] fields = clas.getFields();
			for (int iField=0; iField < fields.length; ++iField) {
				Field field = fields[iField];
				if (Modifier.isStatic(field.getModifiers())) {
					field.get(null);
				}
			}
		}
		catch (Throwable t) {}
	}

	/**
	 * Resolves the fields of the named class and of its directly declared interfaces only; a name
	 * that does not load is ignored.
	 */
	public static void resolveProperties(String owner) {
		GvLogger.logWarning(GvProperties.class, "GvProperties.resolveProperties(): not yet fully implemented.");
		try {
			Class clas = Class.forName(owner);
			resolveFields(clas);
			Class[] interfaces = clas.getInterfaces();
			for (int iClass=0; iClass < interfaces.length; ++iClass) {
				resolveFields(interfaces[iClass]);
			}
		}
		catch (Throwable t) {}
	}

	/**
	 * Windows runs set through cmd.exe and then setx with -m; macOS runs export, and other
	 * platforms run set. Each launch waits with a 0L timeout, and a returned exception is thrown.
	 */
	public static void setPlatformEnvironmentVariable(String name, String value) throws Exception {
		String[] command;
		if (getPlatformIsWindows()) {
			// use the following syntax for Windows
			command = new String[] { "cmd.exe", "/c", "set", name + "=" + value};
			Object response = new GvLauncher().launch(command, null, null, null, null, null, null, true, 0L);
			if (response instanceof Exception) throw (Exception) response;
			command = new String[] { "setx", name, value, "-m"};
		}
		else if (getPlatformIsMacOSX()) {
			command = new String[] { "export", name + "=" + value };
		}
		else {
			command = new String[] { "set", name, value };
		}
		Object response = new GvLauncher().launch(command, null, null, null, null, null, null, true, 0L);
		if (response instanceof Exception) throw (Exception) response;
	}

	/**
	 * Replaces the root table outright; nothing is merged, and the new table replaces the one
	 * whose group holds the register.
	 */
	public static void setProperties(PropertiesTable newProperties) {
		sharedInstance.properties = newProperties;
	}

	/**
	 * Writes into the group for the key's namespace, creating that group if needed, and returns
	 * the old value.
	 */
	public static Object setProperty(String propertyKey, Object value) {
		return getProperties().setProperty(propertyKey, value);
	}

	/**
	 * getPropertyAttributes never returns null, creating attributes for an unknown key, so the
	 * null branch does not run; the attribute is set on the registered object itself.
	 */
	public static Object setPropertyAttribute(String propertyKey, String attributeKey, Object attributeValue) {
		GvPropertyAttributes attributes = GvProperties.getPropertyAttributes(propertyKey);
		if (attributes == null) {
			attributes = new GvPropertyAttributes(propertyKey, false);
		}
		Object oldValue = attributes.setProperty(attributeKey, attributeValue);
		return oldValue;
	}

	/**
	 * Replaces the register entry outright, and returns the old entry only when it was an
	 * attributes object, null for a plain String.
	 */
	public static GvPropertyAttributes setPropertyAttributes(Object propertyKey, GvPropertyAttributes attributes) {
		Map register = (Map) GvProperties.getProperty(GvProperties.kPROPERTY_REGISTERED_PROPERTIES);
		Object value = register.put(propertyKey, attributes);
		GvPropertyAttributes oldAttributes = (value instanceof GvPropertyAttributes) ? (GvPropertyAttributes) value : null;
		return oldAttributes;
	}

	/**
	 * Persistence service used by default. Every method logs a warning and returns null or
	 * nothing, except that equals returns false, getSharedInstance returns a shared instance,
	 * getArchiveURL throws FileNotFoundException and query throws UnsupportedOperationException.
	 */
	public static class NullPersistenceManager
	implements GvIPersistence {

		/**
		 * Created on the first getSharedInstance call and reused after.
		 */
		protected static GvIPersistence sharedInstance;

		public NullPersistenceManager() { }

		public void addIgnorePropertyChangeListener(Class targetClass) {
			GvLogger.logWarning(this, "NullPersistenceManager implementation");
		}

		/**
		 * Returns false even for the same object passed twice.
		 */
		public boolean equals(Object o1, Object o2) {
			GvLogger.logWarning(this, "NullPersistenceManager implementation");
			return false;
		}

		public byte[] getArchiveInputBytes(InputStream archiveInputStream) {
			GvLogger.logWarning(this, "NullPersistenceManager implementation");
			return null;
		}

		public URL getArchiveURL(URL archiveURL, boolean bTryStdConfigDirectory) throws FileNotFoundException, MalformedURLException {
			throw new FileNotFoundException("NullPersistenceManager implementation");
		}

		public String[] getDefaultArchiveFileTypes() {
			GvLogger.logWarning(this, "NullPersistenceManager implementation");
			return null;
		}

		public URL getDefaultArchiveURL(Object target) {
			GvLogger.logWarning(this, "NullPersistenceManager implementation");
			return null;
		}

		public Object getDefaultPersistenceDelegate(Class targetClass) {
			GvLogger.logWarning(this, "NullPersistenceManager implementation");
			return null;
		}

		public Map<String, Object> getDefaultPersistenceDelegates() {
			GvLogger.logWarning(this, "NullPersistenceManager implementation");
			return null;
		}

		public GvIPersistenceAgent getPersistenceAgent() {
			GvLogger.logWarning(this, "NullPersistenceManager implementation");
			return null;
		}

		public Integer getPersistenceInvokeReportLogLevel() {
			GvLogger.logWarning(this, "NullPersistenceManager implementation");
			return null;
		}

		public Integer getPersistenceReportLogLevel() {
			GvLogger.logWarning(this, "NullPersistenceManager implementation");
			return null;
		}

		public GvIPersistence getSharedInstance() {
			GvLogger.logWarning(this, "NullPersistenceManager implementation");
			if (sharedInstance == null) {
				sharedInstance = new NullPersistenceManager();
			}
			return sharedInstance;
		}

		/**
		 * A null here makes getPropertiesNewInstance fall back to an empty table and
		 * interpretConfiguration throw.
		 */
		public Object newInstance(URL persistenceStoreURL) {
			GvLogger.logWarning(this, "NullPersistenceManager implementation");
			return null;
		}

		public Object newInstance(InputStream inStream) {
			GvLogger.logWarning(this, "NullPersistenceManager implementation");
			return null;
		}

		public Object newInstance(URL persistenceStoreURL, Map runtimeArguments) {
			GvLogger.logWarning(this, "NullPersistenceManager implementation");
			return null;
		}

		public GvIPersistencePolicy newPersistencePolicy(
				GvIPersistencePolicy.Standard standardPolicy) {
			GvLogger.logWarning(this, "NullPersistenceManager implementation");
			return null;
		}

		public GvIPersistencePolicy newPersistencePolicy(Object[][] configuration) {
			GvLogger.logWarning(this, "NullPersistenceManager implementation");
			return null;
		}

		public GvIPersistencePolicy newPersistencePolicy(String... propertyKeyOrValues) {
			GvLogger.logWarning(this, "NullPersistenceManager implementation");
			return null;
		}

		public List<GvIPropertiesStore> query(GvIPropertiesOwner target,
				String[] filterPropertyKeys, String orderByPropertyKey,
				boolean bAscending, int limit) throws Exception {
			throw new UnsupportedOperationException("Many are called but fewer are coded...");
		}

		public Object restore(InputStream inStream) {
			GvLogger.logWarning(this, "NullPersistenceManager implementation");
			return null;
		}

		public Object restore(InputStream inStream, boolean bCompress) {
			GvLogger.logWarning(this, "NullPersistenceManager implementation");
			return null;
		}

		public Object restore(Class targetClass) {
			GvLogger.logWarning(this, "NullPersistenceManager implementation");
			return null;
		}

		public Object restore(URL restoreURL) {
			GvLogger.logWarning(this, "NullPersistenceManager implementation");
			return null;
		}

		public Object restore(URL restoreURL, Map runtimeArguments) {
			GvLogger.logWarning(this, "NullPersistenceManager implementation");
			return null;
		}

		public Object restore(URL restoreURL, boolean bCompress) {
			GvLogger.logWarning(this, "NullPersistenceManager implementation");
			return null;
		}

		public Object restore(URL restoreURL, Map runtimeArguments, boolean bCompress) {
			GvLogger.logWarning(this, "NullPersistenceManager implementation");
			return null;
		}

		public File save(Object target) {
			GvLogger.logWarning(this, "NullPersistenceManager implementation");
			return null;
		}

		public Object save(Object target, GvIPersistencePolicy.Standard policy) {
			GvLogger.logWarning(this, "NullPersistenceManager implementation");
			return null;
		}

		public Object save(Object target, GvIPersistencePolicy policy) {
			GvLogger.logWarning(this, "NullPersistenceManager implementation");
			return null;
		}

		public File save(Object target, String saveFilename) {
			GvLogger.logWarning(this, "NullPersistenceManager implementation");
			return null;
		}

		public File save(Object target, List customDelegatesList, Object[][] ignorePropertyChangeListeners, String saveFilename, boolean bCompress) {
			GvLogger.logWarning(this, "NullPersistenceManager implementation");
			return null;
		}

		public Object save(Object target, List customDelegatesList, Object[][] ignorePropertyChangeListeners, String saveFilename, boolean bCompress, OutputStream outputStream) {
			GvLogger.logWarning(this, "NullPersistenceManager implementation");
			return null;
		}

		public Object save(Object target, List customDelegatesList, Object[][] ignorePropertyChangeListeners, String saveFilename, boolean bCompress, OutputStream outputStream, boolean bOutputStreamLeaveOpen) {
			GvLogger.logWarning(this, "NullPersistenceManager implementation");
			return null;
		}

		public void setDefaultArchiveFileTypes(String[] defaultFileTypes) {
			GvLogger.logWarning(this, "NullPersistenceManager implementation");
		}

		public void setDefaultPersistenceDelegate(Class targetClass, Object defaultDelegate) {
			GvLogger.logWarning(this, "NullPersistenceManager implementation");
		}

		public void setDefaultPersistenceDelegates(Map<String, Object> defaultDelegates) {
			GvLogger.logWarning(this, "NullPersistenceManager implementation");
		}

		public GvIPersistenceAgent setPersistenceAgent(GvIPersistenceAgent newAgent) {
			GvLogger.logWarning(this, "NullPersistenceManager implementation");
			return null;
		}

		public void setPersistenceInvokeReportLogLevel(Integer reportLogLevel) {
			GvLogger.logWarning(this, "NullPersistenceManager implementation");
		}

		public void setPersistenceReportLogLevel(Integer reportLogLevel) {
			GvLogger.logWarning(this, "NullPersistenceManager implementation");
		}
	}

	/**
	 * Root table that routes each key to the group table of its namespace, creating a group on
	 * first read or write. A namespace that names a GvPropertiesTable subclass gets an instance of
	 * that class; any other gets a plain GvPropertiesTable.
	 */
	public static class PropertiesTable
	extends GvPropertiesTable {

		/**
		 * Remembers which datastore agent each datasource was registered with, so
		 * registerDatasourceGroup can hand each one back to it.
		 */
		protected Map datastoreAgentByDatasource;

		public PropertiesTable() {
			super();
		}

		protected Map getDatastoreAgentByDatasourceMap() {
			if (datastoreAgentByDatasource == null) {
				datastoreAgentByDatasource = new Hashtable();
			}
			return datastoreAgentByDatasource;
		}

		/**
		 * Uses the superclass lookup because a group name is a top-level key; routing it by its
		 * own namespace would look in the wrong group.
		 */
		public GvPropertiesTable getProperties(String groupName) {
			return (GvPropertiesTable) super.getProperty(groupName);
		}

		/**
		 * For example kPROPERTY_REGISTERED_PROPERTIES routes to the kNAMESPACE group, where the
		 * constructor stored the register table.
		 */
		public Object getProperty(String propertyKey) {
			Object property = null;
			String namespace = GvProperties.getPropertyNamespace(propertyKey);
			GvPropertiesTable properties = getProperties(namespace);
			if (properties == null) {
				try {	// instantiate the correct object
					Class tableClass = Class.forName(namespace);
					if (GvPropertiesTable.class.isAssignableFrom(tableClass)) {
						// Configuration is turned off while the group table is constructed, and
						// the returned previous setting is restored after.
						boolean bConfigEnabledSave = GvPropertiesTable.setConfigurationEnabled(false);
						properties = (GvPropertiesTable) tableClass.newInstance();
						GvPropertiesTable.setConfigurationEnabled(bConfigEnabledSave);
					}
				}
				catch (Throwable t) {}
				if (properties == null) properties = new GvPropertiesTable();
				// register the version that has been instantiated:
				GvProperties.registerProperty(namespace, null);
				super.setProperty(namespace, properties);
			}
			property = properties.getProperty(propertyKey);
			return property;
		}

		/**
		 * The property's group must already exist, since its default datastore agent is used.
		 */
		public Object registerDatasource(String property, Object datasource, String datasourceAttribute) throws Exception {
			String groupName = GvProperties.getPropertyNamespace(property);
			GvPropertiesTable properties = getProperties(groupName);
			GvIDatastoreAgent datastoreAgent = properties.getDefaultDatastoreAgent();
			Map datastoreAgentByDatasource = getDatastoreAgentByDatasourceMap();
			datastoreAgentByDatasource.put(datasource, datastoreAgent);
			Object currentValue = datastoreAgent.registerDatasource(property, datasource, datasourceAttribute);
			return currentValue;
		}

		/**
		 * Groups the datasources by the agent recorded for each and calls each agent once with its
		 * share: d1 and d2 on agent A and d3 on B give A [d1, d2] and B [d3]. An unregistered
		 * datasource throws before any agent is called.
		 */
		public void registerDatasourceGroup(Object[] datasourceGroup, Object commitSource, Object cancelSource) throws Exception {
			Map datastoreAgentByDatasource = getDatastoreAgentByDatasourceMap();
			// group datasources by datastoreAgent
			Map datasourceGroupByAgent = new Hashtable();
			for (int i=0; i < datasourceGroup.length; ++i) {
				Object datasource = datasourceGroup[i];
				GvIDatastoreAgent datastoreAgent = (GvIDatastoreAgent) datastoreAgentByDatasource.get(datasource);
				if (datastoreAgent == null) throw new IllegalArgumentException("Datasource not registered: " + datasource);
				Vector vDatasourceGroup = (Vector) datasourceGroupByAgent.get(datastoreAgent);
				if (vDatasourceGroup == null) {
					vDatasourceGroup = new Vector();
					datasourceGroupByAgent.put(datastoreAgent, vDatasourceGroup);
				}
				vDatasourceGroup.add(datasource);
			}
			// invoke datasource registry on each agent
			GvIDatastoreAgent[] datastoreAgents = (GvIDatastoreAgent[]) datasourceGroupByAgent.keySet().toArray(new GvIDatastoreAgent[0]);
			for (int i=0; i < datastoreAgents.length; ++i) {
				GvIDatastoreAgent datastoreAgent = datastoreAgents[i];
				Object[] datasourceGroupForAgent = ((Vector) datasourceGroupByAgent.get(datastoreAgent)).toArray();
				datastoreAgent.registerDatasourceGroup(datasourceGroupForAgent, commitSource, cancelSource);
			}
		}

		/**
		 * A missing group is not created, and null is returned.
		 */
		public Object removeProperty(String propertyKey) {
			Object property = null;
			String namespace = GvProperties.getPropertyNamespace(propertyKey);
			GvPropertiesTable properties = getProperties(namespace);
			if (properties != null) {
				property = properties.removeProperty(propertyKey);
			}
			return property;
		}

		/**
		 * A PropertiesTable is copied key by key through setProperty so each value lands in its
		 * namespace group; any other map goes to the superclass.
		 */
		public void setProperties(Map propertiesMap) {
			if (!(propertiesMap instanceof PropertiesTable)) {
				super.setProperties(propertiesMap);
			}
			else {
				String[] groups = (String[]) ((PropertiesTable) propertiesMap).keySet().toArray(new String[0]);
				for (int iGroup=0; iGroup < groups.length; ++iGroup) {
					GvPropertiesTable newTable = (GvPropertiesTable) propertiesMap.get(groups[iGroup]);
					String[] keys = (String[]) newTable.keySet().toArray(new String[0]);
					for (int iKey=0; iKey < keys.length; ++iKey) {
						String key = keys[iKey];
						if (!key.equals(kPROPERTY_PROPERTIES)) {// prevent actual self-reference during setProperties()
							setProperty(key, newTable.getProperty(key));
						}
					}
				}
			}
		}

		/**
		 * Stores the map as the value of a key named by the group name, so it lands in the group
		 * of that name's own namespace.
		 */
		public void setProperties(String groupName, Map groupProperties) {
			setProperty(groupName, groupProperties);
		}

		/**
		 * Same group creation as getProperty, then the write; returns the group's previous value
		 * for the key.
		 */
		public Object setProperty(String propertyKey, Object value) {
			String namespace = GvProperties.getPropertyNamespace(propertyKey);
			GvPropertiesTable properties = getProperties(namespace);
			if (properties == null) {
				try {	// instantiate the correct object
					Class tableClass = Class.forName(namespace);
					if (GvPropertiesTable.class.isAssignableFrom(tableClass)) {
						boolean bConfigEnabledSave = GvPropertiesTable.setConfigurationEnabled(false);
						properties = (GvPropertiesTable) tableClass.newInstance();
						GvPropertiesTable.setConfigurationEnabled(bConfigEnabledSave);
					}
				}
				catch (Throwable t) {}
				if (properties == null) properties = new GvPropertiesTable();
				// register the version that has been instantiated:
				GvProperties.registerProperty(namespace, null);
				super.setProperty(namespace, properties);
			}
			Object oldValue = properties.setProperty(propertyKey, value);
			return oldValue;
		}

	}

}
