/*
 * Keeps properties in a Hashtable and layers property rules over the raw map. Writes to
 * standard-format keys are refused unless the key is registered or the write comes from
 * construction. Missing values are resolved through system properties, environment variables,
 * initial values and assigned or class-supplied defaults, and each value found is cached. Changes
 * are announced through a change-support delegate, and semicolon-separated key paths are walked
 * across nested owners. Static state holds a shared table, default values by namespace, a flag
 * that turns configuration scanning on or off, and a stack of URLs being restored. Setting a
 * persistence policy saves the table, and the nested agent forwards changes of bound properties to
 * datasource agents.
 */
package com.evromex.properties.datastore;

import com.evromex.properties.GvIPersistenceAgent;
import com.evromex.properties.GvIPersistencePolicy;
import com.evromex.properties.GvProperties;
import com.evromex.properties.GvPropertyChangeSupport;
import com.evromex.properties.datasource.GvIDatasource;
import com.evromex.properties.datasource.GvIDatasourceAgent;
import com.evromex.properties.datasource.GvIDatasourceFormatter;
import com.evromex.util.InitializableHashtable;
import com.evromex.util.logger.GvLogger;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeListenerProxy;
import java.beans.PropertyChangeSupport;
import java.io.Externalizable;
import java.io.File;
import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;
import java.util.Vector;

/**
 * Implement local store of properties in Hashtable
 * 
 */

public class GvPropertiesTable<K, V> extends InitializableHashtable<K, V> implements GvIPropertiesTable {


    /**
     * Compared as text in versionCheck and written as text by versionUpdate; it is parsed back to
     * a float only for the log message.
     */
    public final static String kVERSION = Float.toString(1.080927F);
    /**
     * Raised only by setInstanceId, using pre-increment, so the first id handed out is 1; it is
     * never decremented and wraps to negative after Integer.MAX_VALUE ids.
     */
    public static int instantiations = 0;
    /**
     * Made on first call to sharedInstance(); getConfiguration reads class-supplied configuration
     * URLs through it.
     */
    protected static GvPropertiesTable sharedInstance;
    /**
     * Maps a namespace or class name to a Hashtable of property key to default value; filled by
     * setPropertyDefaultValue and searched first by getPropertyDefaultValue(String, String).
     */
    protected static Map assignedDefaultPropertiesByNamespace; // map namespaces to defined properties
    /**
     * Defaults to false, so getConfiguration scans until setConfigurationEnabled(false) is called.
     */
    protected static boolean bConfigurationDisabled;        // disable/enable scanning for configuration
    /**
     * One static stack shared by every thread; getConfiguration pushes and pops URLs on it only
     * inside a block synchronized on the stack itself.
     */
    protected static Stack<String> configURLsOnThread;        // list of configuration URLs being restored, to detect recursion


    /**
     * Transient, so it is not serialized with the entries; clone() gives the copy a new one
     * through initialize().
     */
    transient protected int instanceId;                        // unique identifier
    /**
     * Made in initialize(); every add, remove and fire below goes through it, so a table whose
     * delegate was never made fails on the first listener call.
     */
    transient protected PropertyChangeSupport propertyChangeSupportDelegate;
    /**
     * Made on demand by getDefaultDatastoreAgent and cleared in clone() so that a copy never
     * forwards to the original's agent.
     */
    transient protected GvIDatastoreAgent defaultDatastoreAgent;


    public GvPropertiesTable() {

        super();
    }


    /**
     * InitializableHashtable loads the entries; this class overrides initialize(Object[]) and
     * initialize(Object[][]) to follow that loading with persistence-policy setup.
     */
    public GvPropertiesTable(Object initialEntries[]) {

        super(initialEntries);
    }

    public GvPropertiesTable(Object initialEntries[][]) {

        super(initialEntries);
    }


    public GvPropertiesTable(Object initialEntries[][][]) {

        super(initialEntries);
    }


    public GvPropertiesTable(Map initialEntries[]) {

        super(initialEntries);
    }


    public GvPropertiesTable(Map keyEntries, Map valueEntries) {

        super(keyEntries, valueEntries);
    }


    //-----------------------------------------------------------------
    //
    //    public interface implementation
    //
    //-----------------------------------------------------------------


    public void addPropertyChangeListener(PropertyChangeListener listener) {

        // Scans the registered listeners by identity before adding, so the same plain listener is
        // never held twice.
        boolean bAlready = false;

        PropertyChangeListener listeners[] = propertyChangeSupportDelegate.getPropertyChangeListeners();

        for (PropertyChangeListener registered : listeners) {

            if (registered == listener) {

                // A proxy found again is first removed under its own key, so the add below
                // registers it afresh; a plain listener already present only sets the flag.
                if (listener instanceof PropertyChangeListenerProxy)
                    removePropertyChangeListener(((PropertyChangeListenerProxy) listener).getPropertyName(), listener);
                else
                    bAlready = true;
            }
        }

        if (bAlready == false) {

            propertyChangeSupportDelegate.addPropertyChangeListener(listener);
            // Announces the addition by storing a one-entry table under the listener-added key,
            // which fires a change event for that key; unlike the keyed overload, this is done
            // even when nobody listens for it.
            setProperty(GvProperties.kPROPERTY_LISTENER_ADDED, new GvPropertiesTable(
                    new Object[][] { { GvProperties.kPROPERTY_SOURCE, listener } }));
        }
    }


    public void addPropertyChangeListener(String propertyKey, PropertyChangeListener listener) {

        // A key containing ';' is a path, so the listener is attached on the nested owner instead
        // of on this table.
        if (getIsPropertyKeyPath(propertyKey) == false) {

            boolean bAlready = false;

            PropertyChangeListener listeners[] = propertyChangeSupportDelegate.getPropertyChangeListeners();

            for (PropertyChangeListener registered : listeners) {

                // A keyed registration is listed as a proxy that holds the listener and its key.
                if (registered == listener || (registered instanceof PropertyChangeListenerProxy
                        && ((PropertyChangeListenerProxy) registered).getListener() == listener)) {

                    if (registered instanceof PropertyChangeListenerProxy) {

                        String alreadyListeningForKey = ((PropertyChangeListenerProxy) registered).getPropertyName();

                        // A keyed registration for another key does not count, so the scan goes
                        // on; a plain registration, which already hears every key, counts as a
                        // match and stops the keyed add.
                        if (propertyKey.equals(alreadyListeningForKey)) {

                            bAlready = true;
                            break;
                        }

                    } else {

                        bAlready = true;
                        break;
                    }
                }
            }

            if (bAlready == false) {

                propertyChangeSupportDelegate.addPropertyChangeListener(propertyKey, listener);

                // java.beans.PropertyChangeSupport lists here only listeners registered for that
                // one name, so the announcement is made only when some listener asked for
                // listener-added events by key.
                boolean bListenerAddedListeners = (propertyChangeSupportDelegate
                        .getPropertyChangeListeners(GvProperties.kPROPERTY_LISTENER_ADDED).length > 0);

                if (bListenerAddedListeners)
                    setProperty(GvProperties.kPROPERTY_LISTENER_ADDED, new GvPropertiesTable(
                            new Object[][] { { GvProperties.kPROPERTY_NAME, propertyKey }, { GvProperties.kPROPERTY_SOURCE, listener } }));
            }

        } else
            addPropertyChangeListenerForPathExternal(propertyKey, listener);
    }


