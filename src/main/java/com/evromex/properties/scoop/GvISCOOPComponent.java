package com.evromex.properties.scoop;

import com.evromex.properties.datastore.GvIPropertiesOwner;

/**
 * Schema for properties owners providing SCOOP features.
 * 
 * <p>
 * A component instance is a properties owner that can be published, and whose polled properties are
 * updated by a polling thread. A single polling thread is associated with each target host.
 * </p>
 * 
 * @see GvIPropertiesOwner
 * @see GvISCOOPComponentProperties
 * @see GvISCOOPComponentFactoryProperties
 */
public interface GvISCOOPComponent
	extends GvIPropertiesOwner, GvISCOOPComponentProperties, Runnable
{
	/**
	 * Publishes this component. This is separate from run(), which comes from Runnable, so
	 * publishing and polling are separate entry points.
	 */
	public void publish();
	
	
}
