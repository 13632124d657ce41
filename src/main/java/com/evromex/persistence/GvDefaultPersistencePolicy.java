package com.evromex.persistence;

import com.evromex.properties.GvIPersistenceAgent;
import com.evromex.properties.GvIPersistencePolicy;
import com.evromex.properties.datastore.GvPropertiesTable;
import com.evromex.util.logger.GvLogger;

/**
 * A persistence policy held in its properties: when to save (trigger type and value), how many
 * earlier versions to keep (history type and length), and the agent that saves.
 */
public class GvDefaultPersistencePolicy extends GvPropertiesTable implements GvIPersistencePolicy {

	public GvDefaultPersistencePolicy() {
		super();
	}

	public GvDefaultPersistencePolicy(Object[][] initialEntries) {
		super(initialEntries);
	}

	public int getHistoryLength() {
		// The property must hold a Number.
		return ((Number) getProperty(kPROPERTY_HISTORY_LENGTH)).intValue();
	}

	public String getHistoryType() {
		return (String) getProperty(kPROPERTY_HISTORY_TYPE);
	}

	/**
	 * The agent, created from its class name on first use.
	 */
	public GvIPersistenceAgent getPersistenceAgent() {
		GvIPersistenceAgent agent = (GvIPersistenceAgent) getProperty(kPROPERTY_PERSISTENCE_AGENT);
		// Only a successful creation is cached. A failure is logged and returns null, and the next
		// call tries again.
		if (agent == null) {
			try {
				agent = (GvIPersistenceAgent) Class.forName((String) getProperty(kPROPERTY_PERSISTENCE_AGENT_CLASSNAME)).getDeclaredConstructor().newInstance();
				setProperty(kPROPERTY_PERSISTENCE_AGENT, agent);
			}
			catch (Exception e) {
				GvLogger.logError(this, e);
			}
		}
		return agent;
	}

	public static Object getPropertyDefaultValue(String propertyKey) {
		Object value = null;
		// Keys are compared with ==, so only the constants themselves, not equal strings built
		// elsewhere, get these defaults.
		if (propertyKey == kPROPERTY_HISTORY_TYPE)
			value = kHISTORY_NONE;
		else if (propertyKey == kPROPERTY_HISTORY_LENGTH)
			value = Integer.valueOf(0);
		else if (propertyKey == kPROPERTY_PERSISTENCE_AGENT_CLASSNAME)
			value = GvDefaultPersistenceAgent.class.getName();
		else if (propertyKey == kPROPERTY_TRIGGER_TYPE)
			value = kSAVE_EXPLICIT;
		else
			value = GvPropertiesTable.getPropertyDefaultValue(propertyKey);
		return value;
	}

	/**
	 * The interval of a time-interval trigger, in milliseconds.
	 */
	public long getTimeValue() {
		// For example, "60000" is one minute. A null or non-numeric trigger value throws
		// NumberFormatException.
		return Long.parseLong(getTriggerValue());
	}

	public String getTriggerType() {
		return (String) getProperty(kPROPERTY_TRIGGER_TYPE);
	}

	public String getTriggerValue() {
		return (String) getProperty(kPROPERTY_TRIGGER_VALUE);
	}
}