    public void addPropertyChangeListenerForPathExternal(String propertyKeyPath, PropertyChangeListener listener) {

        // For "a;b;c" the owner is looked up along "a;b" and the listener is added for "c"; if
        // "a;b" does not resolve to an owner, the cast throws ClassCastException.
        String prunedPath = propertyKeyPath.substring(0, propertyKeyPath.lastIndexOf(';'));
        String propertyKey = propertyKeyPath.substring(propertyKeyPath.lastIndexOf(';') + 1);
        GvIPropertiesOwner owner = (GvIPropertiesOwner) getPropertyForPathExternal(prunedPath);
        // An unregistered key yields null and a logged warning, and the raw key is then used.
        String registeredKey = getRegisteredKey(propertyKey);
        owner.addPropertyChangeListener((registeredKey != null) ? registeredKey : propertyKey, listener);
    }


    public void bindNamespace(String namespace) {

        Map oldSpaces = new InitializableHashtable((String[]) getProperty(GvProperties.kPROPERTY_NAMESPACES));
        // The namespace is put as both key and value, and the new list is read from the key set.
        oldSpaces.put(namespace, namespace);
        // The array follows the Hashtable's key order, not the order in which namespaces were
        // bound; writing it back through setProperty fires a change event.
        String[] newSpaces = (String[]) oldSpaces.keySet().toArray(new String[oldSpaces.size()]);
        setProperty(GvProperties.kPROPERTY_NAMESPACES, newSpaces);
    }


    public synchronized Object clone() {

        GvPropertiesTable clone = (GvPropertiesTable) super.clone();
        // super.clone() copies the transient fields by reference, so initialize() gives the clone
        // a new instance id and its own change support, and its datastore agent is made anew for
        // it. Values themselves are still shared.
        clone.initialize();
        clone.defaultDatastoreAgent = null;
        return clone;    // ... Hashtable clone is shallow, not deep
    }


    public void defineProperty(String namespace, String propertyKey, boolean bTransient, Object defaultValue) {

        // Binds the namespace on this table first, then passes namespace, key and transient flag
        // to GvProperties.makePropertyKey as attributes.
        bindNamespace(namespace);

        GvProperties
                .makePropertyKey (GvProperties.makePropertyAttributes (
                        GvProperties.kATTRIB_NAMESPACE, namespace,
                        GvProperties.kATTRIB_PROPERTY_NAME, propertyKey,
                        GvProperties.kATTRIB_TRANSIENT, bTransient));
    }


    public static Map getAssignedDefaultPropertiesByNamespace() {

        // Hashtable keeps each single get or put synchronized; the map itself is made on first
        // use.
        if (assignedDefaultPropertiesByNamespace == null)
            assignedDefaultPropertiesByNamespace = new Hashtable();

        return assignedDefaultPropertiesByNamespace;
    }


    public static Object getConfiguration(Object target) {

        // Looks for a configuration by walking from the target's class up its superclasses,
        // stopping at the first restore that returns non-null or when scanning is turned off.
        Object configuration = null;
        Class targetClass = target.getClass();
        URL configurationURL = null;
        boolean bTargetClassQueried = false;

        Class currentClass = targetClass;

        // The enabled flag is checked on every pass, so disabling scanning returns null at once,
        // without the "not found" log.
        while ((configuration == null) && getConfigurationEnabled()) {

            // Reached after Object has been tried; for com.x.Foo extending com.x.Base with no
            // class-supplied URL, the passes try no URL, then <configDir>/Foo, <configDir>/Base
            // and <configDir>/Object before stopping here.
            if (currentClass == null) {
                GvLogger.logDebug(GvPropertiesTable.class, "No configuration archive found for " + targetClass.getName());
                break;
            }

            /*
             * Test for default vended from target class
             */
            if (bTargetClassQueried == false) {

                // The first pass asks the target class, through the shared table, for a default of
                // the source property; a non-URL default throws ClassCastException.
                configurationURL = (URL) GvPropertiesTable.sharedInstance().getPropertyDefaultValue(GvProperties.kPROPERTY_SOURCE, targetClass.getName());
                bTargetClassQueried = true;

            } else {

                String classname = currentClass.getName();
                // The archive name is the class name after its last dot, with no extension; a
                // nested class such as com.x.Outer$Inner gives "Outer$Inner".
                String archive = classname.substring(classname.lastIndexOf('.') + 1);
                File file = new File(GvProperties.getConfigurationDirectory(), archive);

                try {
                    configurationURL = file.toURL();
                } catch (MalformedURLException ue) {
                }
            }


            /*
             * If we have a candidate configuration URL, restore and post check for recursive call
             */
            if (configurationURL != null) {

                Stack<String> configurationStack = getConfigurationStack();
                // The lock is held across restore; Java monitors are reentrant, so a restore that
                // calls back here on the same thread gets through and finds its URL on the stack,
                // while other threads wait.
                synchronized (configurationStack) {

                    String sConfigurationURL = configurationURL.toString();

                    // The same URL already on the stack means restore led back to this lookup;
                    // null is returned, since configuration is still null on any pass that gets
                    // here.
                    if (configurationStack.contains(sConfigurationURL)) {

                        GvLogger.logWarning(GvPropertiesTable.class,
                                "GvPropertiesTable.getConfiguration(): configuration url recursion detected: " + sConfigurationURL);

                        return configuration;
                    }

                    configurationStack.push(sConfigurationURL);

                    // The URL leaves the stack even if restore throws.
                    try {
                        configuration = GvProperties.getPersistenceService().restore(configurationURL);
                    } finally {
                        configurationStack.pop();
                    }
                }
            }


            /*
             * With no URL yet, retry the target class; otherwise move on to the superclass
             */
            currentClass = (configurationURL == null) ? targetClass : currentClass.getSuperclass();
        }

        return configuration;
    }


    public static boolean getConfigurationEnabled() {

        return !bConfigurationDisabled;
    }

    public static Stack<String> getConfigurationStack() {

        // Made on first use, like the other static holders.
        if (configURLsOnThread == null)
            configURLsOnThread = new Stack<String>();

        return configURLsOnThread;
    }

    public GvIDatastoreAgent getDefaultDatastoreAgent() {

        // The agent is cached in a transient field, so a clone or a deserialized table builds its
        // own here.
        if (defaultDatastoreAgent == null) {

            defaultDatastoreAgent = new DatastoreAgent();
            // Binds the agent to this table, so its reads and writes land here.
            defaultDatastoreAgent.setDatastore(this);
        }

        return defaultDatastoreAgent;
    }


    public String getName() {

        return (String) getProperty(GvProperties.kPROPERTY_NAME);
    }


