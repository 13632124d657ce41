/*
 * Declares the property key for a factory's new-component-instance property and the standard name
 * under which a SCOOP component factory is published; it also inherits every component property
 * key.
 */
package com.evromex.properties.scoop;

import com.evromex.properties.GvProperties;

/**
 * Properties exposed by a factory for creating SCOOP components.
 * 
 * @see GvISCOOPComponent
 */
public interface GvISCOOPComponentFactoryProperties
	extends GvISCOOPComponentProperties
{
	/**
	 * Hides the inherited component kNAMESPACE, so keys declared here use the factory interface's
	 * class name as their namespace.
	 */
	public static final String kNAMESPACE = GvISCOOPComponentFactoryProperties.class.getName();
	/**
	 * Built from attributes rather than a bare name so that its public scope, display name and
	 * description travel with the key.
	 */
	public static final String kPROPERTY_NEW_COMPONENT_INSTANCE = 
		GvProperties.makePropertyKey (
			GvProperties.makePropertyAttributes (new Object[]
				{
					GvProperties.kATTRIB_NAMESPACE, kNAMESPACE,
					GvProperties.kATTRIB_PROPERTY_NAME, "newComponentInstance",
					GvProperties.kATTRIB_DISPLAY_NAME, "New Component Instance",
					GvProperties.kATTRIB_DESCRIPTION, "Instantiate a new component instance",
					GvProperties.kATTRIB_SCOPE, "public"
				}));
				
	/**
	 * Standard SCOOP factory name.
	 */
	public static final String kPUBLISHED_NAME = "GvSCOOPComponentFactory";
	
	
}
