package com.evromex.properties.net;

import com.evromex.properties.GvIManagement;
import com.evromex.properties.GvProperties;
import com.evromex.properties.datastore.GvIPropertiesOwner;
import com.evromex.properties.datastore.GvIPropertiesStore;
import com.evromex.properties.datastore.GvPropertiesList;
import com.evromex.properties.datastore.GvPropertiesTable;
import com.evromex.properties.scoop.GvISCOOPComponent;
import com.evromex.util.GvClassUtil;
import com.evromex.util.logger.GvLogger;

import java.beans.PropertyChangeListener;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Iterator;
import java.util.List;

/**
 * GvPropertiesOwnerProxy is an invocation handler that proxies a GvIPropertiesOwner.
 * Property access on child proxies is forwarded to the root proxy's target owner
 * using the full property key path.
 * 
 * @see GvProperties
 *
 */
public class GvPropertiesOwnerProxy extends GvComponentProxy implements GvIPropertiesOwner
{
//===================================================================================
// CONSTRUCTORS

/**
 * Default constructor.
 */
	public GvPropertiesOwnerProxy()
	{}

/**
 * Constructor with a component that implements GvIPropertiesOwner as the only parameter
 * 
 * @param target the GvIPropertiesOwner component to be proxied
 */
	public GvPropertiesOwnerProxy(Object target)
	{
		super(target);
	}

/**
 * Constructor with parent proxy and property key for property value 
 * that is a GvIPropertiesOwner instance.
 */
	protected GvPropertiesOwnerProxy(GvPropertiesOwnerProxy parent, String propertyKey)
	{
		this.parent = parent;
		this.propertyKey = propertyKey;
	}

	
//===================================================================================
// METHODS

/**
 * Add the listener to listen for all property changes in the property owner.
 * @param listener the PropertyChangeListener
 */
	public void addPropertyChangeListener(PropertyChangeListener listener)
	{
		// always add the listener at the root proxy
		getRootProxy().getTargetOwner().addPropertyChangeListener(listener);
	}

/**
 * Add the listener to listen for changes on the specified property of the property owner. 
 * @param property the key of the property of interest
 * @param listener the PropertyChangeListener
 */
	public void addPropertyChangeListener(String property, PropertyChangeListener listener)
	{
		// always add the listener at the root proxy
		getRootProxy().getTargetOwner().addPropertyChangeListener(
			getPropertyKeyPath(property), 
			listener);
	}

/**
 * Return the proxy of the parent property.
 * @return the GvPropertiesOwnerProxy of the parent property or null if this proxy is a root proxy
 */
	public GvPropertiesOwnerProxy getParent()
	{ return parent; }

/**
 * Returns a properties store proxy whose owner is this proxy's proxy.
 *
 * @return a properties store
 */
	public GvIPropertiesStore getProperties()
	{
		// delegate to PropertiesStoreProxy
		GvIPropertiesStore properties = null;
		
		try
		{
			// A fresh store proxy over an empty table, with no key, serves as the root for
			// store access; its owner is set to this proxy's proxy so reads route back through the
			// key path.
			properties = (GvIPropertiesStore)new GvPropertiesStoreProxy().newChildProxy(new GvPropertiesTable(), null);
			properties.setOwner(getProxy());
		}
		catch (Exception e)
		{
			// On failure null is returned after logging.
			GvLogger.logError(this, e);
		}
		
		return properties;
	}
	
/**
 * Returns the value of the property that corresponds to the key. 
 *
 * @param propertyKey the key of the reference property
 * @return the value of the property
 */
	public Object getProperty(String propertyKey)
	{
		return getPropertyExternal(propertyKey);
	}

/**
 * Returns the property from the ultimate property owner's external value.
 * @param propertyKey
 * @return
 */
	public Object getPropertyExternal(String propertyKey)
	{
		// All reads go to the root proxy's target owner with the full key path; child proxies hold
		// no target of their own.
		Object value = getRootProxy().getTargetOwner().getPropertyExternal(this.getPropertyKeyPath(propertyKey));
		Object proxyTemplateValue = null;
		
		// Owner values are wrapped in a child proxy so that later access through them keeps
		// extending the key path instead of reaching the object directly.
		if (value instanceof GvIPropertiesOwner)
		{
			proxyTemplateValue = value;
		}
		else
		if (GvPropertiesTable.getIsCollectionWithPropertiesOwnerDescendant(value))
		{
			// A collection containing owners is proxied through an empty GvPropertiesList used
			// only as a template for the interfaces the proxy implements.
			proxyTemplateValue = new GvPropertiesList();
		}
		
		if (proxyTemplateValue != null)
		{
			try
			{
				// return a proxy of the property value
				value = newChildProxy(proxyTemplateValue, propertyKey);
			} 
			catch (Exception e)
			{
				GvLogger.logError(this, e);
				// On failure the exception itself is returned as the value, so callers must check
				// for a Throwable rather than expect null.
				value = e;
			}
		}
		
		return value;
	}

/**
 * Returns the initial value for a property key; always null here.
 *
 * @param propertyKey the key of the property reference
 * @return the initial value of the property
 */
	public Object getPropertyInitialValue(String propertyKey)
	{
		// not used
		return null;
	}

/**
 * @return the propertyKey
 */
	public String getPropertyKey()
	{
		return propertyKey;
	}

/**
 * Return the full propertyKey path, which is the concatenation of the
 * property keys from each proxy from the root.
 * @param leafPropertyKey
 * @return
 */
	protected String getPropertyKeyPath(String leafPropertyKey)
	{
		// The leaf key is the starting point; an empty or null leaf yields just the ancestor keys,
		// so a child proxy with key "b" under "a" gives "a;b" for "" and "a;b;x" for "x".
		String path = leafPropertyKey;
		String chaseKey = getPropertyKey();
		GvPropertiesOwnerProxy chase = getParent();
		
		// A root proxy has a null key, so the walk stops there; any proxy with a non-null key is
		// assumed to have a non-null parent, since chase is dereferenced without a check.
		while (chaseKey != null)
		{
			if ((path != null) && (path.length() > 0))
			{
				// Keys are joined with ";" from the root outward, the form the root target owner
				// expects for nested lookups.
				path = chaseKey + ";" + path;
			}
			else
			{
				path = chaseKey;
			}
			
			chaseKey = chase.getPropertyKey();
			chase = chase.getParent();
		}
		
		return path;
	}

/**
 * Returns the standard value for a property key; always null here.
 *
 * @param propertyKey the key of the property reference
 * @return the standard value of the property
 */
	public Object getPropertyStandardValue(String propertyKey)
	{
		// not used
		return null;
	}

/**
 * @return the rootProxy
 */
	protected GvPropertiesOwnerProxy getRootProxy()
	{
		// Follows parent links up to the proxy whose parent is null; a root proxy returns itself.
		GvPropertiesOwnerProxy chase = this;
		GvPropertiesOwnerProxy parent = chase.getParent();
		
		while (parent != null)
		{
			chase = parent;
			parent = parent.getParent();
		}
		
		return chase;
	}

/**
 * @return the ultimate target owner
 */
	public GvIPropertiesOwner getTargetOwner()
	{
		// Cached on first use; only meaningful on a root proxy, since child proxies are built
		// without a target.
		if (targetOwner == null)
		{
			targetOwner = (GvIPropertiesOwner)getTarget();
		}
		
		return targetOwner;
	}

/**
 * @see GvComponentProxy#invoke(Object, Method, Object[])
 */
	public Object invoke(Object proxy, Method method, Object[] args) throws Throwable
	{
		Object result = null;
		
		try
		{
			// look for implementation in this class first
			Method thisMethod = this.getClass().getMethod(method.getName(), method.getParameterTypes());
			result = thisMethod.invoke(this, args);
		} 
		catch (NoSuchMethodException nsme)
		{
			// it's not in this class so delegate to component's
			// interceptor stuff
			result = super.invoke(proxy, method, args);
		} 
		catch (IllegalArgumentException e)
		{
			// it's not in this class so delegate to component's
			// interceptor stuff
			result = super.invoke(proxy, method, args);
		} 
		catch (InvocationTargetException e)
		{
			// need to unwrap exception and use the original
			throw e.getTargetException();
		} 
		catch (Exception e) 
		{
			// Any other reflection failure is turned into an unchecked exception, keeping only its
			// message.
			throw new RuntimeException("unexpected invocation exception: " +
										e.getMessage());
		}
		
		return result;
	}

/**
 * Main method for testing profiling components.
 * 
 * @param args command line parameters
 */
	@SuppressWarnings("unchecked")
	public static void main(String[] args) 
	{
		try
		{
			// start the demo
			Class hostComponentClass = Class.forName("com.evromex.properties.examples.hostProfiler.HostComponent");
			Method hostComponentDemo = hostComponentClass.getMethod("main", new Class[] {String[].class});
		
			hostComponentDemo.invoke(null, new Object[] { new String[0] });
			
			// remote access the profiler demo's HostComponent
			List<String> published = GvProperties.getManagementService().getComponentsPublished();
			// Assumes at least one component is published; an empty list throws and is logged
			// below.
			GvISCOOPComponent component = (GvISCOOPComponent)GvProperties.getManagementService().acquire(published.get(0));
			
			GvIPropertiesStore properties = component.getProperties();
			
			Iterator<String> iterator = properties.getPropertiesMap().keySet().iterator();
			
			while (iterator.hasNext())
			{
				String key = iterator.next();
				Object value = properties.getProperty(key);

				System.out.println("value=" + value);
				
				if (value instanceof GvIPropertiesOwner)
				{
					GvIPropertiesStore properties1 = ((GvIPropertiesOwner)value).getProperties();
					Iterator<String> iterator1 = properties1.getPropertiesMap().keySet().iterator();
					
					while (iterator1.hasNext())
					{
						String key1 = iterator1.next();
						Object value1 = properties1.getProperty(key1);
						
						System.out.println(" value1=" + value1);
						
						if (value1 instanceof GvIPropertiesOwner)
						{
							GvIPropertiesStore properties2 = ((GvIPropertiesOwner)value1).getProperties();
							Iterator<String> iterator2 = properties2.getPropertiesMap().keySet().iterator();
							
							while (iterator2.hasNext())
							{
								String key2 = iterator2.next();
								Object value2 = properties2.getProperty(key2);
								
								System.out.println("  value2=" + value2);
							}
						}
					}
				}
			}
		}
		catch (Exception e)
		{
			GvLogger.logError(GvPropertiesOwnerProxy.class, e);
		}
		
		// Exits even after an error so background services started by the demo do not keep the
		// process alive.
		System.exit(0);
	}

/**
 * Returns an invocation handler for one of the child objects that are properties
 * of this object.
 * 
 * @param childValue the object value of the child property
 * @param propertyKey the property key that identifies the child object
 * @return a GvPropertiesOwnerProxy for the child property
 */
	public GvPropertiesOwnerProxy newChildInvocationHandler(Object childValue, String propertyKey)
	{
		// The child handler carries only a parent link and key; it has no target, so all access
		// resolves through the root.
		GvPropertiesOwnerProxy invocationHandler = new GvPropertiesOwnerProxy(this, propertyKey);
		
		return invocationHandler;
	}

/**
 * Returns a proxy for one of the child objects that are properties of this object.
 * 
 * @param childValue the object value of the child property
 * @param propertyKey the property key that identifies the child object
 * @return a proxy implementing the interfaces of the childValue class
 */
	public Object newChildProxy(Object childValue, String propertyKey) throws Exception
	{
		// newChildInvocationHandler is overridden by derived classes to return
		// derived classes of the GvPropertiesOwnerProxy class
		GvIManagement.GvIInvocationHandler handler = newChildInvocationHandler(childValue, propertyKey);
		
		// The proxy takes the interfaces of the template value's class, so it can be cast to
		// whatever that value implements.
		Object proxy = Proxy.newProxyInstance(childValue.getClass().getClassLoader(), 
											GvClassUtil.getInterfaces(childValue.getClass().getName()),
											handler);
		
		// The handler needs its own proxy set before use, since methods such as getProperties hand
		// the proxy out as owner.
		handler.setProxy(proxy);
		
		return proxy;
	}

/**
 * Return a list of property stores that meet the conditions of the arguments.
 * 
 * @param filterPropertyKeys - an array of filter property keys
 * @param orderByPropertyKey the key of the property by which the result is to be sorted
 * @param bAscending true if the result list is to be sorted in ascending order, false if descending
 * @param limit max number of property stores to return
 * @return list of property stores
 */
	public List<GvIPropertiesStore> query(String[] filterPropertyKeys, String orderByPropertyKey, 
			boolean bAscending, int limit) throws Exception
	{
		// Each filter key is expanded to its full path so the root owner can filter on nested
		// properties; a null array throws here.
		String[] filterPropertyKeyPaths = new String[filterPropertyKeys.length];
		
		for (int i = 0; i < filterPropertyKeys.length; i++)
		{
			filterPropertyKeyPaths[i] = getPropertyKeyPath(filterPropertyKeys[i]);
		}
		
		String orderByPropertyKeyPath = getPropertyKeyPath(orderByPropertyKey);
		List<GvIPropertiesStore> results = getRootProxy().getTargetOwner().query(filterPropertyKeyPaths,orderByPropertyKeyPath, bAscending, limit);
		
		return results;
	}

/**
 * Removes the property change listener from the property owner.
 * @param listener the PropertyChangeListener to be removed
 */
	public void removePropertyChangeListener(PropertyChangeListener listener)
	{
		// always remove the listener at the root proxy
		getRootProxy().getTargetOwner().removePropertyChangeListener(listener);
	}

/**
 * Removes the property change listener from the property owner 
 * for changes on the specified property of the property owner. 
 * @param property the key of the property of interest
 * @param listener the PropertyChangeListener to be removed
 */
	public void removePropertyChangeListener(String property, PropertyChangeListener listener)
	{
		// always remove the listener at the root proxy
		getRootProxy().getTargetOwner().removePropertyChangeListener(
				getPropertyKeyPath(property), listener);
	}

/**
 * Set the new property store.
 */
	public void setProperties(GvIPropertiesStore properties)
	{
		// As the other accessors, this acts on the root proxy's target owner; child proxies hold
		// no target of their own.
		getRootProxy().getTargetOwner().setProperties(properties);
	}

/**
 * Set the property value and return the old value.
 * 
 * @param propertyKey
 * @param value
 * @return String
 */
	public String setProperty(String propertyKey, String value)
	{
		// The cast throws ClassCastException if the previous value was not a String.
		return (String)setPropertyExternal(propertyKey, value);
	}

/**
 * Set the property value and return the old value.
 * 
 * @param propertyKey
 * @param propertyValue
 * @return old value of the property
 */
	public Object setProperty(String propertyKey, Object propertyValue)
	{
		return setPropertyExternal(propertyKey, propertyValue);
	}

/**
 * Set the external property on the root proxy's target owner.
 *
 * @param propertyKey the key that identifies the property
 * @param propertyValue the value of the property
 * @return the previous property value
 */
	public Object setPropertyExternal(String propertyKey, Object propertyValue)
	{
		Object oldValue = getRootProxy().getTargetOwner().setPropertyExternal(getPropertyKeyPath(propertyKey), propertyValue);
		
		return oldValue;
	}


//===================================================================================
// ATTRIBUTES

	/** the ultimate properties owner */
		protected GvIPropertiesOwner targetOwner;
		
	/** the parent proxy if the value is a GvIPropertiesOwner */
		protected GvPropertiesOwnerProxy parent;
		
	/** the property key for the parent whose value is this proxy */
		protected String propertyKey;
}
