package com.evromex.properties.datasource;

import com.evromex.properties.datastore.GvIDatastoreAgent;

import java.beans.PropertyChangeListener;
import java.util.Map;

/**
 * Agents are property change listeners, so they can be added to a datastore to receive its
 * changes.
 */
public interface GvIDatasourceAgent extends PropertyChangeListener {
	
   /**
    * Register the datasource and property with its datasource agent.  The agent will create
    * or register an appropriate type of binding for the datasource and property.
    */
   public Object registerDatasource(String property, Object datasource, String datasourceAttribute, GvIDatastoreAgent datastoreAgent, Map valueMap, GvIDatasourceFormatter formatter) throws Exception;
   
   /**
    * Ties a set of datasources to the objects that commit or cancel their edits as a group.
    */
   public void registerDatasourceGroup(Object[] datasourceGroup, Object commitSource, Object cancelSource) throws Exception;

   /**
    * Writes a value straight to the datasource.
    */
   public void setDatasourceValue(Object datasource, String datasourceAttribute, Object value);

}
