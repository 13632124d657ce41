package com.evromex.persistence;

import com.evromex.properties.GvIPersistenceAgent;
import com.evromex.properties.GvIPersistencePolicy;
import com.evromex.properties.GvProperties;
import com.evromex.properties.datastore.GvIPropertiesOwner;
import com.evromex.properties.datastore.GvIPropertiesStore;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.OutputStream;
import java.net.URL;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.function.BooleanSupplier;

/**
 * Saves an object through the persistence service as its policy says: only when asked
 * (explicit), on any change, on a change of the property that the trigger value names, or on a
 * time interval when it has changed since the last save. A rolling history keeps the last saved
 * versions beside the archive, as archive.1 (the newest) to archive.N; a one-shot history saves
 * once only.
 */
public class GvDefaultPersistenceAgent implements GvIPersistenceAgent {

	/**
	 * Listeners read this field at every event, so setIgnoreProperties also affects custodies
	 * already running.
	 */
	protected List<String> ignoreProperties = new Vector<String>();

	/**
	 * The latest custody of each object, so that an earlier one stops.
	 */
	protected Map<Object, Object> custodies = Collections.synchronizedMap(new IdentityHashMap<Object, Object>());

	/**
	 * Saves the object now and then as the policy's trigger says, until the object's policy is
	 * another one or this agent takes custody of it again.
	 */
	public void custodial(Object object, GvIPersistencePolicy persistencePolicy) throws Exception {
		// A fresh token compared by identity. A later custodial call for the same object replaces
		// it, which stops this custody's listener and monitor.
		Object custody = new Object();
		custodies.put(object, custody);
		// The first save happens at once, before the trigger type is read, so an explicit policy
		// gets exactly one save here.
		save(object, persistencePolicy);
		String triggerType = persistencePolicy.getTriggerType();
		if (GvIPersistencePolicy.kSAVE_EXPLICIT.equals(triggerType))
			return;
		// A non-owner throws ClassCastException here, after the first save has already been made.
		GvIPropertiesOwner owner = (GvIPropertiesOwner) object;
		// The policy is also compared by identity, so setting an equal but distinct policy object
		// ends this custody too.
		BooleanSupplier bInForce = () -> custodies.get(object) == custody && owner.getProperty(GvProperties.kPROPERTY_PERSISTENCE_POLICY) == persistencePolicy;
		boolean[] bChanged = { false };
		String triggerProperty = GvIPersistencePolicy.kSAVE_ON_SPECIFIC_CHANGE.equals(triggerType) ? persistencePolicy.getTriggerValue() : null;
		PropertyChangeListener listener = new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent evt) {
				String property = evt.getPropertyName();
				// The listener removes itself only on the first event after custody ends, not at
				// the moment it ends.
				if (!bInForce.getAsBoolean())
					owner.removePropertyChangeListener(this);
				else if (GvProperties.isTransientProperty(property) || ignoreProperties.contains(property)
						|| (triggerProperty != null && !triggerProperty.equals(property)))
					return;
				else if (GvIPersistencePolicy.kSAVE_ON_TIME_INTERVAL.equals(triggerType))
					bChanged[0] = true;
				else
					save(object, persistencePolicy);
			}
		};
		owner.addPropertyChangeListener(listener);
		if (GvIPersistencePolicy.kSAVE_ON_TIME_INTERVAL.equals(triggerType)) {
			Thread monitor = new Thread(() -> {
				while (bInForce.getAsBoolean()) {
					try {
						// The interval is parsed on every loop. A non-numeric or negative value
						// throws and ends the thread.
						Thread.sleep(persistencePolicy.getTimeValue());
					}
					catch (InterruptedException ie) {
						break;
					}
					// Custody is checked again after the sleep, so no save happens once custody
					// ended during the sleep.
					if (bChanged[0] && bInForce.getAsBoolean()) {
						bChanged[0] = false;
						save(object, persistencePolicy);
					}
				}
			}, "GvDefaultPersistenceAgent." + object.getClass().getName());
			monitor.setDaemon(true);
			monitor.start();
		}
	}

	public URL getDefaultArchiveURL(Object object) {
		return GvProperties.getPersistenceService().getDefaultArchiveURL(object);
	}

	/**
	 * The versions saved for the owner (its archive and its history) that hold every filter key,
	 * ordered by the order-by property, at most limit of them (all when limit is not positive).
	 */
	public List<GvIPropertiesStore> query(GvIPropertiesOwner owner, String[] filterPropertyKeys, String orderByPropertyKey, boolean bAscending, int limit) throws Exception {
		List<GvIPropertiesStore> results = new Vector<GvIPropertiesStore>();
		File archive = GvPersistenceManager.getFile(getDefaultArchiveURL(owner));
		// Versions are read as archive, archive.1, archive.2 and so on, stopping at the first
		// missing number. A gap hides every later version.
		for (int i = 0; ; i++) {
			File file = new File(archive.getPath() + ((i > 0) ? "." + i : ""));
			if (!file.exists())
				break;
			Object version = restore(file.toURI().toURL(), null);
			// An empty filter array matches every version; a null one throws NullPointerException.
			if (version instanceof GvIPropertiesStore && ((GvIPropertiesStore) version).getPropertiesMap().keySet().containsAll(Arrays.asList(filterPropertyKeys)))
				results.add((GvIPropertiesStore) version);
		}
		if (orderByPropertyKey != null) {
			// Values must be comparable with each other. Missing values sort first when ascending
			// and last when descending, because reversed() also reverses nullsFirst.
			Comparator<GvIPropertiesStore> order = Comparator.comparing(store -> (Comparable) store.getPropertiesMap().get(orderByPropertyKey), Comparator.nullsFirst(Comparator.naturalOrder()));
			results.sort(bAscending ? order : order.reversed());
		}
		return (limit > 0 && results.size() > limit) ? new Vector<GvIPropertiesStore>(results.subList(0, limit)) : results;
	}

	public Object restore(URL archiveURL, Map restoreParams) throws Exception {
		return GvProperties.getPersistenceService().restore(archiveURL);
	}

	/**
	 * Saves the object to its default archive, first moving the earlier versions along when the
	 * history is rolling; a one-shot history saves only while there is no archive yet.
	 */
	public Object save(Object object, GvIPersistencePolicy persistencePolicy) {
		File archive = GvPersistenceManager.getFile(getDefaultArchiveURL(object));
		String historyType = persistencePolicy.getHistoryType();
		if (GvIPersistencePolicy.kHISTORY_ONE_SHOT.equals(historyType) && archive.exists())
			return null;
		if (GvIPersistencePolicy.kHISTORY_ROLLING.equals(historyType) && archive.exists()) {
			// Renames run from the highest number down so none is overwritten. With length 3:
			// archive.2 to .3, then archive.1 to .2, then archive to .1. A length of 0 renames
			// nothing, so the archive is simply overwritten.
			for (int i = persistencePolicy.getHistoryLength() - 1; i >= 0; i--) {
				File older = new File(archive.getPath() + ((i > 0) ? "." + i : ""));
				if (older.exists())
					older.renameTo(new File(archive.getPath() + "." + (i + 1)));
			}
		}
		return GvProperties.getPersistenceService().save(object, archive.getPath());
	}

	public Object save(Object object, List ignorePropertyKeys, Object[][] historySettings, String fileType, boolean bPrettyPrint, OutputStream os, boolean bJarred) {
		return GvProperties.getPersistenceService().save(object, ignorePropertyKeys, historySettings, fileType, bPrettyPrint, os);
	}

	public void setIgnoreProperties(String[] ignoreProperties) {
		// The list is fixed-size, so adding to it later throws UnsupportedOperationException.
		this.ignoreProperties = Arrays.asList(ignoreProperties);
	}
}
