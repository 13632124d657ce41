/*
 * Exposes the registry operations as static methods, and each one forwards to a single shared
 * GvIRegistry instance. getRegistry creates that instance on first use by reflection, from a class
 * name set with setRegistry(String) or else one picked by platform. setRegistry(GvIRegistry)
 * installs an instance directly and takes precedence from then on. A class name must be set before
 * the first getRegistry call, because an existing instance is returned without looking at the name
 * again.
 */
package com.evromex.properties.datastore.registry;

import com.evromex.properties.GvProperties;

import java.util.Vector;

public abstract class GvRegistry {
    public static final String kREGISTRY_CLASSNAME_LINUX_DEFAULT =
            "com.evromex.properties.datastore.registry.GvEmulatedRegistry";
    public static final String kREGISTRY_CLASSNAME_WINDOWS_DEFAULT =
            "com.evromex.properties.datastore.registry.GvRegistryWindows";
    /**
     * Null until the first getRegistry call or a call to setRegistry(GvIRegistry).
     */
    protected static GvIRegistry theRegistry;
    protected static String registryClassname;

    public static boolean createKey(GvRegistryKey key, boolean bFailIfExists) {
        return GvRegistry.getRegistry().createKey(key, bFailIfExists);
    }

    public static boolean deleteKey(GvRegistryKey key) {
        return getRegistry().deleteKey(key);
    }

    public static boolean deleteValue(GvRegistryKey key, String value) {
        return getRegistry().deleteValue(key, value);
    }

    public static Vector enumRegistryKey(GvRegistryKey key) {
        return getRegistry().enumRegistryKey(key);
    }

    public static Vector enumValueNames(GvRegistryKey key) {
        return getRegistry().enumValueNames(key);
    }

    public static int[] getBinaryData(GvRegistryKey key, String value) {
        return getRegistry().getBinaryData(key, value);
    }

    public static GvRegistryKey getChildKeyAt(GvRegistryKey parent, int index)
            throws ArrayIndexOutOfBoundsException {
        return getRegistry().getChildKeyAt(parent, index);
    }

    public static long getDwordData(GvRegistryKey key, String value) {
        return getRegistry().getDwordData(key, value);
    }

    public static String getExStringData(GvRegistryKey key, String value, boolean bExpand) {
        return getRegistry().getExStringData(key, value, bExpand);
    }

    public static int getNumKeys(GvRegistryKey key) {
        return getRegistry().getNumKeys(key);
    }

    public static int getNumValues(GvRegistryKey key) {
        return getRegistry().getNumValues(key);
    }

    public static GvIRegistry getRegistry() {
        if (theRegistry == null) {
            if (registryClassname == null) {
                // On a platform that is neither Windows nor Linux the name stays null, and
                // Class.forName then fails and is reported as the Error below.
                if (GvProperties.getPlatformIsWindows())
                    registryClassname = kREGISTRY_CLASSNAME_WINDOWS_DEFAULT;
                else if (GvProperties.getPlatformIsLinux())
                    registryClassname = kREGISTRY_CLASSNAME_LINUX_DEFAULT;
            }
            try {
                // newInstance needs an accessible no-argument constructor; any failure here,
                // including a class that does not implement GvIRegistry, becomes an Error carrying
                // the cause.
                theRegistry = (GvIRegistry) Class.forName(registryClassname).newInstance();
            } catch (Exception e) {
                throw new Error("GvRegistry.getRegistry(): error encountered", e);
            }
        }

        return theRegistry;
    }

    public static String getStringData(GvRegistryKey key, String value) {
        return getRegistry().getStringData(key, value);
    }

    public static int getValueType(GvRegistryKey key, String value) {
        return getRegistry().getValueType(key, value);
    }

    public static boolean keyExists(GvRegistryKey key) {
        return getRegistry().keyExists(key);
    }

    public static boolean setBinaryData(GvRegistryKey key, String value, int[] byarray)
            throws IllegalArgumentException {
        return getRegistry().setBinaryData(key, value, byarray);
    }

    public static boolean setDwordData(GvRegistryKey key, String value, long ldata)
            throws IllegalArgumentException {
        return getRegistry().setDwordData(key, value, ldata);
    }

    public static void setRegistry(String registryClassnameNew) {
        // Only the first name is kept and later calls are ignored; none of them affects an
        // instance that already exists.
        if (registryClassname == null)
            registryClassname = registryClassnameNew;
    }

    public static void setRegistry(GvIRegistry registry) {
        if (registry == null)
            throw new IllegalArgumentException("Null registry implementation");
        // Replaces any existing instance at any time, unlike setRegistry(String), and bypasses the
        // class name entirely.
        theRegistry = registry;
    }

    public static boolean setStringData(GvRegistryKey key, String value, String strdata) {
        return getRegistry().setStringData(key, value, strdata);
    }

    public static boolean valueExists(GvRegistryKey key, String value) {
        return getRegistry().valueExists(key, value);
    }
}
