package com.evromex.properties.datastore;

import com.evromex.properties.datasource.GvIDatasourceAgent;
import com.evromex.properties.datasource.GvIDatasourceFormatter;
import com.evromex.util.logger.GvLogger;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.File;
import java.net.URL;
import java.util.List;
import java.util.Map;

/** Default component that does not bind anything to GUIs.
 *
 * Method calls are delegated to a GvIPropertiesStore object
 * to implement property-value functionality.
 *
 * @see com.evromex.properties.datastore.GvIPropertiesStore
 */
public abstract class GvAbstractDatastoreAgent implements GvIDatastoreAgent {

	/** Classname of default datasource agent to be instantiated
	 *  if no default datasource agent has been set. */
	protected String defaultDatasourceAgentClassname;

	/** Default datasource agent to process datasources. */
	protected GvIDatasourceAgent defaultDatasourceAgent;
	/**
	 * Opaque identifier, kept and returned without interpretation.
	 */
	protected Object datastoreIdentifier;




    public void addPropertyChangeListener(
            PropertyChangeListener listener) {

    }


	public void addPropertyChangeListener(
			String property, PropertyChangeListener listener){
			
	}
	
	
	
	public void bindNamespace(String namespace) {
		
	}
	
	
	
	public synchronized Object clone() {
		// Throws NullPointerException unless a subclass overrides getProperties(), which returns
		// null here.
		return getProperties().clone();
	}


	public boolean containsKey(Object propertyKey) {
		GvIPropertiesStore properties = getProperties();
		// False when there is no properties store rather than an exception.
		boolean bContainsKey = properties != null && properties.getPropertiesMap().containsKey(propertyKey);
		return bContainsKey;
	}

	public void defineProperty(
			String namespace, String propertyKey, boolean bTransient, Object defaultValue
	) {
	}

	public Object getDatastore() {
		return datastoreIdentifier;
	}

	public GvIDatasourceAgent getDefaultDatasourceAgent() {
		// The agent is created once on first use; later calls return the same instance unless
		// setDefaultDatasourceAgent replaces it.
		if (defaultDatasourceAgent == null) {
			if (defaultDatasourceAgentClassname == null) {
				// This fallback name is used only if no classname was set beforehand.
				defaultDatasourceAgentClassname = "com.evromex.properties.datasource.GvDefaultDatasourceAgent";
			}
			try {
				defaultDatasourceAgent
						= (GvIDatasourceAgent)Class.forName(defaultDatasourceAgentClassname).newInstance();
			}
			catch(Exception e) {
				GvLogger.logError(this, e);
				throw new Error("GvAbstractDatastoreAgent.getDefaultDatasourceAgent(): can't instantiate "
									+ defaultDatasourceAgentClassname,e);
			}
		}
		return defaultDatasourceAgent;
	}

	/** Returns class name of default datasource agent.
	  *
	  * @return     class name of default datasource agent.
	  *             May be null.
	  */
	public String getDefaultDatasourceAgentClassname() {
	    return defaultDatasourceAgentClassname;
	}

	/** Gets read/write property to identify the default datastore agent.
	 *
	 * @return		The default datastore agent or null if not set.
	 */
	public GvIDatastoreAgent getDefaultDatastoreAgent() {
		return null;  // may be overridden by subclasses
	}

	public int getInstanceId() {
		// Like clone(), this needs a subclass that returns a non-null store.
		return getProperties().getInstanceId();
	}

	public Object getOwner() {
		return null;
	}

	public GvIPropertiesStore getProperties() {
		return null;
	};


	public Map getPropertiesMap() {
		return null;
	};

	public Object getProperty(String propertyKey) {
		return null;
	}


	public PropertyChangeSupport getPropertyChangeSupportDelegate() {
		return null;
	}

	public Object getPropertyDefaultValue(
			String propertyKey, String supplyingClassname) {
		return null;
	}


	public Object getPropertyInitialValue(String propertyKey){
		return null;
	}

	public Object getPropertyStandardValue(String propertyKey){
		return null;
	}


