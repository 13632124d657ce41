package com.evromex.properties.datasource;

import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * The datasources that one commit source writes and one cancel source reverts, each marked once
 * it has changed since the last commit or cancel.
 */
public class GvDatasourceGroup {

	protected Object[] datasources;
	/**
	 * Identity keys, so components that override equals are still tracked one by one.
	 */
	protected Map<Object, Boolean> changed = new IdentityHashMap<Object, Boolean>();

	public GvDatasourceGroup(Object[] datasources) {
		// The array is kept, not copied, so later changes to it change the group.
		this.datasources = datasources;
	}

	public void clearChanged() {
		changed.clear();
	}

	/**
	 * The group's datasources marked changed, in the group's order.
	 */
	public List getChangedDatasources() {
		List changedDatasources = new Vector();
		for (Object datasource: datasources)
			if (Boolean.TRUE.equals(changed.get(datasource)))
				changedDatasources.add(datasource);
		return changedDatasources;
	}

	public void setChanged(Object datasource, boolean bChanged) {
		changed.put(datasource, bChanged);
	}
}
