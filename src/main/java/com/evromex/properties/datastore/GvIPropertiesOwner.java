package com.evromex.properties.datastore;

import com.evromex.properties.GvIQueryable;

import java.beans.PropertyChangeListener;

/**
 * <p> A GvIPropertiesOwner is an object that may be associated with a
 * Properties Store (a collection of 0 or more datastore properties).</p>
 *
 * @see     GvIPropertiesStore
 */
public interface GvIPropertiesOwner
     extends GvIQueryable
{
  /**
  *
  * Adds a PropertyChangeListener to the listener list.
  * The listener is registered for all properties.
  *
  * @param listener  The PropertyChangeListener to be added
  */
  void addPropertyChangeListener( PropertyChangeListener listener );


 /**
  * Adds a PropertyChangeListener for a specific property.
  * The listener will be invoked only when a call on
  * setProperty identifies the registered property.
  *
  * @param propertyName  The name of the property to listen on
  * @param listener      The PropertyChangeListener to be added
  */
 void  addPropertyChangeListener( String propertyName, PropertyChangeListener listener );


  /**
   * Retrieve the properties store for the instance.
   *
   * @return                         The properties store for the instance
   */
  GvIPropertiesStore getProperties();


  /**
   * Retrieve the specified property for this instance.
   *
   * @param  propertyKey       A fully-qualified unique identifier for a datastore property
   *
   * @return                         The property whose key is specified
   */
  Object getProperty(            String propertyKey );


    /**
     * Retrieve the property that is exposed as a property for the instance.
     *
     * @param  propertyKey       A fully-qualified unique identifier for a datastore property
     *
     * @return                         The property whose key is specified
     */
    Object getPropertyExternal(String propertyKey);


    /**
     * Retrieves the state of the property before any changes made by the user.
     *
     * @param propertyKey  A propertyKey that corresponds to this property
     * @return The inital value - i.e. the value obtained at load
     */
    Object getPropertyInitialValue(String propertyKey);

/**
     * Retrieves the default property value Object instance for the specified property.
     *
     * @param propertyKey
     *            A propertyKey that corresponds to this property
     * @return Object instance of the default property value.
     */
    Object getPropertyStandardValue(String propertyKey);


 /**
  * Removes a PropertyChangeListener from the specified
  * property.
  *
  * @param propertyName   The name of the property that was listened on.
  * @param listener       The PropertyChangeListener to be removed
  */
 void removePropertyChangeListener( String propertyName, PropertyChangeListener listener );


 /**
  * Removes a PropertyChangeListener from the listener list.
  * This removes a PropertyChangeListener that was registered
  * for all properties.
  *
  * @param listener       The PropertyChangeListener to be removed
  */
 void removePropertyChangeListener( PropertyChangeListener listener );



  /**
   * Sets the property store for the instance to the properties store specified.
   *
   * @param properties    The collection of properties to be associated with the instance.
   */
  void setProperties(            GvIPropertiesStore properties );


  /**
   * Sets the specified property on this instance to the specified value.
   * Returns a non-null error message if a problem occurs.
   *
   * @param propertyKey A fully-qualified unique identifier for a datastore property
   * @param propertyValue New value
   * @return Error message or null
   */
  String setProperty(            String propertyKey, String propertyValue );


  /**
   * Sets the specified property on this instance to the specified value.
   *
   * @param propertyKey  A fully-qualified unique identifier for a datastore property
   * @param newValue     The unformatted value for this property - see {@link GvProperty#setValue}
   * @return Old value of the property, if overwritten
   */
  Object setProperty(            String propertyKey, Object newValue );



    /**
     * Sets the specified property that is exposed for this instance to the specified value.
     *
     * @param propertyKey A fully-qualified unique identifier for a datastore property
     * @param newValue     The unformatted value for this property - see {@link GvProperty#setValue}
     * @return Old value of the property
     */
    Object setPropertyExternal(String propertyKey, Object newValue);

}