	public List<GvIPropertiesStore> query(
			String[] filterPropertyKeys, String orderByPropertyKey, boolean bAscending, int limit
	)
			throws Exception {
		// Arguments are passed through unchanged; with no store this throws NullPointerException.
		List<GvIPropertiesStore> results = getProperties().query(filterPropertyKeys, orderByPropertyKey, bAscending, limit);
		return results;
	}


	public Object registerDatasource(
			String property, Object datasource
	) throws Exception {
		// The shorter overloads fill in null for the attribute, agent, value map and formatter.
		return registerDatasource(property, datasource, null, null, null, null);
	}
	
	
	public Object registerDatasource(
			String property, Object datasource, String datasourceAttribute
	) throws Exception {
		Object currentValue
				= registerDatasource(property, datasource, datasourceAttribute, null, null, null);
		return currentValue;	
	}
	
	
	public Object registerDatasource(
			String property, Object datasource, String datasourceAttribute,
			GvIDatasourceAgent datasourceAgent
	) throws Exception {
		Object currentValue = registerDatasource(property, datasource, datasourceAttribute, datasourceAgent, null, null);
		return currentValue;	
	}
	
	
	public Object registerDatasource(
            String       property,			// Name of the property the datasource is bound
                                        //	to.
            Object       datasource,    // datasource; e.g., a JLabel...
            String       datasourceAttribute,	// String identifying the datasource attribute being updated.
            GvIDatasourceAgent datasourceAgent,	// The datasource agent that will update the datasource.
												//  May be null, in which
												//  case it will be updated using the default
												//  datasource agent for this class.
            Map         valueMap,  // Map that converts display string value to property value.
            									//  May be null.
            GvIDatasourceFormatter formatter	// Format to be applied to values being set in
												// the datasource.  May be null.
    ) throws Exception{
		// Returns null in this base class; subclasses supply the binding.
		return null;
	}
	
	
	public Object registerDatasource(
			String[] properties, Object datasource
	) throws Exception {
		// Each property is bound in turn to the same datasource; the array holds each property's
		// value in the same order.
		Object[] currentValues = new Object[properties.length];
		for (int i=0; i<properties.length; i++) {
			currentValues[i] = registerDatasource(properties[i], datasource, null, null, null, null);
		}
		return currentValues;
	}
	
	
	public void registerDatasourceGroup(
					Object[] 	datasourceGroup,
        			Object       commitSource,
        			Object       cancelSource)
        throws Exception {

	}

	
		
	public Object removeProperty(String propertyKey){
		return null;
	}


	public void removePropertyChangeListener(
					PropertyChangeListener listener) {

	}
	

	public void removePropertyChangeListener(
			String property, PropertyChangeListener listener){

	}

	/** Sets default datasource agent.
	  *
	  * @param      defaultDatasourceAgent default datasource agent.
	  */
	public void setDefaultDatasourceAgent(GvIDatasourceAgent defaultDatasourceAgent) {
	    // Passing null makes the next getDefaultDatasourceAgent() call create a new instance by
	    // classname.
	    this.defaultDatasourceAgent = defaultDatasourceAgent;
	}



	
	/** Restores a properties store from an archive at a URL.
	 *
	 * @param   archiveURL				URL of archive to be restored.
	 * @return	properties store object restored from the archive..
	 */
	public Object restore(URL archiveURL) throws Exception {
		return null;

	}

	
	/** Saves modified properties to a persistent archive.
	 *
	 * @return      archive file, or null if there are no properties.
	 */
	public File save() throws Exception{
		GvIPropertiesStore properties = getProperties();
		File archive = null;
		if (properties != null) {
			// Saving is handed to the properties store; with no store nothing is written and null
			// is returned.
			archive = properties.save();
		}
		return archive;
	}


	/** Sets a read/write property to identify the datastore
	 *  used by this agent.
	 *
	 * @param	datastoreIdentifier
	 */
	public void setDatastore(Object datastoreIdentifier) {
		this.datastoreIdentifier = datastoreIdentifier;
	}
	
	
	
	public void setOwner(Object owner) {
		
	}
	
	
	public void setProperties(GvIPropertiesStore properties) {

	}
	
		
	public void setProperties(Map properties) {

	}
		
	
	public String setProperty(String propertyKey, String value){
		return null;
	}

	public Object setProperty(String propertyKey, Object value){
		return null;
	}


}
