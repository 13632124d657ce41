/*
 * Names a registry key by a File path whose first element is the hive, for example
 * HKEY_LOCAL_MACHINE followed by the platform separator and Software. The hive constants are the
 * only objects whose hive is themselves. Every other key copies its parent's hive and is accepted
 * only under five of them, never under HKEY_INVALID. Equality and the accessors work on the path
 * text.
 */
package com.evromex.properties.datastore.registry;

import java.io.File;

public class GvRegistryKey {
    public static final GvRegistryKey HKEY_CLASSES_ROOT = new GvRegistryKey("HKEY_CLASSES_ROOT");
    public static final GvRegistryKey HKEY_CURRENT_USER = new GvRegistryKey("HKEY_CURRENT_USER");
    public static final GvRegistryKey HKEY_LOCAL_MACHINE = new GvRegistryKey("HKEY_LOCAL_MACHINE");
    public static final GvRegistryKey HKEY_USERS = new GvRegistryKey("HKEY_USERS");
    public static final GvRegistryKey HKEY_CURRENT_CONFIG = new GvRegistryKey("HKEY_CURRENT_CONFIG");
    public static final GvRegistryKey HKEY_INVALID = new GvRegistryKey("HKEY_INVALID");
    protected GvRegistryKey hive;
    protected File path;

    public GvRegistryKey() {
        // This key has the HKEY_CURRENT_USER path but is not that constant, so isHive returns
        // false for it.
        path = new File(HKEY_CURRENT_USER.getPath());
        hive = HKEY_CURRENT_USER;
    }

    public GvRegistryKey(GvRegistryKey parent, String name) throws IllegalArgumentException {
        if (parent == null)
            throw new IllegalArgumentException("Argument \"parent\" cannot be null");

        // name may hold several separated elements; a null name makes the File constructor throw
        // NullPointerException.
        path = new File(parent.getPath(), name);
        hive = parent.getHive();

        // Hives are compared by identity. Example: HKEY_INVALID, or any key beneath it, passed as
        // parent carries that hive and is rejected here.
        if (hive != HKEY_CLASSES_ROOT &&
                hive != HKEY_CURRENT_USER && hive != HKEY_LOCAL_MACHINE &&
                hive != HKEY_USERS &&
                hive != HKEY_CURRENT_CONFIG)
            throw new IllegalArgumentException("Key \"" + getPath() + "\" does not descend from a valid hive");
    }

    private GvRegistryKey(String hiveName) {
        path = new File(hiveName);
        hive = this;
    }

    public boolean equals(Object otherKey) {
        boolean rtnVal = false;

        if (otherKey instanceof GvRegistryKey)
            rtnVal = path.equals(((GvRegistryKey) otherKey).path);
        return rtnVal;
    }

    public String getPath() {
        return path.getPath();
    }

    public String getName() {
        return path.getName();
    }

    public GvRegistryKey getHive() {
        return hive;
    }

    public String getSubKey() {
        String subKey = "";
        String path = getPath();
        String hiveName = hive.getName();
        // Example: HKEY_LOCAL_MACHINE/Software/X gives Software/X, with the +1 skipping the
        // separator; the hive's own path gives an empty string.
        if (!path.equals(hiveName))
            subKey = path.substring(hiveName.length() + 1);
        return subKey;
    }

    /**
     * Sets the path, and the hive named by its first element; the registry archive restores keys
     * this way.
     */
    public void setPath(String path) {
        this.path = new File(path);
        File root = this.path;
        while (root.getParentFile() != null)
            root = root.getParentFile();
        // If no constant matches the root element, the previous hive is kept; HKEY_INVALID is
        // never chosen.
        for (GvRegistryKey candidate : new GvRegistryKey[] { HKEY_CLASSES_ROOT, HKEY_CURRENT_USER, HKEY_LOCAL_MACHINE, HKEY_USERS, HKEY_CURRENT_CONFIG })
            if (candidate.getName().equals(root.getName()))
                hive = candidate;
    }

    public boolean isHive() {
        // True only for the six constants built by the private constructor.
        return hive == this;
    }

    public String toString() {
        return getName();
    }
}