    public Object getOwner() {

        // Reads the raw entry on purpose: getPropertyStandardValue calls getOwner, and going
        // through getProperty would call getPropertyStandardValue again, recursing without end.
        return get(GvProperties.kPROPERTY_OWNER);
    }


    public String getDescription() {

        return (String) getProperty(GvProperties.kPROPERTY_DESCRIPTION);
    }


    public String getDescriptionShort() {

        return (String) getProperty(GvProperties.kPROPERTY_DESCRIPTION_SHORT);
    }


    public int getInstanceId() {

        return this.instanceId;
    }


    /**
     * Returns true if value is a collection or an object array containing a GvIPropertiesOwner at
     * any nesting depth; a primitive array holds none. A self-containing collection recurses
     * without end.
     */
    public static boolean getIsCollectionWithPropertiesOwnerDescendant(Object value) {

        boolean bRetVal = false;
        Object[] elements = null;

        if (value != null) {

            if (value instanceof Collection) {

                Collection targetCoValue = (Collection) value;
                elements = targetCoValue.toArray();

            } else if (value instanceof Object[]) {

                elements = (Object[]) value;
            }
        }

        if (elements != null) {

            for (Object element : elements) {

                // A direct owner ends the search before any recursion; any other element, null
                // included, is searched recursively and gives false unless it is a collection or
                // object array.
                if (element instanceof GvIPropertiesOwner) {

                    bRetVal = true;
                    break;
                }

                if (getIsCollectionWithPropertiesOwnerDescendant(element)) {

                    bRetVal = true;
                    break;
                }
            }
        }

        return bRetVal;
    }


    public boolean getIsPropertyKeyPath(String propertyKey) {

        // Any ';' marks a path, so "a;b" is a path and "a" is a plain key.
        return (propertyKey.indexOf(';') >= 0);
    }


    public GvIPersistencePolicy getPersistencePolicy() {

        return (GvIPersistencePolicy) getProperty(GvProperties.kPROPERTY_PERSISTENCE_POLICY);
    }


    public GvIPropertiesStore getProperties() {

        return this;
    }


    public Map getPropertiesMap () {

        return this;
    }


    public Object getProperty (String propertyKey) {

        Object value = null;

        // Only a missing or null entry triggers the fallback chain; a stored value is returned as
        // is.
        value = get (propertyKey);

        if (value == null) {

            value = getPropertyStandardValue (propertyKey);

            // Caches the resolved value through put, which is the filtered overload, so an
            // unregistered standard-format key is returned without being cached; a key with no
            // value anywhere runs the whole chain again on each call.
            if (value != null)
                put (propertyKey, value);
        }

        return value;
    }


    public PropertyChangeSupport getPropertyChangeSupportDelegate() {

        return propertyChangeSupportDelegate;
    }


    public static Object getPropertyDefaultValue(String propertyKey) {

        // The reflective lookup in getPropertyDefaultValue(String, String) calls a public static
        // method of this signature on the supplying class; a subclass that declares its own
        // supplies defaults, otherwise this one answers null.
        return null;
    }


    public Object getPropertyDefaultValue(String propertyKey, String supplyingClassname) {

        Object value = null;
        // Assigned defaults for the supplying name are tried first, so a value set by
        // setPropertyDefaultValue overrides anything the class would supply.
        Map assignedDefaults = (Map) GvPropertiesTable.getAssignedDefaultPropertiesByNamespace().get(supplyingClassname);

        if (assignedDefaults != null)
            value = assignedDefaults.get(propertyKey);

        if (value == null)
            try {

                // The supplying name may be a namespace rather than a class; then Class.forName
                // fails and the swallowed ClassNotFoundException leaves the value null.
                Class supplyingClass = Class.forName(supplyingClassname);
                Method method = supplyingClass.getMethod(
                        "getPropertyDefaultValue", new Class[] { String.class });

                // Method.invoke with a null target throws NullPointerException when the method
                // found is not static, which lands in the catch below.
                value = method.invoke(null, new Object[] { propertyKey });

            } catch (ClassNotFoundException cnf) {
            } catch (InvocationTargetException ite) {
            ite.printStackTrace();
            } catch (NoSuchMethodException nme) {
            } catch (NullPointerException npe) {
            System.out.println("\nGvPropertiesTable.getPropertyDefaultValue(): NullPointerException, possibly due to security violation.\n "
                    + "(If so, check applicable security policy file.)");
            npe.printStackTrace();
            } catch(Throwable t) {
                System.out.println ("GvPropertiesTable.getPropertyDefaultValue(): " + t);
                t.printStackTrace();
            }

        return value;
    }


    public Object getPropertyExternal(String propertyKey) {

        Object value;

        if (getIsPropertyKeyPath(propertyKey))
            value = getPropertyForPathExternal(propertyKey);

        else {
            // An unregistered key yields null and a logged warning, and the raw key is then read.
            String registeredKey = getRegisteredKey(propertyKey);
            value = getProperty((registeredKey != null) ? registeredKey : propertyKey);
        }

        return value;
    }


    public Object getPropertyForPathExternal(String propertyKeyPath) {

        GvIPropertiesOwner owner = this;
        Object value = this;

        // Each segment is read with the current owner's getPropertyExternal, so each one is
        // translated to its registered key by that owner.
        String propertyKeys[] = propertyKeyPath.split(";");

        for (int i = 0; i < propertyKeys.length; i++) {

            value = owner.getPropertyExternal(propertyKeys[i]);

            // For "a;b;c" the values of "a" and "b" must be owners, or collections holding owners,
            // and the value of "c" is returned as is.
            if (value instanceof GvIPropertiesOwner)
                owner = (GvIPropertiesOwner) value;

            /*
             * Special case to handle property collections
             */
            else if (getIsCollectionWithPropertiesOwnerDescendant(value))
                owner = new GvPropertiesList(value);

            else
                if (i < (propertyKeys.length - 1)) {

                    // The error is returned as the value, not thrown; callers such as
                    // metaPropertyHandlerSerializableProperties test the result for Throwable.
                    value = new IllegalArgumentException ("PropertyKey path contains intermediate node that is not a properties owner");
                    break;
            }
        }

        return value;
    }


    public Object getPropertyInitialValue(String propertyKey) {

        // Subclasses answer with their own initial values; getPropertyStandardValue asks this
        // table and then the owner.
        return null;
    }


    public GvIPropertiesOwner getPropertyOwnerForPathExternal(String propertyKeyPath) {

        GvIPropertiesOwner owner = this;
        Object value = this;
        // The walk reads segments as getPropertyForPathExternal does but wraps no collections and
        // returns the deepest owner reached, not a value.
        String propertyKeys[] = propertyKeyPath.split(";");

        for (int i = 0; i < propertyKeys.length; i++) {

            value = owner.getPropertyExternal(propertyKeys[i]);

            if (value instanceof GvIPropertiesOwner)
                owner = (GvIPropertiesOwner) value;

            else
                if (i < (propertyKeys.length - 1)) {

                    // The walk stops at the first non-owner intermediate node, and the owner
                    // reached before it is what this method returns.
                    value = new IllegalArgumentException ("PropertyKey path contains intermediate node that is not a properties owner");
                    break;
            }
        }

        return owner;
    }


