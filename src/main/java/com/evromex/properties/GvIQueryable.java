/*
 * Declares one query that returns the matching property stores, with an exact-match flag and a
 * result limit.
 */
package com.evromex.properties;

import com.evromex.properties.datastore.GvIPropertiesStore;

import java.util.List;

public interface GvIQueryable
{
  public List<GvIPropertiesStore> query( String[] query, String pattern, boolean bExact, int limit ) throws Exception;
}
