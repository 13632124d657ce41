/*
 * Keeps an in-memory registry in two maps keyed by full key path. getKeys maps each path to its
 * GvEmulatedRegistryKey, which holds the key's child list, and getDatabase maps the same path to a
 * Hashtable of value names to values. A key exists once createKey has put it in both maps, and
 * createKey builds any missing ancestors first, from the hive downward, because each new key
 * attaches itself to its parent when it is constructed. Value reads and writes go through
 * getValueStore, so a value operation on a key with no table reads as absent or stores nothing.
 * Both maps are created lazily and can be replaced through the setters.
 */
package com.evromex.properties.datastore.registry;

import java.io.File;
import java.io.Serializable;
import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;

public class GvEmulatedRegistry implements GvIRegistry, Serializable {
    /**
     * Both maps are Hashtables when created here, so a null name or value is rejected with
     * NullPointerException; a null from get therefore always means the entry is absent.
     */
    protected Map database, keys;

    public GvEmulatedRegistry() {
    }

    /**
     * An existing key is left untouched and the result is !bFailIfExists; a new key always yields
     * true. Example: creating HKEY_CURRENT_USER/A/B on an empty registry collects
     * HKEY_CURRENT_USER/A and HKEY_CURRENT_USER, then creates them root first, so each parent is
     * already in the keys map when its child's constructor looks it up.
     */
    public boolean createKey(GvRegistryKey key, boolean bFailIfExists) {
        Map keys = getKeys();
        String keyPath = key.getPath();

        boolean bRetVal = true;
        if (keys.containsKey(keyPath))
            bRetVal = !bFailIfExists;
        else {
            Vector ancestors = new Vector();
            File ancestor = new File(keyPath).getParentFile();

            while (ancestor != null) {
                ancestors.add(ancestor);
                ancestor = ancestor.getParentFile();
            }

            for (int i = ancestors.size() - 1; i >= 0; i--) {
                ancestor = (File) ancestors.get(i);
                String ancestorPath = ancestor.getPath();
                // Building the key object registers it with its parent even when that ancestor
                // already exists; addChild skips it then, because an equal path is already listed.
                GvEmulatedRegistryKey ancestorKey = newKey(key.getHive(), ancestorPath);
                createKey(ancestorKey, false);
            }
            // The empty value table is what deleteKey checks to decide whether the key was
            // present.
            keys.put(keyPath, newKey(key.getHive(), keyPath));
            getDatabase().put(keyPath, new Hashtable());
        }

        return bRetVal;
    }

    /**
     * Children are deleted depth-first before the key itself, which is then detached from its
     * parent; the result reflects only whether this key had a value table.
     */
    public boolean deleteKey(GvRegistryKey key) {
        String keyPath = key.getPath();
        GvEmulatedRegistryKey emulatedKey = (GvEmulatedRegistryKey) getKeys().get(keyPath);
        if (emulatedKey == null)
            return false;
        // Deleting a child detaches it from this key's list, so the list is walked from a copy.
        for (Object child : new Vector(emulatedKey.getChildren()))
            deleteKey((GvEmulatedRegistryKey) child);

        Object valueStore = getDatabase().remove(keyPath);
        boolean bRetVal = (valueStore != null);
        if (bRetVal) {
            getKeys().remove(keyPath);
            File parentFile = new File(keyPath).getParentFile();
            // Vector.remove matches by equals, which compares paths, so the parent's list drops
            // the entry even if it holds a different object for the same path.
            if (parentFile != null)
                ((GvEmulatedRegistryKey) getKeys().get(parentFile.getPath())).getChildren().remove(emulatedKey);
        }

        return bRetVal;
    }

    /**
     * Removes the named value from the key's value table.
     */
    public boolean deleteValue(GvRegistryKey key, String value) {
        // False both when the key has no table and when the name is not in it.
        Map valueStore = getValueStore(key);
        return valueStore != null && valueStore.remove(value) != null;
    }

    /**
     * Returns the key's live child list rather than a copy, or null for an unknown key, so changes
     * to the result change the tree.
     */
    public Vector enumRegistryKey(GvRegistryKey key) {
        Vector children = null;
        GvEmulatedRegistryKey emulatedKey = (GvEmulatedRegistryKey) getKeys().get(key.getPath());
        if (emulatedKey != null)
            children = emulatedKey.getChildren();

        return children;
    }

    /**
     * Unlike enumRegistryKey, an unknown key gives a new empty Vector instead of null.
     */
    public Vector enumValueNames(GvRegistryKey key) {
        Vector valueNames = new Vector();
        Map valueStore = getValueStore(key);

        if (valueStore != null)
            valueNames.addAll(valueStore.keySet());

        return valueNames;
    }

    /**
     * The stored object is cast to the requested type, so a value of another type throws
     * ClassCastException.
     */
    public int[] getBinaryData(GvRegistryKey key, String value) {
        return (int[]) getValueStoreValue(key, value);
    }

    public GvRegistryKey getChildKeyAt(GvRegistryKey parent, int index)
            throws ArrayIndexOutOfBoundsException {
        // Throws NullPointerException for an unknown parent and ArrayIndexOutOfBoundsException,
        // from Vector.get, for an index outside 0 to size-1.
        return (GvRegistryKey) ((GvEmulatedRegistryKey) getKeys().get(parent.getPath())).getChildren().get(index);
    }

