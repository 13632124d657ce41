package com.evromex.properties.datastore;

import com.evromex.properties.GvProperties;
import com.evromex.properties.datasource.GvIDatasourceAgent;
import com.evromex.properties.datasource.GvIDatasourceFormatter;

import java.util.Map;

/** Make a datastore your {@linkplain GvIPropertiesStore}, then have the agent observe changes and types for specified datasources and update them in the datastore accordingly.
 *
 */
public interface GvIDatastoreAgent
extends GvIPropertiesStore
{
	// Constants
	/** A classname representing the default datasource agent. */
	String kDATASOURCE_AGENT_CLASSNAME_DEFAULT = "com.evromex.properties.datasource.GvDefaultDatasourceAgent";

	/** The archive file name of the datastore, within the resources directory. */
	String kARCHIVE_FILENAME = (String)GvProperties.getProperty(GvProperties.kPROPERTY_RESOURCES_DIRECTORY) + "DatastoreArchive.xml";

	// Methods
	
	/** Provide a handle to the datastore.
	 * @return null if datastore undefined.
	 * @see	 #setDatastore(Object)
	 */
	Object getDatastore();

	/** Provide the default datasource agent. */
	GvIDatasourceAgent getDefaultDatasourceAgent();

	/**
	 * @param name A name for the datasource.
	 * @param datasource The datasource to register; cannot be null.
	 * @return The new properties object created and added for this source.
	 */
	Object registerDatasource(String name, Object datasource) throws Exception;

	/**
	 * @param name A name for the datasource.
	 * @param datasource The datasource to register; cannot be null.
	 * @param getValueMethodName The method to obtain values from the datasource.
	 * @return The new properties object created and added for this source.
	 */
	Object registerDatasource(String name, Object datasource, String getValueMethodName) throws Exception;

	/**
	 * @param name A name for the datasource.
	 * @param datasource The datasource to register; cannot be null.
	 * @param getValueMethodName The method to obtain values from the datasource.
	 * @param datasourceAgent The agent to use for this datasource.
	 * @return The new properties object created and added for this source.
	 */
	Object registerDatasource(String name, Object datasource, String getValueMethodName, GvIDatasourceAgent datasourceAgent) throws Exception;

	/**
	 * Create and add the new datasource to the datastore.
	 * @param name A name for the datasource.
	 * @param datasource The datasource to register; cannot be null.
	 * @param getValueMethodName The method to obtain values from the datasource.
	 * @param datasourceAgent The agent to use for this datasource.
	 * @param properties An initial properties store to be used for this datasource.
	 * @param formatter If non-null, this datasource's formatter.
	 * @return The new properties object created and added for this source.
	 */
	Object registerDatasource(String name, Object datasource, String getValueMethodName, GvIDatasourceAgent datasourceAgent, Map properties, GvIDatasourceFormatter formatter) throws Exception;

	/**
	 * Register a group of datasources as a unit.
	 * @param datasources An array of Objects.
	 * @param eventObj A reference to the event Obj.
	 * @param groupName A unique identifier for the registered group.
	 */
	void registerDatasourceGroup(Object datasources[], Object eventObj, Object groupName) throws Exception;

	/**
	 * @param datastoreObj A datastore object that contains a collection of properties objects.
	 * @see #getDatastore
	 */
	void setDatastore(Object datastoreObj);
	
	/**
	 * @param datasourceAgent The new default datasource agent to use.
	 * @see #getDefaultDatasourceAgent
	 */
	void setDefaultDatasourceAgent(GvIDatasourceAgent datasourceAgent);
}