    public Object getPropertyStandardValue(String propertyKey) {

        // The first non-null source wins, in this order: system property, environment variable,
        // this table's initial value, the owner's initial value, defaults for the owner's class,
        // defaults for this class, then defaults for the key's namespace.
        Object owner = null;
        Object value = null;

        try
        {
            // Lookup failures such as a SecurityException are swallowed here and in the
            // environment step, leaving the value null; values found in these two steps are always
            // Strings.
            String systemPropertyOverride = System.getProperty(propertyKey);

            if (systemPropertyOverride != null)
                value = systemPropertyOverride;
        } catch (Throwable t) {}

      if (value == null)
      try
      {
        String systemEnvOverride = System.getenv(propertyKey);

        if (systemEnvOverride != null)
          value = systemEnvOverride;
        } catch (Throwable t) {}

        if (value == null)
            value = getPropertyInitialValue(propertyKey);

        if (value == null) {

            owner = getOwner();

            // An owner that is not a properties owner is dropped, so the owner's initial value and
            // the owner-class defaults are skipped for it.
            if ((owner instanceof GvIPropertiesOwner) == false)
                owner = null;

            if (owner != null)
                value = ((GvIPropertiesOwner) owner).getPropertyInitialValue(propertyKey);
        }

        // The owner is still set here only when it is a properties owner and its initial value
        // came back null.
        if ((value == null) && (owner != null))
            value = getPropertyDefaultValue(propertyKey, owner.getClass().getName());

        if (value == null)
            value = getPropertyDefaultValue(propertyKey, getClass().getName());

        if (value == null)
            value = getPropertyDefaultValue(propertyKey, GvProperties.getPropertyNamespace(propertyKey));

        return value;
    }


    public String getRegisteredKey(String propertyKey) {

        // Looks the key up as registered; if it is not, a renamed key is tried. For a key renamed
        // from "old" to "new", "old" is not registered, "new" is found, and the registered form of
        // "new" is returned with an info log.
        String registeredKey = GvProperties.getPropertyRegisteredKey(propertyKey);

        if (registeredKey == null) {

            String updatedKey = GvProperties.getPropertyUpdatedKey(propertyKey);

            if (updatedKey != null) {

                GvLogger.logInfo(this, "GvPropertiesTable.getRegisteredKey(): updating property key " + propertyKey + " with " + updatedKey);
                propertyKey = updatedKey;
                registeredKey = GvProperties.getPropertyRegisteredKey(propertyKey);
            }
        }

        if (registeredKey == null)
            GvLogger.logWarning(this, "GvPropertiesTable.getRegisteredKey():  property key not registered: " + propertyKey);

        // Null means unregistered even after any rename; callers then fall back to the raw key.
        return registeredKey;
    }


    public static Object getSerializableValue(Object value) {

        Object serializableValue = value;

        // Arrays of any kind are Serializable in Java, so Object[] values reach the else branch; a
        // null value fails here on toString with NullPointerException.
        if ((value instanceof Serializable) == false &&
                (value instanceof Externalizable) == false)
            serializableValue = value.toString();

        else {

            // Only the top level of a collection is checked; nested collections are kept as they
            // are, even if their elements are not serializable.
            if (value instanceof Collection) {

                Collection valueCollection = (Collection) value;
                boolean bSerializable = true;
                Object[] elements = valueCollection.toArray();

                for (Object element : elements) {

                    if ((element instanceof Serializable) == false &&
                            (element instanceof Externalizable) == false) {

                        // A null element also breaks here, as null is not an instance of either
                        // interface; it is then copied unchanged into the rebuilt collection.
                        bSerializable = false;
                        break;
                    }
                }

                if (bSerializable == false) {

                    // A Set is rebuilt as a HashSet, which drops any sort or insertion order, and
                    // any other collection as a Vector; ["a", new Object()] becomes a Vector
                    // holding "a" and the object's toString text.
                    Collection newValueCollection = (value instanceof Set) ? new HashSet() : new Vector();

                    for (Object element : elements)
                        if (element != null && (element instanceof Serializable) == false &&
                                (element instanceof Externalizable) == false)
                            newValueCollection.add(element.toString());
                        else
                            newValueCollection.add(element);

                    serializableValue = newValueCollection;
                }

            } else if (value instanceof Map) {

                Map valueMap = (Map) value;
                boolean bSerializable = true;
                Object mapValue;

                for (Object key : valueMap.keySet()) {

                    // Any non-serializable key in the map throws UnsupportedOperationException
                    // before a value is checked.
                    if ((key instanceof Serializable) == false &&
                            (key instanceof Externalizable) == false)
                        //-----------------------------------------------------------------------------------------------------------
                        // May need to implement this, but want to avoid mashing binary data into a string and introducing collision
                        //-----------------------------------------------------------------------------------------------------------
                        throw new UnsupportedOperationException ("Many are called but few are coded...");

                    mapValue = valueMap.get(key);

                    if ((mapValue instanceof Serializable) == false &&
                            (mapValue instanceof Externalizable) == false) {

                        // A null map value also breaks here; the rebuild then calls toString on it
                        // and fails with NullPointerException.
                        bSerializable = false;
                        break;
                    }
                }

                if (bSerializable == false) {

                    // The copy is a Hashtable whatever the original map type, holding toString
                    // text in place of each non-serializable value.
                    Map newValueMap = new Hashtable();

                    for (Object key : valueMap.keySet()) {

                        mapValue = valueMap.get(key);

                        if ((mapValue instanceof Serializable) == false &&
                                (mapValue instanceof Externalizable) == false)
                            newValueMap.put(key, mapValue.toString());
                        else
                            newValueMap.put(key, mapValue);
                    }

                    serializableValue = newValueMap;
                }

            } else if (value instanceof Object[]) {

                // The elements go through the Collection branch; a new array is made only when
                // that branch replaced some.
                Vector elements = new Vector(Arrays.asList((Object[]) value));
                Object serializableElements = getSerializableValue(elements);

                // When the Collection branch rebuilt the elements, the result is a new Object[]
                // whatever the original component type.
                if (serializableElements != elements)
                    serializableValue = ((Collection) serializableElements).toArray();
            }
        }

        return serializableValue;
    }


    public String getShortDescription() {

        // Reads the same key as getDescriptionShort.
        return (String) getProperty(GvProperties.kPROPERTY_DESCRIPTION_SHORT);
    }


    public String getTargetPropertyKeyFromPropertyKeyPath(String propertyKeyPath) {

        // For "a;b;c" gives "c"; a key with no ';' comes back whole, since lastIndexOf returns -1.
        return propertyKeyPath.substring(propertyKeyPath.lastIndexOf(';') + 1);
    }


