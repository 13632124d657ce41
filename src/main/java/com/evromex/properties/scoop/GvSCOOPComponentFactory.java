package com.evromex.properties.scoop;

import com.evromex.properties.GvIRegistry;
import com.evromex.properties.GvProperties;
import com.evromex.util.logger.GvLogger;

public class 
GvSCOOPComponentFactory
extends GvAbstractSCOOPComponent
implements GvISCOOPComponentFactoryProperties 
{

	/**
	 * Creates a new instance of the named class and publishes it, optionally under the given alias.
	 * Instances that are not SCOOP components are wrapped in a GvDefaultSCOOPComponent.
	 * @param target component classname, optionally followed by "/" and an alias.
	 * @return the new component's canonical name on success, else a Throwable on failure.
	 */
	protected Object newComponentInstance(Object target)
	{
		Object result = null;
		
		/* debug */GvLogger.logInfo(this, "GvSCOOPComponentFactory.newComponentInstance(): entered with target=" + target);
		// A non-String target is reported by returning the exception, not throwing it, so callers
		// must test the result for Throwable.
		if (!(target instanceof String))
		{
			result = new IllegalArgumentException("target must be component classname");
		} else
		{
			try
			{
				// Trailing empty strings are dropped, so "a.B/" gives no alias, and "a.B/x/y" uses
				// "x" while ignoring "y".
				String[]
				   parts 		= ((String)target).split("/");

				String
					classname 	= parts[0],
					alias		= (parts.length > 1 ? parts[1] : null);

				// instantiate the component from the target classname
				Object instance = Class.forName(classname).newInstance();
				
				// This stands only if nothing below throws; any failure replaces it with the
				// Throwable.
				result = classname; // succeeded unless component publication fails
				
				if (instance instanceof Runnable)
				{	// start instance on its own thread
					// The thread starts before the component is wrapped or published, so run() may
					// already be executing during publication.
					new Thread((Runnable) instance, classname).start();
				}
				
				GvISCOOPComponent
					component = null;
				
				if (instance instanceof GvISCOOPComponent)
				{	// new instance is a component type: just get reference to instance
					component = (GvISCOOPComponent)instance;
				} else
				{	// instance is NOT a component type: create a stand-in proxy
					GvLogger.logInfo(this, 
							"GvSCOOPComponentFactory.newComponentInstance(): creating GvDefaultSCOOPComponent wrapper");
				
					component = new GvDefaultSCOOPComponent(
						new Object[][] {{GvDefaultSCOOPComponent.kPROPERTY_MANAGED_INSTANCE, instance}});
				}
				
				// publish the component's properties
				if (component == null)
				{
					GvLogger.logInfo(this, 
						"GvSCOOPComponentFactory.newComponentInstance(): component is null");

				} else
				{
					String 
						publicationNameWithAlias = null;
					
					if (alias != null)
					{	// set the component name to the given alias
						String 
							publicationName 					= GvProperties.getRegistry().getComponentCanonicalName(component, false);

						GvIRegistry 
							registry 							= GvProperties.getRegistry();
						
						// The name stored is the one the registry reads back, which may differ
						// from the alias passed in.
						publicationNameWithAlias 				= registry.getComponentAlias(registry.setComponentAlias(publicationName, alias));
						
						component.setProperty(GvProperties.kPROPERTY_NAME, publicationNameWithAlias);
					}
					GvLogger.logInfo(this, 
						"GvSCOOPComponentFactory.newComponentInstance(): publishing component with publicationName=" + 
						publicationNameWithAlias);
		
					component.publish();
					
					GvISCOOPComponent
						publishedComponent = component;
					
					// After publication the canonical name replaces the classname as the result.
					result 					= component.getProperty(GvISCOOPComponentProperties.kPROPERTY_CANONICAL_NAME);
				}
				
			} catch (Throwable t)
			{
				// Errors from class loading or the constructor are caught too, so this method
				// never throws.
				result = t;	
			}
		}
		/* debug */GvLogger.logInfo(this, "GvSCOOPComponentFactory.newComponentInstance(): exiting with result=" + result);
		return result;
	}

	public Object setPropertyExternal(String propertyKey, Object value)
	{
		Object result = value;
		String name = kPROPERTY_NEW_COMPONENT_INSTANCE;
		propertyKey.equals(kPROPERTY_NEW_COMPONENT_INSTANCE);
		// propertyKey must not be null.
		if (propertyKey.equals(kPROPERTY_NEW_COMPONENT_INSTANCE))
		{	// create and publish the named component
			// The caller receives the new component's name or a Throwable, not the value it set.
			result = newComponentInstance(value);
		} else
		{
			result = super.setPropertyExternal(propertyKey, result);
		}
		
		return result;
	}
}
