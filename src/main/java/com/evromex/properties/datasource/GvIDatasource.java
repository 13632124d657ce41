/*
 * Contract for a datasource that holds one value and names its agent.
 */
package com.evromex.properties.datasource;

public interface GvIDatasource {
  public GvIDatasourceAgent getDatasourceAgent();
  public void setValue(Object value);
  public Object getValue();
}