    protected void handlePersistencePolicyChange(Object oldValue, Object newValue) {

        // A null new value, which is what removing the policy passes, leaves both branches and
        // nothing is saved.
        GvIPersistencePolicy newPolicy = null;

        if      (newValue instanceof GvIPersistencePolicy)
            newPolicy = (GvIPersistencePolicy) newValue;

        else if (newValue instanceof GvIPersistencePolicy.Standard) {
            // A Standard preset is turned into a policy by the persistence service; the change
            // event fired by setProperty afterwards still carries the preset, not the policy made
            // from it.
            newPolicy = GvProperties.getPersistenceService().newPersistencePolicy((GvIPersistencePolicy.Standard) newValue);
            // The policy made for the preset takes its place, where getPersistencePolicy and query read it.
            if (newPolicy != null)
                put(GvProperties.kPROPERTY_PERSISTENCE_POLICY, newPolicy, true);
        }

        // The save runs before setProperty fires its change event, so listeners hear of the change
        // after the table was saved with the new policy.
        if (newPolicy != null)
            GvProperties.getPersistenceService().save(this, newPolicy);
    }


    protected void initialize() {

        // Gives this table the next id from the shared counter.
        setInstanceId(this);
        // A new delegate holds no listeners, so a clone starts with none of the original's
        // listeners.
        propertyChangeSupportDelegate = new GvPropertyChangeSupport(this);
    }


    protected void initialize(Object initialEntries[]) {

        super.initialize(initialEntries);
        // Runs after the entries are loaded, so a policy given among the initial entries is acted
        // on as a new setting and saves the table; no change event is fired for it.
        initializeAnyPersistencePolicy();
    }


    protected void initialize(Object initialEntries[][]) {

        super.initialize(initialEntries);
        initializeAnyPersistencePolicy();
    }


    protected void initializeAnyPersistencePolicy() {

        // Hashtable.containsKey throws NullPointerException on a null key, hence the null check on
        // the constant; containsKey reads the raw map, so no fallback value can trigger a save.
        if ((GvProperties.kPROPERTY_PERSISTENCE_POLICY != null) &&
                containsKey(GvProperties.kPROPERTY_PERSISTENCE_POLICY))
        handlePersistencePolicyChange(null, get(GvProperties.kPROPERTY_PERSISTENCE_POLICY));
    }


    /**
     * Command line test harness
     *
     * @param args
     *
     */
    public static void main(String[] args) {

        // Configures logging and names the persistence service class through GvProperties, then
        // returns without using a table.
        GvLogger.setLoggerAgent("com.evromex.util.logger.GvLog4JLoggerAgent");
        GvLogger.setLoggingEnabled(true);

        GvProperties.setProperty(GvProperties.kPROPERTY_PERSISTENCE_SERVICE_CLASSNAME, "com.evromex.persistence.GvPersistenceManager");
    }


    /**
     * Handle special meta properties
     *
     */
    protected Object metaPropertyHandler(String propertyKey, Object metaArgs) {

        Object retValue = null;

        // The key is compared by reference, so only the constant itself or an identical interned
        // String matches; put(String, String) interns keys, which keeps such matches possible.
        if (propertyKey == GvProperties.kPROPERTY_META_SERIALIZABLE_PROPERTIES) {

            // Errors are returned as exception objects, not thrown; setProperty hands them back to
            // its caller as if they were the old value.
            if ((metaArgs instanceof String) == false)
                retValue = new IllegalArgumentException("Meta request args must be string specifying propertyKey path");

            else
                retValue = metaPropertyHandlerSerializableProperties((String) metaArgs);
        }

        return retValue;
    }


    /**
     * Get either a serializable value or a clone of the target properties with each
     * property value replaced by its serializable value.
     */
    protected Object metaPropertyHandlerSerializableProperties(String propertyKeyPath) {

        // An empty path targets this table itself; any other path is walked, and a Throwable the
        // walk returns passes through untouched.
        Object value = (propertyKeyPath.length() > 0) ? getPropertyForPathExternal(propertyKeyPath) : this;

        if ((value instanceof Throwable) == false)
            if ((value instanceof GvIPropertiesOwner) == false)
                value = getSerializableValue(value);

            else if ((((GvIPropertiesOwner) value).getProperties() instanceof GvPropertiesTable) == false)
                value = new UnsupportedOperationException ("Target properties store must be instance of GvPropertiesTable for now");

            else {

                GvIPropertiesOwner owner = (GvIPropertiesOwner) value;
                GvPropertiesTable template = (GvPropertiesTable) owner.getProperties();
                // Works on a clone, so the original's values are left unchanged; clone() made a
                // new change-support delegate, so the setProperty calls below notify none of the
                // original's listeners.
                GvPropertiesTable clone = (GvPropertiesTable) template.clone();
                Set<String> assignedPropertyKeys = clone.getPropertiesMap().keySet();

                // Replacing the value of a key already present is not a structural change to a
                // Hashtable, so walking its key set while setting values does not fail.
                for (String key : assignedPropertyKeys) {

                    Object cloneValue = clone.getProperty(key);
                    cloneValue = getSerializableValue(cloneValue);
                    // Goes through the filtered put, so a key that is unregistered but in standard
                    // format is rejected with a warning and keeps its original value.
                    clone.setProperty(key, cloneValue);
                }

                value = clone;
            }

        return value;
    }


    /**
     * Put a string property, interning both key and value.
     *
     */
    public synchronized Object put(String key, String value) {

        // Interning lets the reference comparisons against key constants in setProperty and
        // metaPropertyHandler match; a null key or value throws NullPointerException here.
        return put((Object) key.intern(), (Object) value.intern());
    }


    /**
     * Put a property, subject to the registration filter.
     *
     */
    public synchronized Object put(Object key, Object value) {

        // Every ordinary put goes through the registration filter.
        return put (key, value, false);
    }


    /**
     * Put a property.
     *
     * @param key
     * @param value
     * @param bIsConstructorCall True to skip the registration filter
     *
     * @return the previous value, or null
     *
     */
    public synchronized Object put (Object key, Object value, boolean bIsConstructorCall) {

        Object retVal = null;

        //-------------------------------------------------------------
        // Registration is required of all properties, except:
        //    (1) Construction ...using subclass initializer, or
        //    (2) Internal housekeeping ...using non-standard key formats
        //-------------------------------------------------------------

        if ((bIsConstructorCall == false) &&
        (GvProperties.getKeyIsStandardPropertyFormat(key)) &&
        (GvProperties.getPropertyIsRegistered(key) == false))
        GvLogger.logWarning(this, "GvPropertiesTable.put(): rejecting assignment of property " + key);

        else
            retVal = super.put(key, value);

        // A rejected put returns null and leaves the table unchanged; setProperty still fires its
        // change event afterwards.
        return retVal;
    }


