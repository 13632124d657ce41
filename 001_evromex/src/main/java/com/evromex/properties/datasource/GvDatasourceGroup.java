package com.evromex.properties.datasource;

import java.util.IdentityHashMap;
import java.util.Map;

/**
 * The datasources that one commit source writes and one cancel source reverts, each marked once
 * it has changed since the last commit or cancel.
 */
public class GvDatasourceGroup {

	protected Object[] datasources;
	protected Map<Object, Boolean> changed = new IdentityHashMap<Object, Boolean>();

	public GvDatasourceGroup(Object[] datasources) {
		this.datasources = datasources;
	}

	public void setChanged(Object datasource, boolean bChanged) {
		changed.put(datasource, bChanged);
	}
}
