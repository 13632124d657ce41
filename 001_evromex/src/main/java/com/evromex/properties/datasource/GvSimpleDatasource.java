package com.evromex.properties.datasource;

import com.evromex.properties.datastore.GvIDatastoreAgent;
import com.evromex.properties.datastore.GvIPropertiesStore;

import java.beans.PropertyChangeEvent;
import java.util.Map;

public class GvSimpleDatasource implements GvIDatasource {

  /**
   * One agent is shared by all instances and created lazily without locking, so two threads may
   * each create one.
   */
  protected static DefaultDatasourceAgent defaultDatasourceAgent;

  protected Object value;

  public GvIDatasourceAgent getDatasourceAgent() {
    return getDefaultDatasourceAgent();
  }

  protected GvIDatasourceAgent getDefaultDatasourceAgent() {
    if (defaultDatasourceAgent == null)
      defaultDatasourceAgent = new GvSimpleDatasource.DefaultDatasourceAgent();
    return defaultDatasourceAgent;
  }

  public Object getValue() {
    return value;
  }

  public void setValue(Object value) {
    this.value = value;
  }

  public String toString() {
    Object value = getValue();
    return (value != null) ? value.toString() : "null";
  }

  /**
   * A minimal agent that ignores registration and change events; it only sets the values of
   * GvIDatasource objects.
   */
  public class DefaultDatasourceAgent implements GvIDatasourceAgent {
    public void propertyChange(PropertyChangeEvent evt) {
    }

    public Object registerDatasource(String property, Object datasource, String datasourceAttribute,
         GvIDatastoreAgent datastoreAgent, Map valueMap, GvIDatasourceFormatter formatter) {
      return null;
    }

    public void registerDatasourceGroup(Object[] datasourceGroup, Object commitSource, Object cancelSource) {
    }

    public void setDatasourceValue(Object datasource, String datasourceAttribute, Object value) {
      if (datasource instanceof GvIDatasource) {
        ((GvIDatasource)datasource).setValue(value);
      } 
      else 
      {
        // Any other datasource type is rejected with an exception.
        throw new IllegalArgumentException("Incompatible datasource");
      }
    }

    public void setDatastore(GvIPropertiesStore datastore) {
    }
  }
}