    /**
     * Query method - for which this implementation delegates to a persistence agent.
     *
     * @param filterPropertyKeys
     * @param orderByPropertyKey
     * @param bAscending
     * @param limit
     * @return
     * @throws Exception
     *
     */
    public List<GvIPropertiesStore> query(
            String[] filterPropertyKeys, String orderByPropertyKey, boolean bAscending, int limit) throws Exception {

        List<GvIPropertiesStore> results = null;
        GvIPropertiesOwner owner = this;

        // Only the first filter key decides whether paths are used, and an empty array throws
        // ArrayIndexOutOfBoundsException.
        String testKey = filterPropertyKeys[0];

        /*
         * Check test target key...
         */
        if (getIsPropertyKeyPath (testKey)) {

            // Every filter key is assumed to address the same owner as the first; for filters
            // ["a;b;x", "a;b;y"] ordered by "a;b;z", the owner comes from "a;b;x", the filters
            // become ["x", "y"] and the order key becomes "z".
            owner = getPropertyOwnerForPathExternal (testKey);

            String filterPropertyKeyPaths[] = filterPropertyKeys;
            filterPropertyKeys = new String[filterPropertyKeyPaths.length];

            for (int i = 0; i < filterPropertyKeyPaths.length; i++)
                filterPropertyKeys[i] = getTargetPropertyKeyFromPropertyKeyPath (filterPropertyKeyPaths[i]);

            orderByPropertyKey = getTargetPropertyKeyFromPropertyKeyPath (orderByPropertyKey);
        }

        /*
         * Find applicable persistence policy
         */
        GvIPersistencePolicy persistencePolicy =
                (GvIPersistencePolicy) owner.getProperty(GvProperties.kPROPERTY_PERSISTENCE_POLICY);

        if (persistencePolicy != null) {

            GvIPersistenceAgent agent = persistencePolicy.getPersistenceAgent();

            if (agent != null)
                results = agent.query(owner, filterPropertyKeys, orderByPropertyKey, bAscending, limit);
        }

        return results;
    }


    /**
     * Remove a property
     *
     * @param propertyKey
     *
     */
    public Object removeProperty(String propertyKey) {

        // Logs even when the key was absent; the return is the removed value or null.
        GvLogger.logDebug(this, "GvPropertiesTable.removeProperty(): removed property " + propertyKey);
        return remove(propertyKey);
    }


    public void removePropertyChangeListener(PropertyChangeListener listener) {

        // The removal is always announced, whether or not the listener was registered.
        propertyChangeSupportDelegate.removePropertyChangeListener(listener);
        setProperty(GvProperties.kPROPERTY_LISTENER_REMOVED, new GvPropertiesTable(
                new Object[][] { { GvProperties.kPROPERTY_SOURCE, listener } }));
    }


    public void removePropertyChangeListener(String propertyKey, PropertyChangeListener listener) {

        if (getIsPropertyKeyPath(propertyKey))
            removePropertyChangeListenerForPathExternal(propertyKey, listener);

        else {

            // Unlike the keyed add, the removal is announced even when nobody listens for
            // listener-removed events.
            propertyChangeSupportDelegate.removePropertyChangeListener(propertyKey, listener);

            setProperty(GvProperties.kPROPERTY_LISTENER_REMOVED, new GvPropertiesTable(
                    new Object[][] { { GvProperties.kPROPERTY_NAME, propertyKey }, { GvProperties.kPROPERTY_SOURCE, listener } }));
        }
    }


    public void removePropertyChangeListenerForPathExternal(String propertyKeyPath, PropertyChangeListener listener) {

        // For "a;b;c" the owner is looked up along "a;b" and the listener is removed for "c"; an
        // unresolved owner makes the cast throw ClassCastException.
        String prunedPath = propertyKeyPath.substring(0, propertyKeyPath.lastIndexOf(';'));
        String propertyKey = propertyKeyPath.substring(propertyKeyPath.lastIndexOf(';') + 1);
        GvIPropertiesOwner owner = (GvIPropertiesOwner) getPropertyForPathExternal(prunedPath);
        String registeredKey = getRegisteredKey(propertyKey);
        owner.removePropertyChangeListener((registeredKey != null) ? registeredKey : propertyKey, listener);
    }


    public static Object restore(Class targetClass) {

        // With no URL, one is looked for among the defaults the class supplies.
        return restore(null, targetClass);
    }


    /**
     * Restore target class
     *
     * @param archiveURL
     * @param targetClass
     *
     */
    public static Object restore(URL archiveURL, Class targetClass) {

        if ((archiveURL == null) && (targetClass != null))
            archiveURL = (URL) (new GvPropertiesTable()).getPropertyDefaultValue(GvProperties.kPROPERTY_SOURCE, targetClass.getName());

        // Restores by URL when one is known, otherwise asks the persistence service to restore by
        // class.
        Object instance = (archiveURL != null) ? GvProperties.getPersistenceService().restore(archiveURL)
                : GvProperties.getPersistenceService().restore(targetClass);

        if ((instance == null) && (targetClass != null)) {

            try
            {
                // When nothing was restored, a fresh instance is made with the no-argument
                // constructor and, for a property store, records the URL it would have come from;
                // failures are logged and null is returned.
                instance = targetClass.newInstance();

                if (instance instanceof GvIPropertiesStore)
                    if (archiveURL != null)
                        ((GvIPropertiesStore) instance).setProperty(GvProperties.kPROPERTY_SOURCE, archiveURL);
            } catch (Exception e) {
                GvLogger.logError(GvPropertiesTable.class, e);
            }
        }

        return instance;
    }


    public Object restore(URL archiveURL) {

        // Restores into a new object of this table's runtime class; this table is not changed.
        return restore(archiveURL, getClass());
    }


    public File save() {

        // The persistence service decides where the table is written and returns that file.
        return GvProperties.getPersistenceService().save(this);
    }


    /**
     * Set a unique ID, synchronized to provide ripple-proof increment
     *
     * @param instance
     *
     */
    static protected synchronized void setInstanceId(GvPropertiesTable instance) {

        // The method is static synchronized, so it locks the class and two tables never take the
        // same id.
        instance.instanceId = ++instantiations;
    }


    public static boolean setConfigurationEnabled(boolean bEnabled) {

        // Returns the previous enabled state, so a caller can write prev =
        // setConfigurationEnabled(false), do its work, then call setConfigurationEnabled(prev).
        boolean bRetVal = !bConfigurationDisabled;
        bConfigurationDisabled = !bEnabled;
        GvLogger.logDebug(GvPropertiesTable.class, "GvPropertiesTable.setConfigurationEnabled(): set " + bEnabled);

        return bRetVal;
    }


    public void setOwner(Object owner) {

        // Goes through setProperty, so the owner is filtered and announced; getOwner reads it back
        // raw.
        setProperty(GvProperties.kPROPERTY_OWNER, owner);
    }


    public void setProperties(GvIPropertiesStore properties) {

        // Copies the entries of the other store's map through the Map overload.
        setProperties(properties.getPropertiesMap());
    }


    /**
     * Set a set of properties.
     *
     * @param properties
     *
     */
    public void setProperties(Map properties) {

        // Keys are copied to an array first, so the loop keeps going even when the source map is
        // this table itself.
        Object keys[] = properties.keySet().toArray();

        for (int i = 0; i < keys.length; i++) {

            Object key = keys[i];
            keys[i].toString();
            // Each entry is set through setProperty with its string key, so each value is
            // filtered, announced and given any special handling for its key; a null value removes
            // the key.
            setProperty(key.toString(), properties.get(key));
        }
    }


