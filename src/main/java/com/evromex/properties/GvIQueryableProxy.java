/*
 * Declares a query like GvIQueryable's, but with a GvIPropertiesOwner passed first as the key for
 * the query.
 */
package com.evromex.properties;

import com.evromex.properties.datastore.GvIPropertiesOwner;
import com.evromex.properties.datastore.GvIPropertiesStore;

import java.util.List;

public interface GvIQueryableProxy
{
  public List<GvIPropertiesStore> query( GvIPropertiesOwner key, String[] query, String pattern, boolean bExact, int limit ) throws Exception;
}
