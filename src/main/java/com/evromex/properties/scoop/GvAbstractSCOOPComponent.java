package com.evromex.properties.scoop;

import com.evromex.properties.GvIManagement;
import com.evromex.properties.GvIRegistry;
import com.evromex.properties.GvProperties;
import com.evromex.properties.datastore.GvAbstractPropertiesOwner;
import com.evromex.util.InitializableHashtable;
import com.evromex.util.logger.GvLogger;

import java.beans.PropertyChangeListener;
import java.util.Iterator;
import java.util.Map;

/**
 * Base implementation of GvISCOOPComponent.
 */
public abstract class GvAbstractSCOOPComponent
	extends GvAbstractPropertiesOwner
	implements GvISCOOPComponent
{
	/**
	 * Map containing classname/primitive-class pairs for all Java primitive types.
	 * The classname is associated with the corresponding java.lang.Class instance for the 
	 * corresponding primitive type (ie, int.class).
	 */
	public static final Map<String, Class> kPRIMITIVE_TYPES_BY_CLASSNAME =
		new InitializableHashtable (new Object[][]
			{
				{char.class.getName(), char.class},
				{byte.class.getName(), byte.class},
				{short.class.getName(), short.class},
				{int.class.getName(), int.class},
				{long.class.getName(), long.class},
				{float.class.getName(), float.class},
				{double.class.getName(), double.class},
				{boolean.class.getName(), boolean.class},
				{void.class.getName(), void.class}
			});
	
	

	//---------------------------------------------------------------------
	// Constructor
	//---------------------------------------------------------------------

	/**
	 * No-argument constructor.
	 */
	public GvAbstractSCOOPComponent() {}
	
	public GvAbstractSCOOPComponent (final Object[][] initialProperties) {
		super (initialProperties);
	}
	
	public GvAbstractSCOOPComponent (final Map[] initialProperties) {
		super (initialProperties);
	}
	

	//---------------------------------------------------------------------
	// Properties Owner Methods
	//---------------------------------------------------------------------

	/**
	 * Starts the polling thread if required by the polled properties.
	 * 
	 * @param listener The listener to add.
	 * 
	 * @see #createPollingThread()
	 */
	public void addPropertyChangeListener (final PropertyChangeListener listener) {
		super.addPropertyChangeListener (listener);
		// Local polling starts only when no local proxy stands for this component and at least one
		// property is polled. The listener itself is always added first.
		if (getLocalProxy() == null && getPolledProperties().size() > 0) {
			createPollingThread();
		}
	}
	
	/**
	 * Starts the polling thread if required by the property specified.
	 * 
	 * @param property The name of the property
	 * @param listener The listener to add.
	 * 
	 * @see #createPollingThread()
	 */
	public void addPropertyChangeListener (final String property, final PropertyChangeListener listener) {
		super.addPropertyChangeListener (property, listener);
		// Here only the named property decides; a listener on a property that is not polled starts
		// no thread.
		if (getLocalProxy() == null && getPolledProperties().get(property) != null) {
			createPollingThread();
		}
	}
	
	
	//---------------------------------------------------------------------
	// Public Methods
	//---------------------------------------------------------------------

	/**
	 * Creates a polling thread if one has not already been associated with the target hostname.
	 * 
	 * @return The polling thread.
	 * 
	 * @see #kPROPERTY_TARGET_HOSTNAME
	 * @see #kPROPERTY_POLLING_THREAD_BY_HOST
	 * @see #kPROPERTY_POLLING_THREAD
	 */
	public synchronized Thread createPollingThread() {
		
		// does a polling thread currently exist?
		Thread pollingThread = getPollingThread();
		// Synchronized so that concurrent callers on this component cannot each create and start a
		// thread.
		if (pollingThread == null) {
		
			// has a polling thread already been assigned to the hostname being targeted?
			Map threadByHost = (Map) getProperty (kPROPERTY_POLLING_THREAD_BY_HOST);
			String targetHostname = (String) getProperty (kPROPERTY_TARGET_HOSTNAME);
			// A thread already stored for the target hostname is adopted instead of starting a
			// second one for the same host.
			pollingThread = (Thread) threadByHost.get (targetHostname);
			boolean bStartNewThread = pollingThread == null;
			if (bStartNewThread) {
				
				// no, so create a new one
				pollingThread = new Thread (this, getClass().getName());
				threadByHost.put (targetHostname, pollingThread);
			}
			
			// set the thread as our own
			setProperty (kPROPERTY_POLLING_THREAD, pollingThread);
			
			// start the new thread
			if (bStartNewThread) {
				// Started only after being stored as this component's thread, so stopRequest can
				// already find and interrupt it. An adopted thread is not started again.
				pollingThread.start();
			}
		}
		return pollingThread;
	}
	
	/**
	 * Gets the local proxy associated with this instance, if any.
	 */
	protected GvIManagement.GvIInvocationHandler getLocalProxy() {
		return GvProperties.getManagementService().getLocalProxyByComponentMap().get (this);
	}
	
	/**
	 * Gets the map containing the properties to be polled.
	 * 
	 * @see #kPROPERTY_POLLED_PROPERTIES
	 */
	protected Map<String, String> getPolledProperties() {
		return (Map) getProperty (kPROPERTY_POLLED_PROPERTIES); 
	}
	
	/**
	 * Gets the polling interval for the property specified.
	 * 
	 * @param propertyKey The name of the property
	 * 
	 * @return The polling interval for this property, specified in milliseconds.
	 * 
	 * @see #kPROPERTY_POLLING_INTERVAL_BY_PROPERTY
	 * @see #kPROPERTY_POLLING_INTERVAL_DEFAULT
	 */
	protected long getPollingInterval (final String propertyKey) {
		Long pollingInterval = null;
		Map pollingIntervalByProperty = (Map) getProperty (kPROPERTY_POLLING_INTERVAL_BY_PROPERTY);
		
		// has a polling interval been explicitly defined for this property?
		pollingInterval = (Long) pollingIntervalByProperty.get (propertyKey);
		
		// no, so we'll use the default polling interval
		if (pollingInterval == null) {
			pollingInterval = (Long) getProperty (kPROPERTY_POLLING_INTERVAL_DEFAULT);
			// The default is copied into the per-property map, so a later change of the default
			// does not alter properties already read here.
			pollingIntervalByProperty.put (propertyKey, pollingInterval);
		}
		return pollingInterval;
	}
	
	/**
	 * Gets the associated polling thread.
	 * 
	 * @see #kPROPERTY_POLLING_THREAD
	 */
	protected Thread getPollingThread() {
		return (Thread) getProperty (kPROPERTY_POLLING_THREAD); 
	}
	
	/**
	 * Gets the default properties container class name.
	 * 
	 * @return GvSCOOPComponentProperties.class.getName();
	 * 
	 * @see GvAbstractPropertiesOwner#getPropertiesClass
	 */
	protected String getPropertiesClass() {
		return GvSCOOPComponentProperties.class.getName();
	}
	
	/**
	 * Gets the value of the property specified.  Initiates polling for any polled properties.
	 * 
	 * @param propertyKey The name of the property to get
	 * @return The value of the property
	 * 
	 * @see GvAbstractPropertiesOwner#getProperty(java.lang.String)
	 */
	public Object getProperty (final String propertyKey) {
		// Compared by identity to avoid recursion, since getPolledProperties itself reads
		// kPROPERTY_POLLED_PROPERTIES. Only the constant instance itself skips the check.
		if (propertyKey != kPROPERTY_POLLED_PROPERTIES && getPolledProperties().get(propertyKey) != null) {
			createPollingThread();
		}
		return super.getProperty (propertyKey);
	}
	
	/**
	 * Default property initial values:
	 * <ul>
	 * <li>{@link #kPROPERTY_NEXT_POLL_TIME_BY_PROPERTY} - new InitializableHashtable()</li>
	 * <li>{@link #kPROPERTY_POLLED_PROPERTIES} - new InitializableHashtable()</li>
	 * <li>{@link #kPROPERTY_POLLING_INTERVAL_BY_PROPERTY} - new InitializableHashtable()</li>
	 * <li>{@link #kPROPERTY_POLLING_INTERVAL_DEFAULT} - {@link #kPROPERTY_POLLING_INTERVAL_DEFAULT_DEFAULT}</li>
	 * <li>{@link #kPROPERTY_POLLING_THREAD_BY_HOST} - new InitializableHashtable()</li>
	 * <li>{@link #kPROPERTY_TARGET_CLASSNAME} - getClass().getName()</li>
	 * </ul>
	 *
	 * @see GvISCOOPComponentProperties
	 */
	public Object getPropertyInitialValue (final String propertyKey) {
		Object value = null;
		// Keys are compared by identity, so only the constant String instances get these defaults;
		// an equal but distinct key falls through to the parent.
		if (propertyKey == kPROPERTY_NEXT_POLL_TIME_BY_PROPERTY) {
			value = new InitializableHashtable();
		}
		else if (propertyKey == kPROPERTY_POLLED_PROPERTIES) {
			value = new InitializableHashtable();
		}
		else if (propertyKey == kPROPERTY_POLLING_INTERVAL_BY_PROPERTY) {
			value = new InitializableHashtable();
		}
		else if (propertyKey == kPROPERTY_POLLING_INTERVAL_DEFAULT) {
			value = new Long (kPROPERTY_POLLING_INTERVAL_DEFAULT_DEFAULT);
		}
		else if (propertyKey == kPROPERTY_POLLING_THREAD_BY_HOST) {
			value = new InitializableHashtable();
		}
		else if (propertyKey == kPROPERTY_TARGET_CLASSNAME) {
			value = getClass().getName();
		}
		else {
			value = super.getPropertyInitialValue (propertyKey);
		}
		return value;
	}
	
	/**
	 * Indicates whether a stop has been requested.
	 * 
	 * @return True if stop requested, false if not.
	 * 
	 * @see #kPROPERTY_STOP_REQUESTED
	 */
	protected boolean getStopRequested() {
		// Any non-null value counts as a stop request, including Boolean.FALSE.
		return getProperty (kPROPERTY_STOP_REQUESTED) != null;
	}
	
	/**
	 * Creates a component instance for the class specified and publishes it using the management service.
	 * This is a convenience method.
	 * 
	 * @param args The first argument specifies the class of the component to create.
	 * If the second argument is 'noJMX' then the JMX agent will NOT be used as the
	 * management service (JMX agent used by default).
	 * 
	 * @see GvISCOOPComponent
	 * @see GvIManagement
	 */
	public static void main (final String[] args) {
		GvLogger.setLoggingEnabled (true);
		
		// set up the default property value
		GvProperties.setProperty (
			GvProperties.kPROPERTY_PERSISTENCE_SERVICE_CLASSNAME,
			"com.evromex.persistence.GvPersistenceManager");
	    // The JMX agent is the management service unless the second argument is exactly "noJMX".
	    if (args.length < 2 || !args[1].equals("noJMX")) {
			GvProperties.setProperty (
				GvProperties.kPROPERTY_MANAGEMENT_SERVICE_CLASSNAME,
				"com.evromex.properties.net.jmx.GvJMXAgent");
			}
	
		if (args.length == 0) {
			GvLogger.logWarning (GvAbstractSCOOPComponent.class, "No component classname specified");
		}
		else {
			String classname = args[0];
			try {
				
				// instantiate and publish the new component
				Object component = Class.forName (classname).newInstance();
				// A Runnable component gets its own thread, started before the component is
				// published.
				if (component instanceof Runnable) {
					// Short class name, e.g. "a.b.Poller" gives "Poller". A name with no dot is
					// used whole, since lastIndexOf gives -1.
					String threadName = classname.substring (classname.lastIndexOf ('.') +1);
					new Thread ((Runnable)component, threadName).start();
				}
				Object result = GvProperties.getManagementService().publish (component);
				// Publish reports failure by returning a Throwable; it is rethrown so that the
				// catch below logs it.
				if (result instanceof Throwable) {
					throw (Throwable) result;
				}
			}
			catch (Throwable t) {
				GvLogger.logError (GvAbstractSCOOPComponent.class, t);
			}
		}
	}

	/**
	 * Publishes this component using the active registry.
	 * The publication name must be non-null at the time this method is called.
	 * 
	 * @throws IllegalStateException if publication name is null
	 * 
	 * @see GvIRegistry#publish(Object)
	 */
	public void publish() {
		// Publishing happens once: a recorded publish time skips the whole step, including the
		// name check.
		if (getProperty (GvIRegistry.kPROPERTY_COMPONENT_PUBLISH_TIME) == null) {
			String publicationName = (String) getProperty (GvProperties.kPROPERTY_NAME);
			if (publicationName == null) {
				throw new IllegalStateException ("Component name unassigned");
			}
			GvLogger.logInfo (this, "GvAbstractSCOOPComponent.publish(): publishing component " + publicationName);
			GvProperties.getRegistry().publish (this);
		}
	}
	
	/**
	 * Runs a polling thread
	 * 
	 * @see GvISCOOPComponent#run()
	 */
	public void run() {
		String name = Thread.currentThread().getName();
		// Only the stop property ends the loop; an interrupt only cuts a sleep short and is
		// logged.
		while (!getStopRequested()) {
			try {
				long nextWorkTime = work();
				// With no polled properties, work returns Long.MAX_VALUE and the thread sleeps
				// until interrupted. A time already passed gives a sleep of 0.
				if (nextWorkTime > 0) {
					Thread.sleep (Math.max (nextWorkTime -System.currentTimeMillis(), 0));
				}
			}
			catch (InterruptedException ie) {
				GvLogger.logInfo (this, name + " interrupted.");
			}
			catch (Throwable t) {
				GvLogger.logError (this, t);
			}
		}
		GvLogger.logInfo (this, name + " stopped, now exiting");
	}
	
	/**
	 * Specifies the request to stop polling.
	 * 
	 * @see GvISCOOPComponentProperties#kPROPERTY_STOP_REQUESTED
	 */
	protected void stopRequest() {
		// The flag is set before the interrupt so the woken thread sees it on its next loop check.
		setProperty (kPROPERTY_STOP_REQUESTED, Boolean.valueOf (true));
		Thread pollingThread = getPollingThread();
		if (pollingThread != null) {
			pollingThread.interrupt();
		}
	}
	
	/**
	 * Stores the new value of a polled property.
	 * 
	 * @param property The property to be updated.
	 */
	protected void updateProperty (final String property) {
	}
	
	/**
	 * Updates polled properties and schedules the next update.
	 * 
	 * @return The time of the next scheduled update.
	 */
	public long work() {
		long current = System.currentTimeMillis();
		long nextWork = Long.MAX_VALUE;
		final Map nextPollTimeByProperty = (Map) getProperty (kPROPERTY_NEXT_POLL_TIME_BY_PROPERTY);
		for (Iterator it = getPolledProperties().keySet().iterator(); it.hasNext();) {
			final String propertyKey = (String) it.next();
			Long nextPollTimeL = (Long) nextPollTimeByProperty.get (propertyKey);
			// A property with no recorded time has never been polled and is updated at once.
			if (nextPollTimeL == null || nextPollTimeL.longValue() <= current) {
				try {
					updateProperty (propertyKey);
				}
				catch (Throwable t) {
					GvLogger.logError (this, t);
				}
				// Reached even when the update failed, so a failing property waits a full interval
				// instead of being retried on every pass.
				long updateInterval = getPollingInterval (propertyKey);
				// Measured from the start of this pass, e.g. current 1000 and interval 5000 give
				// 6000.
				nextPollTimeL = new Long (current +updateInterval);
				nextPollTimeByProperty.put (propertyKey, nextPollTimeL);
			}
			// The earliest next time over all polled properties is returned, so the thread wakes
			// for whichever property is due first.
			long nextPollTime = nextPollTimeL.longValue();
			if (nextPollTime < nextWork) {
				nextWork = nextPollTime;
			}
		}
		return nextWork;
	}
	
	
}
