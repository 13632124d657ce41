package com.evromex.properties.scoop;

import com.evromex.properties.GvProperties;

/**
 * Additional properties schema extending the properties schema to provide SCOOP features.
 * 
 * @see GvAbstractSCOOPComponent
 */
public interface GvISCOOPComponentProperties {
	
	
	//---------------------------------------------------------------------
	// Class Constants
	//---------------------------------------------------------------------

	public static final String kNAMESPACE = GvISCOOPComponentProperties.class.getName();
	
	/**
	 * An alias for this component on the current host.
	 * 
	 * @see GvProperties#kPROPERTY_NAME
	 */
	public static final String kPROPERTY_ALIAS = 
		GvProperties.makePropertyKey (
			GvProperties.makePropertyAttributes (new Object[]
				{
					GvProperties.kATTRIB_NAMESPACE, kNAMESPACE,
					GvProperties.kATTRIB_PROPERTY_NAME, "alias",
					GvProperties.kATTRIB_SCOPE, "public"
				}));
	
	/**
	 * Canonical name of this component.
	 */
	public static final String kPROPERTY_CANONICAL_NAME = GvProperties.makePropertyKey (kNAMESPACE, "canonicalName");
	
	/**
	 * Setting for this property invokes a method on the managed instance.
	 */
	public static final String kPROPERTY_INVOKE = GvProperties.makePropertyKey (kNAMESPACE, "invoke");
	
	/**
	 * Indicates the next time each polled property should be checked.
	 */
	public static final String kPROPERTY_NEXT_POLL_TIME_BY_PROPERTY = GvProperties.makePropertyKey (
			kNAMESPACE, "nextPollTimeByPropertyKey");
	
	/**
	 * Indicates whether a stop has been requested.
	 */
	public static final String kPROPERTY_STOP_REQUESTED = GvProperties.makePropertyKey (kNAMESPACE, "stopRequested");
	
	/**
	 * Map of the properties to be polled.
	 */
	public static final String kPROPERTY_POLLED_PROPERTIES = GvProperties.makePropertyKey (
			kNAMESPACE, "polledProperties");
	
	/**
	 * Map of polling intervals in milliseconds by property key.
	 */
	public static final String kPROPERTY_POLLING_INTERVAL_BY_PROPERTY = GvProperties.makePropertyKey (
			kNAMESPACE, "pollingIntervalByPropertyKey");
	
	/**
	 * Controls the default polling interval for each property checked locally.
	 * 
	 */
	public static final String kPROPERTY_POLLING_INTERVAL_DEFAULT = GvProperties.makePropertyKey (
			kNAMESPACE, "pollingIntervalDefault");
	
	/**
	 * The polling thread used by this component.
	 */
	public static final String kPROPERTY_POLLING_THREAD = GvProperties.makePropertyKey (
			kNAMESPACE, "pollingThread");
	
	/**
	 * Map of polling threads by targeted host.
	 */
	public static final String kPROPERTY_POLLING_THREAD_BY_HOST = GvProperties.makePropertyKey (
			kNAMESPACE, "pollingThreadByHost");
	
	/**
	 * Identification number of a managed process (<code>null</code> for none).
	 */
	public static final String kPROPERTY_PROCESS_ID = 
		GvProperties.makePropertyKey (
			GvProperties.makePropertyAttributes (new Object[]
				{
					GvProperties.kATTRIB_NAMESPACE, kNAMESPACE,
					GvProperties.kATTRIB_PROPERTY_NAME, "processId",
					GvProperties.kATTRIB_SCOPE, "public"
				}));
	
	/**
	 * Classname of the object managed by the component (<code>null</code> for none).
	 */
	public static final String kPROPERTY_TARGET_CLASSNAME = 
		GvProperties.makePropertyKey (
			GvProperties.makePropertyAttributes (new Object[]
				{
					GvProperties.kATTRIB_NAMESPACE, kNAMESPACE,
					GvProperties.kATTRIB_PROPERTY_NAME, "targetClassname",
					GvProperties.kATTRIB_SCOPE, "public"
				}));
	
	/**
	 * Name of the host on which the source of this object is located (<code>null</code> for none).
	 */
	public static final String kPROPERTY_TARGET_HOSTNAME = 
		GvProperties.makePropertyKey (
			GvProperties.makePropertyAttributes (new Object[]
				{
					GvProperties.kATTRIB_NAMESPACE, kNAMESPACE,
					GvProperties.kATTRIB_PROPERTY_NAME, "targetHostname",
					GvProperties.kATTRIB_SCOPE, "public"
				}));
	
	/**
	 * Default polling interval
	 */
	public static final long kPROPERTY_POLLING_INTERVAL_DEFAULT_DEFAULT = 1 * 60 * 1000;

	
	
	
}
