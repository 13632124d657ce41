package com.evromex.properties.datastore;

import com.evromex.properties.GvProperties;
import com.evromex.util.logger.GvLogger;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.Vector;

/** Define an basic alarm object that triggers when the value of the specified property is out of bounds.
 */
public class GvAlarm
extends GvPropertiesTable
implements GvIAlarm, PropertyChangeListener
{
	/** Date format used for the leading part of trigger ids. */
	public static SimpleDateFormat kDATE_FORMAT_ID = new SimpleDateFormat("yyyy.MMM.dd.HH.mm.ss.z");
	
	// Constructors
	public GvAlarm()
	{
		super();
	}

	/**
	 * Named constructor
	 * @param name a non-null alarm 'Name' property value
	 */
	public GvAlarm(String name)
	{
		// The no-argument constructor runs first so the store exists before the name is set.
		this();
		setProperty(GvProperties.kPROPERTY_NAME, name);
	}

	/**
	 * @param initialEntries
	 */
	public GvAlarm(Object[][] initialEntries)
	{
		super(initialEntries);
	}
	
	/**
	 * 
	 * @param name
	 * @param description
	 * @param targetPropertiesOwner
	 * @param propertyKey
	 * @param minThreshold
	 * @param maxThreshold
	 * @param severity
	 * @param triggerMode
	 * @param listener If non-null, a listener added to this alarm.
	 */
	public GvAlarm(
		String name, 
		String description,
		GvIPropertiesOwner 	targetPropertiesOwner,
		String	propertyKey,
		Object	minThreshold,
		Object	maxThreshold,
		int		severity,
		String	triggerMode,
		PropertyChangeListener listener
		)
	{
		this(
			new Object[][] {
				{ GvProperties.kPROPERTY_NAME, name },
				{ GvProperties.kPROPERTY_DESCRIPTION, description },
				{ kPROPERTY_TARGET_PROPERTIES_OWNER, targetPropertiesOwner },
				{ kPROPERTY_TARGET_PROPERTY, propertyKey },
				{ kPROPERTY_THRESHOLD_MIN, minThreshold },
				{ kPROPERTY_THRESHOLD_MAX, maxThreshold },
				{ GvProperties.kPROPERTY_STATUS, Integer.valueOf(severity) },
				{ kPROPERTY_TRIGGER_MODE, triggerMode }
				});
		// Adding the listener here also registers the alarm with its target, since it is the first
		// listener.
		if ( listener != null )
			addPropertyChangeListener(listener);
	}



	/**
	 * Add the specified notification mechanism to the edit list;
	 * @param notificationAddress a non-null string describing the notification mechanism and protocol.
	 */
	public void addNotification(String notificationAddress)
	{
		getNotifications().add(notificationAddress);
	}



	/**
	 * Registers the listener for the {@linkplain #kPROPERTY_VALUE_OUT_OF_BOUNDS valueOutOfBounds} property.
	 * Registers this alarm with its target when the first listener is added.
	 * @see GvPropertiesTable#addPropertyChangeListener
	 */
	public void addPropertyChangeListener( PropertyChangeListener listener )
	{
		// Checks all registered listeners, so registration with the target happens only once, when
		// the list is empty.
		if ( propertyChangeSupportDelegate.getPropertyChangeListeners().length == 0 )
			registerWithTarget();
		// Listeners always receive only valueOutOfBounds changes, whatever they would otherwise
		// listen for.
		super.addPropertyChangeListener(kPROPERTY_VALUE_OUT_OF_BOUNDS, listener);
	}

	/**
	 * Pass the specified property change request through to the delegate.  
	 * Registers this alarm to receive property change events from its target property when the first listener is added.
	 * @see GvPropertiesTable#addPropertyChangeListener( String property, PropertyChangeListener listener )
	 */
	public void addPropertyChangeListener( String property, PropertyChangeListener listener )
	{
		if ( propertyChangeSupportDelegate.getPropertyChangeListeners().length == 0 )
			registerWithTarget();
		super.addPropertyChangeListener( property, listener );
	}

	/**
	 * Filter the specified alarm collection, returning only those alarms that have 
	 * a 'Status' property value of 3 (critical) or 4 (urgent).
	 * @param srcCollection a collection to filter.
	 * @return the filtered alarm collection.
	 */
	public static Collection<GvIAlarm> getAlarmsCritical(Collection<GvIAlarm> srcCollection)
	{
		Collection<GvIAlarm>	alarmsCritical = new Vector<GvIAlarm>();
		Iterator<GvIAlarm>		iAlarm = srcCollection.iterator();
		
		while ( iAlarm.hasNext() )
		{
			GvIAlarm	alarm = iAlarm.next();
			int			severity = alarm.getStatus();
			
			// Severities 3 and 4 go to the critical list; every other value, including the default
			// 2, is excluded.
			if ( (GvProperties.kPROPERTY_STATUS_ERROR != severity) && (GvProperties.kPROPERTY_STATUS_FATAL != severity) )
				continue;
			alarmsCritical.add(alarm);
		}
		return alarmsCritical;
	}

	/**
	 * Filter the specified alarm collection, returning only those alarms that have 
	 * a 'Status' property value other than 3 (critical) or 4 (urgent).
	 * @param srcCollection a collection to filter.
	 * @return the filtered alarm collection.
	 */
	public static Collection<GvIAlarm> getAlarmsNonCritical(Collection<GvIAlarm> srcCollection)
	{
		Collection<GvIAlarm>	alarmsNonCritical = new Vector<GvIAlarm>();
		Iterator<GvIAlarm>		iAlarm = srcCollection.iterator();
		
		while ( iAlarm.hasNext() )
		{
			GvIAlarm	alarm = iAlarm.next();
			int			severity = alarm.getStatus();
			
			if ( (GvProperties.kPROPERTY_STATUS_ERROR != severity) && (GvProperties.kPROPERTY_STATUS_FATAL != severity) )
				alarmsNonCritical.add(alarm);
		}
		return alarmsNonCritical;
	}

	/**
	 * Filter the specified alarm collection, returning only those alarms that have 
	 * the {@linkplain #kPROPERTY_VALUE_OUT_OF_BOUNDS valueOutOfBounds} property set.
	 * @param srcCollection a collection to filter.
	 * @return the filtered alarm collection.
	 */
	public static Collection<GvIAlarm> getAlarmsValueOutOfBounds(Collection<GvIAlarm> srcCollection)
	{
		Collection<GvIAlarm>	alarmsValueOutOfBounds = new Vector<GvIAlarm>();
		Iterator<GvIAlarm>		iAlarm = srcCollection.iterator();
		
		while ( iAlarm.hasNext() )
		{
			GvIAlarm	alarm = iAlarm.next();
			
			if ( null != alarm.getValueOutOfBounds() )
				alarmsValueOutOfBounds.add(alarm);
		}
		return alarmsValueOutOfBounds;
	}

	/**
	 * Get a list of alarm notification addresses.
	 * @return a list of notification addresses, each specifying the notification protocol.
	 * @see #notify
	 */
	public Collection<String> getNotifications()
	{
		return (Collection<String>)getProperty(kPROPERTY_NOTIFICATIONS);
	}

	public static Object getPropertyDefaultValue( String propertyKey )
	{
		Object	value = null;

		// Keys are compared by reference, so only the interface constants match; each call returns
		// a new notification Vector.
		if ( propertyKey == kPROPERTY_TRIGGER_MODE )
			value = kPROPERTY_TRIGGER_MODE_DEFAULT;
		else if ( propertyKey == kPROPERTY_NOTIFICATIONS )
			value = new Vector<String>();
		else if ( propertyKey == GvProperties.kPROPERTY_STATUS )
			value = Integer.valueOf(GvProperties.kPROPERTY_STATUS_WARN);
		else if ( propertyKey == kPROPERTY_TRIGGER_TIME )
			value = Long.valueOf(-1L);
		else
			value = GvPropertiesTable.getPropertyDefaultValue( propertyKey );
		return value;
	}

	/**
	 * Provides the alarm severity.
	 * @return the severity; 2 if none is specified.
	 * @see GvProperties#kPROPERTY_STATUS
	 */
	public int getStatus()
	{
		// Relies on the default of 2 for a missing status; a null status would throw on unboxing.
		return ((Integer)getProperty(GvProperties.kPROPERTY_STATUS)).intValue();
	}

	/**
	 * Provide value of the <i>targetPropertiesOwner</i> property.
	 * @return the target property's owner instance ; null if no prop
	 * @see GvIAlarm#kPROPERTY_TARGET_PROPERTIES_OWNER
	 */
	public GvIPropertiesOwner getTargetPropertiesOwner()
	{
		return (GvIPropertiesOwner)getProperty(kPROPERTY_TARGET_PROPERTIES_OWNER);
	}

	/**
	 * Provide value of the <i>targetProperty</i> property.
	 * @return the target property key ; null if no prop
	 * @see GvIAlarm#kPROPERTY_TARGET_PROPERTY
	 */
	public String getTargetProperty()
	{
		return (String)getProperty(kPROPERTY_TARGET_PROPERTY);
	}

	/**
	 * Get the value of the maximum boundary of the target property domain.
	 * @return {@linkplain #kPROPERTY_THRESHOLD_MAX the threshold maximum value}; null if not specified.
	 */
	public Object getThresholdMax(){ return getProperty(kPROPERTY_THRESHOLD_MAX); }

	/**
	 * Get the value of the minimum boundary of the target property domain.
	 * @return {@linkplain #kPROPERTY_THRESHOLD_MIN the threshold minimum value}; null if not specified.
	 */
	public Object getThresholdMin(){ return getProperty(kPROPERTY_THRESHOLD_MIN); }

	/**
	 * A unique identifier for the current trigger event, if the alarm has triggered.
	 * @return {@link #kPROPERTY_TRIGGER_ID} if the alarm has triggered; otherwise null.
	 */
	public String getTriggerId(){ return (String)getProperty(kPROPERTY_TRIGGER_ID); }

	/**
	 * Provide the value of the trigger mode ; default is kPROPERTY_TRIGGER_MODE_DEFAULT if none set.
	 * @return the {@linkplain #kPROPERTY_TRIGGER_MODE trigger mode}.
	 * @see GvIAlarm#kPROPERTY_TRIGGER_MODE
	 */
	public String getTriggerMode(){ return (String)getProperty(kPROPERTY_TRIGGER_MODE); }

	/**
	 * Provide the time that the alarm last triggered.
	 * @return the {@linkplain #kPROPERTY_TRIGGER_TIME trigger time}, -1 if never triggered.
	 * @see GvIAlarm#kPROPERTY_TRIGGER_TIME 
	 */
	public long getTriggerTime(){ return (Long)getProperty(kPROPERTY_TRIGGER_TIME); }

	/**
	 * Provide value of the property that caused the alarm condition to occur.
	 * @return the {@linkplain #kPROPERTY_VALUE_OUT_OF_BOUNDS out-of-bounds value}; null if none.
	 * @see GvIAlarm#kPROPERTY_VALUE_OUT_OF_BOUNDS
	 */
	public Object getValueOutOfBounds()
	{
		return getProperty(kPROPERTY_VALUE_OUT_OF_BOUNDS);
	}



	/**
	 * This base implementation iterates through the list of {@linkplain #getNotifications() notifications} 
	 * and calls {@linkplain #notify(String, Object)} for each.
	 * @param	outOfBoundsValue The value out-of-bounds that caused the alarm to be activated.
	 */
	protected void notify(Object outOfBoundsValue)
	{
		for ( String notificationAddress : getNotifications() )
			notify(notificationAddress, outOfBoundsValue);
	}
	/**
	 * This default implementation does nothing.
	 * @param	notificationAddress Protocol specific address.
	 * @param	outOfBoundsValue The value out-of-bounds that caused the alarm to be activated.
	 */
	protected void notify(String notificationAddress, Object outOfBoundsValue)
	{
	}

	/**
	 * @see PropertyChangeListener#propertyChange(PropertyChangeEvent).	
	 */
	public void propertyChange(PropertyChangeEvent evt)
	{
		Object	newValueO = evt.getNewValue();
		boolean	bOutOfBoundsOld = getValueOutOfBounds() != null;
		// A non-numeric new value leaves the out-of-bounds flag as it was, so nothing changes or
		// triggers.
		boolean	bOutOfBoundsNew = bOutOfBoundsOld;
		
		// Compare new value to thresholds:
		if ( newValueO instanceof Number )
		{
			double newValue = ((Number)newValueO).doubleValue();
			// Both thresholds must be set Numbers when the value is numeric, or this throws.
			double	maxValue = ((Number)getThresholdMax()).doubleValue();
			double	minValue = ((Number)getThresholdMin()).doubleValue();
			
			// Bounds are inclusive: with min 0 and max 10, a value of 10 is in bounds and 10.5 is
			// out.
			bOutOfBoundsNew = (newValue > maxValue) || (newValue < minValue);
		}
		if ( bOutOfBoundsOld != bOutOfBoundsNew )
		{
			boolean	bTrigger = false;
			String triggerMode = getTriggerMode();			
			
			if ( kPROPERTY_TRIGGER_MODE_ACTIVATE.equals(triggerMode) )
				bTrigger = !bOutOfBoundsOld;
			else if ( kPROPERTY_TRIGGER_MODE_ACTIVATE_ONE_SHOT.equals(triggerMode) )
				bTrigger = !bOutOfBoundsOld && (getTriggerTime() < 0);
			else if ( kPROPERTY_TRIGGER_MODE_DEACTIVATE.equals(triggerMode) )
				bTrigger = bOutOfBoundsOld;
			else if ( kPROPERTY_TRIGGER_MODE_TRANSITIONS.equals(triggerMode) )
				bTrigger = true;
			// Mark each time out-of-bounds:
			setProperty(kPROPERTY_VALUE_OUT_OF_BOUNDS, bOutOfBoundsNew ? newValueO : null);
			if ( bTrigger )
				trigger(bOutOfBoundsNew ? newValueO : null);
		}
	}

	/**
	 * Register this alarm to listen for property change events for the target property
	 * of its {@linkplain #getTargetPropertiesOwner() target owner}.
	 * @see #propertyChange(PropertyChangeEvent)
	 */
	public void registerWithTarget()
	{
		// Throws NullPointerException if no target owner is set.
		getTargetPropertiesOwner().getProperties().addPropertyChangeListener(getTargetProperty(), (PropertyChangeListener)this);
	}



	/**
	 * Trigger the alarm.  
	 * Records the trigger time and a unique trigger id, then performs the
	 * {@linkplain #notify(Object) notifications}.
	 * @param outOfBoundsValue The out-of-bounds value that triggered the alarm; null if none.
	 * @see GvIAlarm#kPROPERTY_TRIGGER_ID
	 * @see GvIAlarm#kPROPERTY_TRIGGER_TIME
	 */
	protected void trigger(Object outOfBoundsValue)
	{
		long	time = System.currentTimeMillis();
		// The id joins the formatted time with the instance id so that triggers in the same second
		// differ between alarms.
		String	id = kDATE_FORMAT_ID.format(new Date(time)) + "." + getInstanceId();

		GvLogger.logInfo(this, "GvAlarm.trigger(): alarm=" + getName());
		setProperty(kPROPERTY_TRIGGER_TIME, Long.valueOf(time));
		setProperty(kPROPERTY_TRIGGER_ID, id);
		notify(outOfBoundsValue);
	}
}
