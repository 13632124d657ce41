package com.evromex.properties.scoop;

import com.evromex.properties.GvProperties;
import com.evromex.properties.datastore.GvIPropertiesStore;
import com.evromex.properties.datastore.GvPropertiesTable;
import com.evromex.util.logger.GvLogger;

import java.util.Map;

public class 
GvSCOOPComponentProperties 
extends GvPropertiesTable
implements GvISCOOPComponentProperties
{
	public GvSCOOPComponentProperties()
	{
		super();
	}
	
	public GvSCOOPComponentProperties(Object[][] initialEntries)
	{
		super(initialEntries);
	}

	public
	GvSCOOPComponentProperties(Map[] initialEntries)
	{
		super(initialEntries);
	}

	/**
	 * Returns the starting value for a key. Alias, short description, process ID and target host
	 * name are looked up in the registry by canonical name; each is null when no canonical name is
	 * set or the lookup throws, and the exception is only logged.
	 */
	public Object getPropertyInitialValue(String propertyKey)
	{
		Object
			value = null;

		// Keys are matched by reference with ==, so only the constant objects themselves select a
		// derived value; an equal string built at runtime goes to the superclass instead.
		if (propertyKey == GvISCOOPComponentProperties.kPROPERTY_ALIAS)
		{	// derive the alias from the canonical name
			String canonicalName = (String)getProperty(GvISCOOPComponentProperties.kPROPERTY_CANONICAL_NAME);
			
			try
			{
				if (canonicalName != null)
				{
					value = GvProperties.getRegistry().getComponentAlias(canonicalName);
				}
			} catch (Exception e)
			{
				GvLogger.logError(this, e);
			}
			
		} else if (propertyKey == GvProperties.kPROPERTY_DESCRIPTION_SHORT)
		{	// derive the host from the canonical name
			// The short description and the target host name both take the component host.
			String canonicalName = (String)getProperty(GvISCOOPComponentProperties.kPROPERTY_CANONICAL_NAME);
			
			try
			{
				if (canonicalName != null)
				{
					value = GvProperties.getRegistry().getComponentHost(canonicalName);
				}
			} catch (Exception e)
			{
				GvLogger.logError(this, e);
			}
		} 

		else if (propertyKey == GvISCOOPComponentProperties.kPROPERTY_PROCESS_ID)
		{	// derive the process ID from the canonical name
			String canonicalName = (String)getProperty(GvISCOOPComponentProperties.kPROPERTY_CANONICAL_NAME);
			
			try
			{
				if (canonicalName != null)
				{
					value = GvProperties.getRegistry().getComponentProcessId(canonicalName);
				}
			} catch (Exception e)
			{
				GvLogger.logError(this, e);
			}
		} else if (propertyKey == GvISCOOPComponentProperties.kPROPERTY_TARGET_HOSTNAME)
		{	// derive the host from the canonical name
			String canonicalName = (String)getProperty(GvISCOOPComponentProperties.kPROPERTY_CANONICAL_NAME);
			
			try
			{
				if (canonicalName != null)
				{
					value = GvProperties.getRegistry().getComponentHost(canonicalName);
				}
			} catch (Exception e)
			{
				GvLogger.logError(this, e);
			}
		}
		else
		{
			value = super.getPropertyInitialValue(propertyKey);
		}
		return value;
	}

	/**
	 * Initializes pre-defined and configuration properties.
	 * Subclasses should extend this method as needed with properties specific to the subclass.
	 */
	protected void initialize()
	{
		// initialize pre-defined properties
		super.initialize();
		
		// initialize from configuration properties -- these override pre-defined properties
		Object
			configuration = getConfiguration(this);
		
		// A configuration of any other type is ignored, which leaves the pre-defined properties in
		// place.
		if (configuration != null && configuration instanceof GvIPropertiesStore)
		{	// apply properties saved in the configuration data. the properties are saved in
			// the configuration as a Map and are set as the entire set of initial properties
			setProperties(((GvIPropertiesStore)configuration).getPropertiesMap());
		}
	}
}