    public Map getDatabase() {
        if (database == null)
            database = new Hashtable();
        return database;
    }

    public long getDwordData(GvRegistryKey key, String value) {
        // A missing value comes back as null and throws NullPointerException when unboxed.
        return ((Long) getValueStoreValue(key, value)).longValue();
    }

    public String getExStringData(GvRegistryKey key, String value, boolean bExpand) {
        return (String) getValueStoreValue(key, value);
    }

    /**
     * A key of the hive from its full path: the hive itself, or the path below the hive.
     */
    protected GvEmulatedRegistryKey newKey(GvRegistryKey hive, String path) {
        String hivePath = hive.getPath();
        // Example: hive HKEY_CURRENT_USER with path HKEY_CURRENT_USER/Software/X gives the subkey
        // Software/X; the +1 skips the separator after the hive name.
        return new GvEmulatedRegistryKey(hive, path.equals(hivePath) ? "" : path.substring(hivePath.length() + 1));
    }

    protected String getKeyPath(GvRegistryKey key) {
        String keyPath = key.getPath();
        return keyPath;
    }

    public Map getKeys() {
        if (keys == null)
            keys = new Hashtable();
        return keys;
    }

    public int getNumKeys(GvRegistryKey key) {
        String keyPath = key.getPath();
        GvEmulatedRegistryKey emKey = (GvEmulatedRegistryKey) getKeys().get(keyPath);
        // -1 marks an unknown key, as distinct from 0 for a key with no children.
        int numKeys = (emKey != null ? emKey.getChildren().size() : -1);
        return numKeys;
    }

    public int getNumValues(GvRegistryKey key) {
        Map valueStore = getValueStore(key);
        // Uses the same -1 convention for an unknown key.
        int numVals = (valueStore != null ? valueStore.keySet().size() : -1);
        return numVals;
    }

    public String getStringData(GvRegistryKey key, String value) {
        return (String) getValueStoreValue(key, value);
    }

    public Object getValue(GvRegistryKey key, String value) {
        return getValueStoreValue(key, value);
    }

    protected Map getValueStore(GvRegistryKey key) {
        String keyPath = key.getPath();
        Map valueStore = (Map) getDatabase().get(keyPath);
        return valueStore;
    }

    protected Object getValueStoreValue(GvRegistryKey hive, String subKey, String value) {
        // The GvRegistryKey constructor throws IllegalArgumentException unless hive belongs to one
        // of the five valid hive constants.
        return getValueStoreValue(new GvRegistryKey(hive, subKey), value);
    }

    protected Object getValueStoreValue(GvRegistryKey key, String value) {
        Map valueStore = getValueStore(key);
        Object retVal = null;
        if (valueStore != null)
            retVal = valueStore.get(value);
        return retVal;
    }

    public int getValueType(GvRegistryKey key, String value) {
        Object valueObject = getValueStoreValue(key, value);
        // type codes: 0 none, 1 string, 2 long, 3 int array, 16 other
        int type = 16;

        // Checked in this order; a boxed Integer or any other class falls through to 16.
        if (valueObject == null)
            type = 0;
        else if (valueObject instanceof String)
            type = 1;
        else if (valueObject instanceof Long)
            type = 2;
        else if (valueObject instanceof int[])
            type = 3;

        return type;
    }

    public boolean keyExists(GvRegistryKey key) {
        return getKeys().containsKey(key.getPath());
    }

    public boolean setBinaryData(GvRegistryKey key, String value, int[] byarray)
            throws IllegalArgumentException {
        setValueStoreValue(key, value, byarray);
        // True even when the key has no value table, in which case nothing is stored.
        return true;
    }

    public void setDatabase(Map database) {
        this.database = database;
    }

    public boolean setDwordData(GvRegistryKey key, String value, long ldata)
            throws IllegalArgumentException {
        setValueStoreValue(key, value, new Long(ldata));
        return true;
    }

    public void setKeys(Map keys) {
        this.keys = keys;
    }

    public boolean setStringData(GvRegistryKey key, String value, String strdata) {
        setValueStoreValue(key, value, strdata);
        return true;
    }

    public Object setValue(GvRegistryKey key, String value, Object valueObject) {
        // Returns the previous value under that name, or null when there was none or when the key
        // has no table.
        return setValueStoreValue(key, value, valueObject);
    }

    protected Object setValueStoreValue(GvRegistryKey hive, String subKey, String value,
            Object valueObject) {
        return setValueStoreValue(new GvRegistryKey(hive, subKey), value, valueObject);
    }

    protected Object setValueStoreValue(GvRegistryKey key, String value, Object valueObject) {
        Map valueStore = getValueStore(key);
        Object retVal = null;
        // Hashtable.put throws NullPointerException for a null value object.
        if (valueStore != null)
            retVal = valueStore.put(value, valueObject);
        return retVal;
    }

    public boolean valueExists(GvRegistryKey key, String value) {
        Map valueStore = getValueStore(key);
        return valueStore != null && valueStore.get(value) != null;
    }
}
