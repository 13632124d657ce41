/*
 * Implements a datasource as a plain value holder whose agent simply copies property values into
 * it. One agent is kept in a static field, created on the first request and then shared by every
 * instance; because the agent class is inner, it is tied to the instance that first asked for it.
 * The agent ignores attributes, value maps, formatters and groups.
 */
package com.evromex.properties.datasource;

import com.evromex.properties.datastore.GvIDatastoreAgent;
import com.evromex.properties.datastore.GvIPropertiesStore;

import java.beans.PropertyChangeEvent;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class GvSimpleDatasource implements GvIDatasource {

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

  /**
   * A null value yields the text "null" rather than throwing.
   */
  public String toString() {
    Object value = getValue();
    return (value != null) ? value.toString() : "null";
  }

  /**
   * A minimal agent: it sets the values of the GvIDatasource objects registered for a property to
   * the property's value, at registration and on each change of that property of that store.
   */
  public class DefaultDatasourceAgent implements GvIDatasourceAgent {
    protected Map datasourcesByProperty = new Hashtable(); // property -> { datastore, datasource } pairs

    public void propertyChange(PropertyChangeEvent evt) {
      // Only pairs registered with the store that fired the event are updated, so the same
      // property name in another store leaves these datasources alone.
      List datasources = (List) datasourcesByProperty.get(evt.getPropertyName());
      if (datasources != null)
        for (Object datasource : datasources)
          if (((Object[]) datasource)[0] == evt.getSource())
            setDatasourceValue(((Object[]) datasource)[1], null, evt.getNewValue());
    }

    public Object registerDatasource(String property, Object datasource, String datasourceAttribute,
         GvIDatastoreAgent datastoreAgent, Map valueMap, GvIDatasourceFormatter formatter) {
      Object currentValue = datastoreAgent.getProperty(property);
      // Written before the pair is recorded, so a datasource that is not a GvIDatasource throws
      // here and is never registered.
      setDatasourceValue(datasource, datasourceAttribute, currentValue);
      ((List) datasourcesByProperty.computeIfAbsent(property, key -> new Vector()))
        .add(new Object[] { datastoreAgent.getDatastore(), datasource });
      return currentValue;
    }

    public void registerDatasourceGroup(Object[] datasourceGroup, Object commitSource, Object cancelSource) {
    }

    public void setDatasourceValue(Object datasource, String datasourceAttribute, Object value) {
      if (datasource instanceof GvIDatasource) {
        ((GvIDatasource)datasource).setValue(value);
      } 
      else 
      {
        throw new IllegalArgumentException("Incompatible datasource");
      }
    }

    public void setDatastore(GvIPropertiesStore datastore) {
    }
  }
}
