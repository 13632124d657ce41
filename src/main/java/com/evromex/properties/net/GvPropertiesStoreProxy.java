package com.evromex.properties.net;

import com.evromex.properties.GvProperties;
import com.evromex.properties.datastore.GvIDatastoreAgent;
import com.evromex.properties.datastore.GvIPropertiesOwner;
import com.evromex.properties.datastore.GvIPropertiesStore;
import com.evromex.util.logger.GvLogger;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.File;
import java.net.URL;
import java.util.Map;

/**
 * GvPropertiesStoreProxy is an Invocation Handler for GvIPropertiesStore and can be used
 * as the proxy of a GvPropertiesStore. Property access is forwarded to its owner.
 *
 */
public class GvPropertiesStoreProxy extends GvPropertiesOwnerProxy implements GvIPropertiesStore
{
//=================================================================================================================
// CONSTRUCTORS

/**
 * Default constructor.
 */
	public GvPropertiesStoreProxy()
	{ 
		super();
	}

/**
 * Constructor with a GvIPropertiesStore instance as the only parameter
 *
 * @param store the GvIPropertiesStore instance to be proxied
 */
	public GvPropertiesStoreProxy(Object store)
	{
		super(store);
		
		// The root store proxy reads and writes through the store it proxies.
		setOwner(store);
	}

/**
 * Constructor with parent proxy and child name, which implements interface GvIPropertiesStore.
 */
	protected GvPropertiesStoreProxy(GvPropertiesStoreProxy parent, String name)
	{
		super(parent, name);
		
		// A child store shares its parent's owner so nested stores keep reading from the same
		// owner.
		setOwner(parent.getOwner());
	}

	
//===============================================================================
// METHODS
	public void addPropertyChangeListener(PropertyChangeListener listener)
	{
		((GvIPropertiesOwner)getOwner()).addPropertyChangeListener(listener);
	}

	public void addPropertyChangeListener(String property, PropertyChangeListener listener)
	{
		((GvIPropertiesOwner)getOwner()).addPropertyChangeListener(property, listener);
	}

	public void bindNamespace(String namespace) 
	{
	}

	public Object clone()
	{
		return null;
	}

	public boolean containsKey(Object property) 
	{
		return false;
	}

	public void defineProperty(String namespace, String key,	boolean transientFlag, Object defaultValue) 
	{
	}

	public GvIDatastoreAgent getDefaultDatastoreAgent()
	{
		return null;
	}

	public int getInstanceId() 
	{
		return 0;
	}

	public Object getOwner()
	{ return owner; }

	public GvIPropertiesStore getProperties()
	{
		return (GvIPropertiesStore)getProxy();
	}

/**
 * Returns a Map representation of the GvIPropertiesOwner object.
 *
 * @return a Map
 */
	public Map<String,Object> getPropertiesMap()
	{
		Map<String,Object> propertiesMap = null;
		Object owner = getOwner();
		
		// the owner is typically a GvIPropertiesOwner
		if (owner instanceof GvIPropertiesOwner)
		{
			// The map is fetched by setting a meta property whose value is this store's key path;
			// the owner answers with the map or a Throwable.
			Object result = ((GvIPropertiesOwner)owner).setPropertyExternal(GvProperties.kPROPERTY_META_SERIALIZABLE_PROPERTIES, getPropertyKeyPath(""));
			
			if (result instanceof Throwable)
			{
				GvLogger.logError(this, (Throwable)result);
			}
			else
			{
				// Null is returned when the owner is not a GvIPropertiesOwner or reported an
				// error.
				propertiesMap = (Map<String,Object>)result;
			}
		}
		
		return propertiesMap;
	}
	
	public PropertyChangeSupport getPropertyChangeSupportDelegate() 
	{
		return null;
	}

	public Object getPropertyDefaultValue(String propertyKey, String stateName) 
	{
		return null;
	}

	public Object getPropertyExternal(String propertyKey) 
	{
		// the owner is typically a GvIPropertiesOwner
		Object value = ((GvIPropertiesOwner)getOwner()).getPropertyExternal(getPropertyKeyPath(propertyKey));
		
		// Values that are also owners are returned unwrapped; only plain stores are proxied, so
		// they stay tied to this store's owner.
		if (!(value instanceof GvIPropertiesOwner) && value instanceof GvIPropertiesStore)
		{
			// a property store was returned, so wrap it and give it this store's owner
			try
			{
				// return a proxy of the property value
				value = newChildProxy(value, propertyKey);
				((GvIPropertiesStore)value).setOwner(getOwner());
			} 
			catch (Exception e)
			{
				GvLogger.logError(this, e);
				// As in the owner proxy, a failure is returned as the exception object rather than
				// null.
				value = e;
			}
		}
		
		return value;
	}

/**
 * Returns an invocation handler for one of the child objects that are properties
 * of this object.
 * 
 * @param childValue the object value of the child property
 * @param propertyKey the property key that identifies the child object
 * @return a GvPropertiesStoreProxy for the child property
 */
	public GvPropertiesStoreProxy newChildInvocationHandler(Object childValue, String propertyKey)
	{
		GvPropertiesStoreProxy handler = new GvPropertiesStoreProxy(this, propertyKey);
	
		return handler;
	}

	public Object removeProperty(String propertyKey) 
	{
		return null;
	}

	public void removePropertyChangeListener(PropertyChangeListener listener)
	{
		((GvIPropertiesOwner)getOwner()).removePropertyChangeListener(listener);
	}

	public void removePropertyChangeListener(String property, PropertyChangeListener listener)
	{
		((GvIPropertiesOwner)getOwner()).removePropertyChangeListener(property, listener);
	}

	public Object restore(URL location) 
	{
		return null;
	}

	public File save() 
	{
		return null;
	}

	public void setOwner(Object owner)
	{ this.owner = owner; }

	/**
	 * Bulk replacement has no effect on the proxied store.
	 */
	public void setProperties(Map<String, Object> properties) 
	{ 
		// ignored
	}

	/**
	 * As in the owner proxy, the key is prefixed with this store's key path within its owner.
	 */
	public Object setPropertyExternal(String propertyKey, Object propertyValue) 
	{
		// the owner is typically a GvIPropertiesOwner
		return ((GvIPropertiesOwner)getOwner()).setPropertyExternal(getPropertyKeyPath(propertyKey), propertyValue);
	}

	
//===============================================================================
// ATTRIBUTES
	/** The owner of the GvProperties */
		protected Object owner;

}
