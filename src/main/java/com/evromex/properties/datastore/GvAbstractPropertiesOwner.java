package com.evromex.properties.datastore;

import com.evromex.properties.GvProperties;
import com.evromex.util.logger.GvLogger;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.net.MalformedURLException;
import java.util.List;
import java.util.Map;

/**
 * This class is a convenience starting point for implementors of {@linkplain GvIAbstractPropertiesOwner}.
 */
public abstract class GvAbstractPropertiesOwner
implements GvIAbstractPropertiesOwner
{
	// Class static data members:
	public static final String kNAMESPACE = GvAbstractPropertiesOwner.class.getName();
	/** The time when the last <code>State</code> change occurred */
	public static final String kPROPERTY_STATE_CHANGE_TIME = GvProperties.makePropertyKey(GvProperties.makePropertyAttributes(
			GvProperties.kATTRIB_NAMESPACE		, kNAMESPACE
		,	GvProperties.kATTRIB_PROPERTY_NAME	, "stateChangeTime"
		,	GvProperties.kATTRIB_DISPLAY_NAME	, "Time of Last State Change"
		));
	/** The {@linkplain #getThread} running this properties store (if any) */
	public static final String kPROPERTY_THREAD = GvProperties.makePropertyKey(GvProperties.makePropertyAttributes(
			GvProperties.kATTRIB_NAMESPACE		, kNAMESPACE
		,	GvProperties.kATTRIB_PROPERTY_NAME	, "thread"
		,	GvProperties.kATTRIB_DISPLAY_NAME	, "Operating thread"
		));

	// Data members
	/** This owner's properties store. */
	protected GvIPropertiesStore properties;

	// Constructors
	/**
	 * Default Constructor.
	 * @see #GvAbstractPropertiesOwner(Object[][])
	 */
	public GvAbstractPropertiesOwner()
	{
		// The cast picks the Object[][] constructor over the Map[] one, which a bare null would
		// make ambiguous.
		this((Object[][])null);
	}

	/**
	 * Constructor for &lt;String, Object&gt; properties.
	 * @param initialProperties A table of property &lt;key, value&gt; pairs.
	 * @see #createProperties(Object[][]) createProperties(Object[][])
	 */
	public GvAbstractPropertiesOwner(Object[][] initialProperties)
	{
		super();
		// Order matters: the store must exist and know its owner before initialize() reads and
		// replaces it.
		setProperties(createProperties(initialProperties));
		initialize();
	}

	/**
	 * Constructor for multiple &lt;String, Object&gt; properties stores.
	 * @param initialProperties A Map[] of property &lt;key, value&gt; pairs.
	 * @see #createProperties(Map[]) createProperties(Map[])
	 */
	public GvAbstractPropertiesOwner(Map[] initialProperties)
	{
		super();
		setProperties(createProperties(initialProperties));
		initialize();
	}



	/**
	 * @see GvIPropertiesStore#addPropertyChangeListener( PropertyChangeListener)
	 */
	public void addPropertyChangeListener(PropertyChangeListener listener)
	{
		getProperties().addPropertyChangeListener(listener);
	}

	/**
	 * @see GvIPropertiesStore#addPropertyChangeListener(String, PropertyChangeListener)
	 */
	public void addPropertyChangeListener(String property, PropertyChangeListener listener)
	{
		getProperties().addPropertyChangeListener(property, listener);
	}

	/**
	 * A factory method for the internal {@linkplain GvIPropertiesStore}.  
	 * Instantiation of the store is delegated to {@linkplain #getPropertiesClass()}.
	 * <p>
	 * This implementation will attempt to instantiate the store, using its 
	 * {@linkplain Class#forName(String)}.{@linkplain Class#newInstance()} method.
	 * Override this method if the store requires configuration parameters on its constructor.
	 * </p>
	 * @param initialProperties A table of property &lt;key, value&gt; pairs.
	 * @return The newly created {@linkplain GvIPropertiesStore}.
	 */
	public GvIPropertiesStore createProperties(Object[][] initialProperties)
	{
		// A subclass override of getPropertiesClass() runs here, during the superclass
		// constructor, so it must not rely on subclass fields that are not yet assigned.
		String	propertiesClassname = getPropertiesClass();
		
		try 
		{
			Class propertiesClass = Class.forName(propertiesClassname);
			GvIPropertiesStore properties;
			
			// A null table uses the no-argument constructor; otherwise the store class must
			// declare a public constructor taking Object[][], or creation fails.
			if ( initialProperties == null )
				properties = (GvIPropertiesStore)propertiesClass.newInstance();
			else
			{
				// The table is wrapped in an Object[] so reflection passes it as the single
				// argument instead of spreading its rows as separate arguments.
				properties = (GvIPropertiesStore)propertiesClass.getConstructor(Object[][].class).newInstance(
					new Object[] { initialProperties }
					);
			}
			// The owner is set here and again in setProperties, so a store returned by this
			// factory is usable even before it is installed.
			properties.setOwner(this); // required
			return properties;
		} 
		catch (Exception e) 
		{
			// Every reflective failure, including a missing class, constructor or a failing cast,
			// is reported as IllegalArgumentException with the cause attached.
			throw new IllegalArgumentException("Cannot create " + propertiesClassname, e);
		}
	}

	/**
	 * A factory method for the internal {@linkplain GvIPropertiesStore}.  
	 * Instantiation of the store is delegated to {@linkplain #getPropertiesClass()}.
	 * <p>
	 * This implementation will attempt to instantiate the store, using its 
	 * {@linkplain Class#forName(String)}.{@linkplain Class#newInstance()} method.
	 * Override this method if the store requires configuration parameters on its constructor.
	 * </p>
	 * @param initialProperties An array of Maps of property &lt;key, value&gt; pairs.
	 * @return The newly created {@linkplain GvIPropertiesStore}.
	 */
	public GvIPropertiesStore createProperties(Map[] initialProperties)
	{
		String	propertiesClassname = getPropertiesClass();
		
		try 
		{
			Class propertiesClass = Class.forName(propertiesClassname);
			GvIPropertiesStore properties;
			
			if ( initialProperties == null )
				properties = (GvIPropertiesStore)propertiesClass.newInstance();
			else
			{
				// The Map[] form needs a public constructor taking Map[]; initialize() relies on
				// it to merge the in-memory and archived maps.
				properties = (GvIPropertiesStore)propertiesClass.getConstructor(Map[].class).newInstance(
					new Object[] { initialProperties }
					);
			}
			properties.setOwner(this); // required
			return properties;
		} 
		catch (Exception e) 
		{
			throw new IllegalArgumentException("Cannot create " + propertiesClassname, e);
		}
	}

	/** @see Object#finalize */
	@Override
	protected void finalize() throws Throwable
	{
		GvLogger.logDebug(this, "GvAbstractPropertiesOwner.finalize(): " + getClass().getName() + " with name " + getName());
		super.finalize();
	}



	/**
	 * @return this instance's {@linkplain GvProperties#kPROPERTY_DESCRIPTION description}.
	 */
	public String getDescription()
	{
		return (String)getProperty(GvProperties.kPROPERTY_DESCRIPTION);
	}



	/**
	 * Get the {@linkplain GvIPropertiesOwner} for a {@linkplain PropertyChangeEvent}'s {@linkplain PropertyChangeEvent#getSource() source}.
	 * @return The owner.
	 */
	public static GvIPropertiesOwner getEventSourceOwner(PropertyChangeEvent evt)
	{
		// Assumes the event source is a GvIPropertiesStore whose owner is a GvIPropertiesOwner;
		// any other source throws ClassCastException.
		return (GvIPropertiesOwner)((GvIPropertiesStore)evt.getSource()).getOwner();
	}



	/**
	 * @see GvIPropertiesOwner#getName().
	 */
	public String getName()
	{
		return (String)getProperty(GvProperties.kPROPERTY_NAME);
	}



	/**
	 * @see GvIPropertiesOwner#getProperties()
	 */
	public GvIPropertiesStore getProperties()
	{
		// Creates a default store lazily, so every accessor works even if the field was never
		// assigned or was cleared.
		if ( (properties == null) )
			setProperties(createProperties((Object[][])null));
		return properties;
	}



	/**
	 * Get the class for the internal {@linkplain GvIPropertiesStore} that this implementation should use.
	 * Default implementation returns 'com.evromex.properties.datastore.GvPropertiesTable.class'.
	 * @return A {@linkplain GvIPropertiesStore} class.
	 * @see #createProperties.
	 */
	protected String getPropertiesClass()
	{
		return GvPropertiesTable.class.getName();
	}

	/**
	 * @see GvIPropertiesStore#getProperty(String)
	 */
	public Object getProperty(String propertyKey)
	{
		return getProperties().getProperty(propertyKey);
	}


	
	/**
	 * @see GvIPropertiesStore#getPropertyExternal(String)
	 */
	public Object getPropertyExternal(String propertyKey)
	{
		return getProperties().getPropertyExternal(propertyKey);
	}


	
	/**
	 * See {@linkplain GvPropertiesTable#getPropertyForPathExternal(String)}.
	 * @param propertyKeyPath The property key path naming the property.
	 * @return The property's value.  Returns null if the properties store is not a {@linkplain GvPropertiesTable}.
	 * @see GvIPropertiesStore#getProperty(String)
	 */
	public Object getPropertyForPathExternal(String propertyKeyPath)
	{
		GvIPropertiesStore	properties = getProperties();

		// Path access exists only on GvPropertiesTable; other store types yield null rather than
		// failing.
		return (properties instanceof GvPropertiesTable) ? ((GvPropertiesTable)properties).getPropertyForPathExternal(propertyKeyPath)
							: null;	
	}



	/**
	 * @see GvIPropertiesStore#getPropertyInitialValue(String)
	 */
	public Object getPropertyInitialValue(String propertyKey)
	{
		return getProperties().getPropertyInitialValue(propertyKey);
	}



	/**
	 * This default implementation returns null.
	 */
	public static Object getPropertyDefaultValue(String propertyKey)
	{
		return null;
	}



	/**
	 * @see GvIPropertiesStore#getPropertyStandardValue(String)
	 */
	public Object getPropertyStandardValue(String propertyKey)
	{
		return getProperties().getPropertyStandardValue(propertyKey);
	}



	/**
	 * @return The current state; 0 if no state is set.
	 * @see GvIAbstractPropertiesOwner#getState().
	 */
	public int getState()
	{
		Integer  state = (Integer)getProperty(GvProperties.kPROPERTY_STATE);
		
		// An unset state reads as 0, the value before initialize() sets 1.
		return (state != null) ? state.intValue() : GvProperties.kPROPERTY_STATE_INITIAL;
	}



	/**
	 * @return The time when the last change in state occurred ({@linkplain #kPROPERTY_STATE_CHANGE_TIME}).
	 */
	public Long getStateChangeTime()
	{
		return (Long)getProperty(kPROPERTY_STATE_CHANGE_TIME);
	}



	/** 
	 * @return The thread running this instance, if any ({@linkplain #kPROPERTY_THREAD}).
	 */
	public Thread getThread()
	{
		return (Thread)getProperty(kPROPERTY_THREAD);
	}



	/** 
	 * Initialize the state of this instance.
	 * Attempts to restore its {@linkplain #getProperties properties} from an archived resource (in
	 * {@linkplain GvProperties#getConfigurationDirectory()}), named after the simple name of
	 * this instance's class or, if none is found, of its nearest superclass that has one.
	 * The archived representation must be a {@linkplain GvIPropertiesStore} instance.
	 * Finally sets the {@linkplain #getState State} to 1.
	 * <p>
	 * Values from the archived properties are added to this instance's in-memory properties.
	 * </p>
	 */
	protected void initialize()
	{
		// Walks from the concrete class up through its superclasses and stops at the first archive
		// found; for class a.b.Pump the file looked for is named "Pump" in the configuration
		// directory.
		Object	configuration = null;
		Class	currentClass = getClass();        

		while ( configuration == null )
		{
			if ( currentClass == null )
			{
				GvLogger.logDebug(this, 
					"No configuration archive found for " + getClass().getName()
					);
				break;
			}
			else
			{
				String classname = currentClass.getName();
				// Only the simple class name is used, so classes in different packages with the
				// same simple name share one archive.
				String	archive = classname.substring(classname.lastIndexOf('.') + 1);
				// Look for archive in the configuration directory:
				File	file = new File(GvProperties.getConfigurationDirectory(), archive);

				try
				{						
					// A null result means no archive for this class, and the loop moves on to the
					// superclass.
					configuration = GvProperties.getPersistenceService().restore(file.toURL());
					if ( configuration != null )
					{
						// An archive of the wrong type is logged, but configuration is then
						// non-null, so the search ends without restoring anything.
						if  ( !(configuration instanceof GvIPropertiesStore) )
							GvLogger.logError(this, "Configuration archive doesn't represent GvIPropertiesStore: " + archive);
						else
							setProperties(createProperties(new Map[] { getProperties().getPropertiesMap(), ((GvIPropertiesStore)configuration).getPropertiesMap() }));
					}
				}
				catch ( MalformedURLException exception )
				{
					// Swallow expected exception
				}
				currentClass = currentClass.getSuperclass();
			}
		}
		// State 1 is set whether or not an archive was found.
		setState(GvProperties.kPROPERTY_STATE_BOOTED);
	}



	/**
	 * This default implementation does nothing.
	 * @see PropertyChangeListener#propertyChange(PropertyChangeEvent)
	 */
	public void propertyChange(PropertyChangeEvent evt)
	{
	}



	/**
	 * Performs a query against this instance's {@linkplain #getProperties properties store}.
	 * @param filterPropertyKeys The filter conditions.
	 * @param orderByPropertyKey A property key path, specifying the property for orderby.
	 * @param bAscending True if order is ascending; False for descending.
	 * @param limit The max number of properties to return.
	 * @return A list of {@linkplain GvIPropertiesStore} properties.
	 * @throws Exception if an error occurs.
	 */
	public List<GvIPropertiesStore> query(String filterPropertyKeys[], String orderByPropertyKey, boolean bAscending, int limit)
	throws Exception
	{
		List<GvIPropertiesStore>	results =
				getProperties()
			.	query(filterPropertyKeys, orderByPropertyKey, bAscending, limit);

		return results;
	}

	/**
	 * @see GvIPropertiesStore#removeProperty(String)
	 */
	public Object removeProperty(String propertyKey)
	{
		return getProperties().removeProperty(propertyKey);
	}
	
	
	
	/**
	 * @see GvIPropertiesStore#removePropertyChangeListener(java.beans.PropertyChangeListener)
	 */
	public void removePropertyChangeListener(PropertyChangeListener listener)
	{
		getProperties().removePropertyChangeListener(listener);
	}



	/**
	 * @see GvIPropertiesStore#removePropertyChangeListener(String, PropertyChangeListener)
	 */
	public void removePropertyChangeListener(String property,  PropertyChangeListener listener)
	{
		getProperties().removePropertyChangeListener(property, listener);
	}



	/** @see Runnable#run(). */
	public void run()
	{
		String classname = getClass().getName();
		String name = classname.substring(classname.lastIndexOf('.') + 1);
		// The name ends with the running thread's hash code, so it becomes both the property name
		// and the thread name.
		name += "." + Thread.currentThread().hashCode();
        setProperty(GvProperties.kPROPERTY_NAME, name);
        setThread(Thread.currentThread());
        getThread().setName(name);
    	// State 2 marks the instance as running; subclasses that loop are expected to call this
    	// first.
    	setState(GvProperties.kPROPERTY_STATE_RUN);
	}



	/**
	 * Convenience method called by {@linkplain #stop()} to exit {@linkplain #run()}.  
	 * Removes {@linkplain #kPROPERTY_THREAD} and sets the {@linkplain #getState State} to 4.
	 */
	protected void runExit()
	{
		// Clearing the thread first means a later setState(3) no longer routes through stop().
		removeProperty(kPROPERTY_THREAD);
		setState(GvProperties.kPROPERTY_STATE_STOPPED);
	}



	/**
	 * Provide a pre-configured properties store.
	 * Sets the store's owner to this instance.  
	 * @param properties A properties store.
	 */
	public void setProperties(GvIPropertiesStore properties)
	{
		this.properties = properties; // required
		// The store is told its owner on every install, including stores created outside
		// createProperties.
		this.properties.setOwner(this); // required
	}
	/**
	 * @see GvIPropertiesStore#setProperty(String, String)
	 */
	public String setProperty(String propertyKey, String value)
	{
		return getProperties().setProperty(propertyKey, value);
	}
	/**
	 * Also updates {@linkplain #kPROPERTY_STATE_CHANGE_TIME} when the state is set.
	 * @see GvIPropertiesStore#setProperty(String, Object)
	 */
	public Object setProperty(String propertyKey, Object value)
	{
		Object oldValue = getProperties().setProperty(propertyKey, value);
        // Reference comparison: only the exact kPROPERTY_STATE constant updates the change time,
        // not an equal string built elsewhere.
        if ( propertyKey == GvProperties.kPROPERTY_STATE )
        	setProperty(kPROPERTY_STATE_CHANGE_TIME, System.currentTimeMillis());

		return oldValue;
	}



	/**
	 * @see GvIPropertiesStore#setPropertyExternal(String, Object)
	 */
	public Object setPropertyExternal(String propertyKey, Object value)
	{
		return getProperties().setPropertyExternal(propertyKey, value);
	}



	/**
	 * See {@linkplain GvPropertiesTable#setPropertyForPathExternal(String, Object)}.
	 * @param propertyKeyPath The property key path naming the property.
	 * @param value The new value.
	 * @return The old value.  Returns null if the properties store is not a {@linkplain GvPropertiesTable}.
	 */
	public Object setPropertyForPathExternal(String propertyKeyPath, Object value)
	{
		GvIPropertiesStore	properties = getProperties();

		return (properties instanceof GvPropertiesTable) ? ((GvPropertiesTable)properties).setPropertyForPathExternal(propertyKeyPath, value)
							: null;	
	}



	/**
	 * Sets {@linkplain GvProperties#kPROPERTY_STATE} to <i>value</i>, which also updates
	 * the {@linkplain #getStateChangeTime time} of the last state change.
	 * Equivalent to <code>setState(value, true)</code>.
	 * @param value The new state.
	 * @see GvAbstractPropertiesOwner#setState(int, boolean)
	 */
	public void setState(int value)
	{
		setState(value, true); 
	}



	/**
	 * Extended method allows member to control the {@linkplain #stop() termination}
	 * of the {@linkplain #run()} thread.
	 * @param bStop If true, a {@linkplain #getThread thread} is associated, <i>value</i> is 3
	 * and the current state is not 3, then {@linkplain #stop()} is called instead of setting the state.
	 * @see #setState(int)
	 */
	protected void setState(int value, boolean bStop)
	{
		Thread	thread = getThread();
		
		// If threaded and changing to state 3, then stop():
		if ( (bStop) && (thread != null) && (value == GvProperties.kPROPERTY_STATE_SHUTDOWN) &&
			 (GvProperties.kPROPERTY_STATE_SHUTDOWN != ((Integer)getProperty(GvProperties.kPROPERTY_STATE)).intValue()) )
			stop();
		else
			setProperty(GvProperties.kPROPERTY_STATE, value);
	}



	/**
	 * Set the {@linkplain #kPROPERTY_THREAD}.
	 */
	protected void setThread(Thread thread)
	{
		setProperty(kPROPERTY_THREAD, thread);
	}



	/**
	 * @see GvIAbstractPropertiesOwner#start() 
	 */
	public synchronized void start()
	{
	    Thread thread = new Thread(this);
		String classname = getClass().getName();
		// The same "SimpleName.hashCode" form run() later applies, so the name stays stable when
		// the thread starts.
		String threadName = classname.substring(classname.lastIndexOf('.') + 1) + "." + thread.hashCode();

	    thread.setName(threadName);
	    setThread(thread);
	    thread.start();
    }



	/**
	 * Sets the {@linkplain #getState State} to 3.
	 * Interrupts the {@linkplain #getThread thread}.  If no thread, then calls
	 * {@linkplain #runExit()}.
	 */
	public void stop()
	{
		// Passing false lets state 3 be stored directly instead of calling stop() again and
		// recursing.
		setState(GvProperties.kPROPERTY_STATE_SHUTDOWN, false); // Note the false to avoid recursive stop().
		Thread thread = getThread();
		// A running thread is only interrupted; the thread is expected to call runExit() itself,
		// while an unthreaded instance exits at once.
		if ( thread != null )
			thread.interrupt();
		else
			runExit();
	}
}
