package com.evromex.properties.datastore;

import com.evromex.properties.GvISaveable;

import java.beans.PropertyChangeSupport;
import java.util.Map;

/**
 * <p> Classes that implement this interface provide a collection of 0 or more properties.</p>
 *
 * @see     GvIDatastoreAgent
 */
public interface GvIPropertiesStore
    extends GvIPropertiesOwner, GvISaveable
{

    /**
     * Specifies that this store contains the specified namespace.
     *
     * @param namespace
     *            the namespace
     */
    void bindNamespace(String namespace);


    /**
     * Retrieves a copy of this object.
     *
     * @return Copy of this object
     */
    Object clone();

    /**
     * Returns true if the set of properties for this Properties Store contains the specified key.
     *
     * @param propertyKey is a fully-qualified unique identifier for a datastore property
     * @return boolean indicating the presence of the matching key
     */
    boolean containsKey(Object propertyKey);

    /**
     * Defines a property for this Properties Store.
     *
     * @param name         Fully qualified name of this property
     * @param namespace    Namespace of this property
     * @param isExposed     Is this property exposed?
     * @param defaultValue Default value of this property
     */
    void defineProperty(String name, String namespace, boolean isExposed, Object defaultValue);

  /**
   * Retrieves the default datastore agent for the owner of this properties store.
   *
   * @return             The default datastore agent for the owner of this properties store.
   */
  GvIDatastoreAgent getDefaultDatastoreAgent();


    /**
   * Return the instanceId of the owner of this store. Generally, the Id will be a key or identifier
   * of a DBMS focal entity.
   *
   * @return             The unique key of the owner of this store.
   */
  int getInstanceId();

    /**
   * Return the owner of this store.
   *
   * @return             The owner of this store.
   */
  Object getOwner();

    /**
     * Retrieves the properties map underlying this store.
     *
     * @return The properties map underlying this store.
     */
    Map<String, Object> getPropertiesMap();

    /**
     * Retrieves the Property Change Listener List
     *
     * @return The Property Change Listener List for this Properties Store
     */
    PropertyChangeSupport getPropertyChangeSupportDelegate();

    /**
     * Retrieves  the default value for the specified property key.
     *
     * @param namspace
     *            the namspace
     * @param propertyName
     *            the property name
     *
     * @return The default value of the specified property
     */
    Object getPropertyDefaultValue(String namspace, String propertyName);


    /**
     * Removes the property identified by the specified Key from this instance's properties.
     *
     * @param propertyKey     A unique identifier for the property instance to remove
     */
    Object removeProperty(String propertyKey);

    /**
   * Set the owner of this store.
   *
   * @param  owner                    The owner of this store
   */
  void setOwner(Object owner);

    /**
     * Sets the collection of properties for this Properties Store, replacing any previous properties present.
     *
     * @param newProperties The collection of properties to be associated with this object
     */
    void  setProperties(Map<String, Object> newProperties);

}
