package com.evromex.properties.datastore;

import com.evromex.properties.GvProperties;

import java.util.Collection;

/**
 * Alarm properties over a target owner's property; GvAlarm compares the target value to the min
 * and max thresholds and triggers according to the trigger mode.
 */
public interface GvIAlarm 
extends GvIPropertiesTable
{
	String kNAMESPACE = "com.evromex.properties.datastore.GvIAlarm";
	/**
	 * Keys are built from this namespace, so renaming it changes every key below and breaks
	 * archived data.
	 */
	String  kPROPERTY_NOTIFICATIONS		= GvProperties.makePropertyKey(kNAMESPACE, "notifications");
	/**
	 * The property key for {@linkplain GvIAlarm#getTargetPropertiesOwner()}.
	 */
	String	kPROPERTY_TARGET_PROPERTIES_OWNER = GvProperties.makePropertyKey(kNAMESPACE, "targetPropertiesOwner");
	/**
	 * The property key for {@linkplain GvIAlarm#getTargetProperty()}.
	 */
	String	kPROPERTY_TARGET_PROPERTY = GvProperties.makePropertyKey(kNAMESPACE, "targetProperty");
	/**
	 * The property key for {@linkplain GvIAlarm#getThresholdMax()}.
	 */
	String	kPROPERTY_THRESHOLD_MAX = GvProperties.makePropertyKey(kNAMESPACE, "thresholdMax");
	/**
	 * The property key for {@linkplain GvIAlarm#getThresholdMin()}.
	 */
	String	kPROPERTY_THRESHOLD_MIN = GvProperties.makePropertyKey(kNAMESPACE, "thresholdMin");
	/**
	 * The property key for the trigger id.
	 */
	String	kPROPERTY_TRIGGER_ID = GvProperties.makePropertyKey(kNAMESPACE, "triggerId");
	/**
	 * The property key for {@linkplain GvIAlarm#getTriggerMode()}.
	 */
	String	kPROPERTY_TRIGGER_MODE = GvProperties.makePropertyKey(kNAMESPACE, "triggerMode");
	/**
	 * The property key for {@linkplain GvIAlarm#getTriggerTime()}.
	 */
	String	kPROPERTY_TRIGGER_TIME = GvProperties.makePropertyKey(kNAMESPACE, "triggerTime");
	/**
	 * The property key for {@linkplain GvIAlarm#getValueOutOfBounds()}.
	 */
	String	kPROPERTY_VALUE_OUT_OF_BOUNDS = GvProperties.makePropertyKey(kNAMESPACE, "valueOutOfBounds");
	// Value for kPROPERTY_TRIGGER_MODE:
	/** The alarm will trigger each time it's out-of-bounds condition is activated. */
	String	kPROPERTY_TRIGGER_MODE_ACTIVATE			= "Activate";
	/** The alarm will only trigger when it's out-of-bounds condition <i>first</i> occurs. */
	String	kPROPERTY_TRIGGER_MODE_ACTIVATE_ONE_SHOT = "ActivateOneShot";
	/** The alarm will trigger each time it's out-of-bounds condition is de-activated. */
	String	kPROPERTY_TRIGGER_MODE_DEACTIVATE		= "Deactivate";
	/** The alarm will trigger each time it's out-of-bounds condition changes from true to false, or false to true. */
	String	kPROPERTY_TRIGGER_MODE_TRANSITIONS		= "Transitions";
	// Default value for kPROPERTY_TRIGGER_MODE:
	String	kPROPERTY_TRIGGER_MODE_DEFAULT			= kPROPERTY_TRIGGER_MODE_ACTIVATE_ONE_SHOT;



	/**
	 * Add the specified notification mechanism to the edit list;
	 * @param notificationAddress a non-null string describing the notification mechanism and protocol.
	 */
	void addNotification(String notificationAddress);
	/**
	 * Provide a list of the notification addresses applied to this alarm.
	 * @return a list of notification addresses, each specifying the notification protocol.
	 */
	Collection<String> getNotifications();

	/**
	 * Provides the alarm severity.
	 * @return the {@linkplain GvProperties#kPROPERTY_STATUS severity} for this alarm.
	 */
	int getStatus();

	/**
	 * Provide value of the <i>targetPropertiesOwner</i> property.
	 * @return the {@linkplain #kPROPERTY_TARGET_PROPERTIES_OWNER owner}; null if no target specified.
	 * @see GvIAlarm#kPROPERTY_TARGET_PROPERTIES_OWNER
	 */
	GvIPropertiesOwner getTargetPropertiesOwner();

	/**
	 * Provide value of the <i>targetProperty</i> property.
	 * @return the {@linkplain #kPROPERTY_TARGET_PROPERTY property key name}; null if no target specified.
	 * @see GvIAlarm#kPROPERTY_TARGET_PROPERTY
	 */
	String getTargetProperty();

	/**
	 * Get the value of the maximum boundary of the target property domain.
	 * @return {@linkplain #kPROPERTY_THRESHOLD_MAX the threshold maximum value}; null if not specified.
	 */
	Object getThresholdMax();

	/**
	 * Get the value of the minimum boundary of the target property domain.
	 * @return {@linkplain #kPROPERTY_THRESHOLD_MIN the threshold minimum value}; null if not specified.
	 */
	Object getThresholdMin();

	/**
	 * A unique identifier for the current trigger event, if the alarm has triggered.
	 * @return {@link #kPROPERTY_TRIGGER_ID} if the alarm has triggered; otherwise null.
	 */
	String getTriggerId();

	/**
	 * Provide the value of the trigger mode ; default is kPROPERTY_TRIGGER_MODE_DEFAULT if none set.
	 * @return the {@linkplain #kPROPERTY_TRIGGER_MODE trigger mode}.
	 * @see GvIAlarm#kPROPERTY_TRIGGER_MODE
	 */
	String getTriggerMode();

	/**
	 * Provide the time that the alarm last triggered.
	 * @return the {@linkplain #kPROPERTY_TRIGGER_TIME trigger time}, -1 if never triggered.
	 * @see GvIAlarm#kPROPERTY_TRIGGER_TIME 
	 */
	long getTriggerTime();

	/**
	 * Provide value of the property that caused the alarm condition to occur.
	 * @return the {@linkplain #kPROPERTY_VALUE_OUT_OF_BOUNDS out-of-bounds value}; null if none.
	 * @see GvIAlarm#kPROPERTY_VALUE_OUT_OF_BOUNDS
	 */
	Object getValueOutOfBounds();
}