    /**
     * Set property into map
     *
     * @param propertyKey
     * @param value
     *
     */
    public String setProperty(String propertyKey, String value) {

        // Unlike the Object overload, this one has no meta-request or persistence-policy handling
        // and stores the value interned.
        Object old = get(propertyKey);

        if (value != null)
            put(propertyKey, value);

        else
            removeProperty(propertyKey);

        propertyChangeSupportDelegate.firePropertyChange(propertyKey, old, value);

        // The old value is returned as text, whatever its stored type.
        return (old != null) ? old.toString() : null;
    }


    /**
     * Set property into map
     *
     * @param propertyKey
     * @param value
     *
     */
    public Object setProperty(String propertyKey, Object value) {

        Object old;

        // A meta request stores and fires nothing; the handler's result is returned in place of an
        // old value.
        if (propertyKey == GvProperties.kPROPERTY_META_SERIALIZABLE_PROPERTIES)
            old = metaPropertyHandler(propertyKey, value);

        else {

            old = get(propertyKey);

            if (value != null)
                put(propertyKey, value);

            else
                removeProperty(propertyKey);

            // Compared by reference, like the meta key; handled before the event so a save
            // precedes notification.
            if (propertyKey == GvProperties.kPROPERTY_PERSISTENCE_POLICY)
                handlePersistencePolicyChange(old, value);

            propertyChangeSupportDelegate.firePropertyChange(propertyKey, old, value);
        }

        return old;
    }


    public static Object setPropertyDefaultValue(String namespace, String propertyKey, Object value) {

        Map defaultPropertiesMap = getAssignedDefaultPropertiesByNamespace();
        Map defaultProperties = (Map) defaultPropertiesMap.get(namespace);

        // The first default for a namespace creates its inner Hashtable.
        if (defaultProperties == null) {
            defaultProperties = new Hashtable();
            defaultPropertiesMap.put(namespace, defaultProperties);
        }

        // Hashtable rejects nulls, so a null key or value throws NullPointerException; the
        // previous default, or null, is returned.
        Object old = defaultProperties.put(propertyKey, value);

        return old;
    }


    public Object setPropertyExternal(String propertyKey, String value) {

        if (getIsPropertyKeyPath(propertyKey))
            return setPropertyForPathExternal(propertyKey, value);

        String registeredKey = getRegisteredKey(propertyKey);
        // A String value selects setProperty(String, String), so it is interned and gets no meta
        // or policy handling.
        Object oldValue = setProperty((registeredKey != null) ? registeredKey : propertyKey, value);

        return oldValue;
    }


    public Object setPropertyExternal(String propertyKey, Object value) {

        Object oldValue;

        if (getIsPropertyKeyPath(propertyKey))
            oldValue = setPropertyForPathExternal(propertyKey, value);

        else {
            String registeredKey = getRegisteredKey(propertyKey);
            // An Object value selects setProperty(String, Object), which handles the meta and
            // persistence-policy keys.
            oldValue = setProperty((registeredKey != null) ? registeredKey : propertyKey, value);
        }

        return oldValue;
    }


    public Object setPropertyForPathExternal(String propertyKeyPath, Object value) {

        GvIPropertiesOwner owner = this;
        Object chase = this;
        String propertyKeys[] = propertyKeyPath.split(";");
        Object oldValue = null;
        String propertyKey;
        // Every segment but the last is walked; for "a;b" only "a" is read and "b" is set on its
        // value, and a single key sets directly on this table.
        int iMax = (propertyKeys.length - 1);

        for (int i = 0; i < iMax; i++) {

            propertyKey = propertyKeys[i];
            String registeredKey = getRegisteredKey(propertyKey);
            propertyKey = (registeredKey != null) ? registeredKey : propertyKey;

            chase = owner.getPropertyExternal(propertyKey);

            if (chase instanceof GvIPropertiesOwner)
                owner = (GvIPropertiesOwner) chase;

            /*
             * Special case to handle property collections
             */
            else if (getIsCollectionWithPropertiesOwnerDescendant(chase)) {

                owner = new GvPropertiesList(chase);

                // Setting through a collection is supported only when every element is itself an
                // owner; otherwise UnsupportedOperationException is thrown, not returned.
                for (Object element : (GvPropertiesList) owner)
                    if ((element instanceof GvIPropertiesOwner) == false)
                        throw new UnsupportedOperationException ("Many are called but few are coded...");
            }

            else
                if (i < (propertyKeys.length - 1)) {

                    // The error is returned as the old value and nothing is set.
                    oldValue = new IllegalArgumentException ("PropertyKey path contains intermediate node that is not a properties owner");
                    break;
            }
        }

        if (oldValue == null) {

            propertyKey = propertyKeys[propertyKeys.length - 1];
            String registeredKey = getRegisteredKey(propertyKey);
            propertyKey = (registeredKey != null) ? registeredKey : propertyKey;

            // The last segment, translated to its registered key, is set through the reached
            // owner's own setPropertyExternal.
            oldValue = owner.setPropertyExternal(propertyKey, value);
        }

        return oldValue;
    }


    /**
     * Get shared instance of Properties
     *
     */
    static public GvPropertiesTable sharedInstance() {

        // The first call creates the shared table; later calls return the same one.
        if (sharedInstance == null)
            sharedInstance = new GvPropertiesTable();

        return sharedInstance;
    }


    /**
     * Get verbose string of properties for dump log
     *
     */
    public String toVerboseString() {

        String str = "";
        // toArray into a String[] throws ArrayStoreException if any key is not a String.
        String propertyKeys[] = (String[]) keySet().toArray(new String[0]);
        String propertyKey, shortDsc;
        Object value;

        for (int iKey = 0; iKey < propertyKeys.length; iKey++) {

            propertyKey = propertyKeys[iKey];
            value = getProperty(propertyKey);
            // The label is the key's short-description attribute, or the key itself when there is
            // none.
            shortDsc = (String) GvProperties.getPropertyAttribute(propertyKey, GvProperties.kPROPERTY_DESCRIPTION_SHORT);

            if (shortDsc == null)
                shortDsc = propertyKey;

            // Each entry starts with a newline in Hashtable key order; an empty table gives "".
            str += ("\n" + shortDsc + ": " + value);
        }

        return str;
    }


    /**
     * Validate attributes
     *
     * @throws Exception
     *
     */
    public void validate() throws Exception {

        // Validation here only brings the stored version up to date.
        if (!versionCheck())
            versionUpdate(); // ...version update
    }


    /**
     * Check whether the stored version is the current one
     *
     * @return True if version matches
     *
     */
    public boolean versionCheck() {

        // Read through getProperty, so a missing version can also come from the standard-value
        // chain.
        String version = (String) getProperty(GvProperties.kPROPERTY_VERSION);
        boolean bCurrent = true;

        if (!kVERSION.equals(version)) {

            // A missing version is logged as 0.0; a stored version that is not a number makes
            // Float.valueOf throw NumberFormatException.
            float versionNum = Float.valueOf((version != null) ? version : "0.0");
            float currentNum = Float.valueOf(kVERSION);
            GvLogger.logDebug(this, "GvPropertiesTable.versionCheck(): this " +
                    getClass().getName() + " version (" + versionNum + ") is not the current (" + currentNum + ")");
            bCurrent = false;
        }

        return bCurrent;
    }


    /**
     * Update version
     *
     */
    public void versionUpdate() throws Exception {

        // Written through setProperty, so it is filtered and announced like any other change.
        setProperty(GvProperties.kPROPERTY_VERSION, kVERSION); // ...update current version
        GvLogger.logDebug(this, "GvPropertiesTable.versionUpdate(): this " +
                getClass().getName() + " modified to the current version (" + kVERSION + ")");
    }


    /**
     * Datastore agent: bind datasource attributes to properties
     *
     *
     */
    public static class DatastoreAgent extends GvAbstractDatastoreAgent implements PropertyChangeListener {

        /**
         * Maps a property name to a Vector of datasource agents; registrations append without
         * checking, so an agent registered twice for a property is called twice for each change.
         */
        protected Map datasourceAgentsByProperty; // datasource agents bound to each property


        protected Map getDatasourceAgentsByPropertyMap() {

            // Made on first use; bindings for each property come from getPropertyBindings.
            if (datasourceAgentsByProperty == null)
                datasourceAgentsByProperty = new Hashtable();

            return datasourceAgentsByProperty;
        }


        public Object getDatastore() {

            // Returns the object last given to setDatastore, which is null only until the first
            // one.
            return datastoreIdentifier;
        }


        public int getInstanceId() {

            // The agent has no id of its own.
            return -1;
        }


        public Map getPropertiesMap() {

            GvIPropertiesStore propertiesStore = (GvIPropertiesStore) getDatastore();
            // Null before any datastore is set, instead of throwing as the other accessors do.
            return (propertiesStore != null) ? propertiesStore.getPropertiesMap () : null;
        }


        public Object getProperty(String propertyKey) {

            GvIPropertiesStore datastore = (GvIPropertiesStore) getDatastore();

            if (datastore == null)
                throw new IllegalStateException("Datastore unassigned");

            // The agent only forwards, so reads follow the table's fallback chain.
            return datastore.getProperty(propertyKey);
        }


        protected List getPropertyBindings(String property) {

            Map bindings = getDatasourceAgentsByPropertyMap();
            List list = (List) bindings.get(property);

            if (list == null) {

                // Every property asked about gets an entry, even through propertyChange for a
                // property nothing was bound to.
                list = new Vector(); // ...Vector for simple synchro
                bindings.put(property, list);
            }

            return list;
        }


        public Object getPropertyExternal(String propertyKey) {

            GvIPropertiesStore datastore = (GvIPropertiesStore) getDatastore();

            if (datastore == null)
                throw new IllegalStateException("Datastore unassigned");

            return datastore.getPropertyExternal(propertyKey);
        }


        /**
         * On property change in local properties ds, update outbound ds's
         *
         * @param evt
         *
         */
        public void propertyChange(PropertyChangeEvent evt) {

            String property = evt.getPropertyName();
            evt.getNewValue();

            GvIDatasourceAgent datasourceAgent;

            // A null property name, which java.beans uses for unspecified changes, reaches
            // Hashtable.get and throws NullPointerException.
            List datasourceAgents = getPropertyBindings(property);

            // The size is read once, so agents added during this dispatch are not called until the
            // next change.
            for (int i = 0, iMax = datasourceAgents.size(); i < iMax; i++) {

                datasourceAgent = (GvIDatasourceAgent) datasourceAgents.get(i);

                if (datasourceAgent != null)
                    datasourceAgent.propertyChange(evt);
            }
        }


        public List<GvIPropertiesStore> query(
                String[] filterPropertyKeys, String orderByPropertyKey, boolean bAscending, int limit) throws Exception {

            // Runs the table's query; a datastore that is not a GvPropertiesTable throws
            // ClassCastException.
            List<GvIPropertiesStore> results = ((GvPropertiesTable) getDatastore()).query (
                    filterPropertyKeys, orderByPropertyKey, bAscending, limit);

            return results;
        }


        /**
         * Register datasource
         *
         * @param property the local property to bind
         * @param datasource
         * @param datasourceAttribute
         * @param datasourceAgent
         * @param valuesMap
         * @param formatter
         *
         * @return the current value reported by the datasource agent
         *
         */
        public Object registerDatasource(
                String property, Object datasource, String datasourceAttribute,
                GvIDatasourceAgent datasourceAgent, Map valuesMap,
                GvIDatasourceFormatter formatter) throws Exception {

            // The agent is chosen in this order: the one passed in, then the datasource's own
            // agent, then the default datasource agent.
            GvPropertiesTable datastore = (GvPropertiesTable) getDatastore();

            if (datastore == null)
                throw new IllegalArgumentException("Datastore unassigned");

            if ((datasourceAgent == null) && (datasource instanceof GvIDatasource))
                datasourceAgent = ((GvIDatasource) datasource).getDatasourceAgent();

            if (datasourceAgent == null)
                datasourceAgent = getDefaultDatasourceAgent();

            // The binding is added before the agent registers, so the agent is in the list when
            // the table reports a change of this property.
            getPropertyBindings(property).add(datasourceAgent);

            Object currentValue = datasourceAgent.registerDatasource (
                    property, datasource, datasourceAttribute, this, valuesMap, formatter);

            // The keyed add skips a second registration for the same key, so repeated bindings of
            // a property do not double the events; a path key attaches the listener on the nested
            // owner.
            datastore.addPropertyChangeListener (property, this); // ...register for direct changes

            return currentValue;
        }


        /**
         * The group is handed to the default datasource agent, which commits and cancels it.
         */
        public void registerDatasourceGroup(Object[] datasourceGroup, Object commitSource, Object cancelSource) throws Exception {

            getDefaultDatasourceAgent().registerDatasourceGroup(datasourceGroup, commitSource, cancelSource);
        }


        public void setDatastore(Object datastoreIdentifier) {

            // Null also fails the instanceof test, so a datastore once set cannot be cleared here.
            if ((datastoreIdentifier instanceof GvIPropertiesOwner) == false)
                throw new IllegalArgumentException("Datastore must be instanceof GvIPropertiesOwner");

            this.datastoreIdentifier = datastoreIdentifier;
        }


        public Object setProperty(String property, Object value) {

            GvIPropertiesStore datastore = (GvIPropertiesStore) getDatastore();

            if (datastore == null)
                throw new IllegalStateException("Datastore unassigned");

            // Writes through the table's setProperty, so its filtering, events and special keys
            // apply.
            return datastore.setProperty(property, value);
        }


        /**
         *
         * @param propertyKey
         * @param value
         *
         */
        public Object setPropertyExternal(String propertyKey, Object value) {

            GvIPropertiesStore datastore = (GvIPropertiesStore) getDatastore();

            if (datastore == null)
                throw new IllegalStateException("Datastore unassigned");

            // Forwards to the store's setPropertyExternal, so key paths and registered-key
            // translation apply.
            return datastore.setPropertyExternal(propertyKey, value);
        }
    }
}
