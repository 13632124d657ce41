/*
 * Exposes a component that owns properties as a JMX MBean whose attributes are its property keys
 * and whose operations are the methods of its interfaces, and turns property changes into JMX
 * attribute change notifications. Almost every GvIPropertiesOwner method forwards to the store
 * returned by the wrapped component's getProperties. The first addNotificationListener call hooks
 * this bean into the store's PropertyChangeSupport. After that, each property change reaches
 * propertyChange and goes out to JMX listeners through one lazily created
 * NotificationBroadcasterSupport. MBean metadata is built by reflection on the first request and
 * then cached.
 */
package com.evromex.properties.net.jmx;

import com.evromex.properties.GvProperties;
import com.evromex.properties.datastore.GvIPropertiesOwner;
import com.evromex.properties.datastore.GvIPropertiesStore;
import com.evromex.properties.scoop.GvAbstractSCOOPComponent;
import com.evromex.util.GvClassUtil;
import com.evromex.util.logger.GvLogger;
import com.evromex.util.sort.QuickSort;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicLong;

import javax.management.AttributeChangeNotification;
import javax.management.ListenerNotFoundException;
import javax.management.MBeanAttributeInfo;
import javax.management.MBeanException;
import javax.management.MBeanInfo;
import javax.management.MBeanNotificationInfo;
import javax.management.MBeanOperationInfo;
import javax.management.MBeanParameterInfo;
import javax.management.NotCompliantMBeanException;
import javax.management.Notification;
import javax.management.NotificationBroadcasterSupport;
import javax.management.NotificationEmitter;
import javax.management.NotificationFilter;
import javax.management.NotificationListener;
import javax.management.ReflectionException;
import javax.management.StandardMBean;

/**
 *  Server side of generic JMX inteface proxy used by SCOOP Agents it should provide default
 *  implementations for all JMX access methods by doing the equivilent of MBeanServer.invoke()
 *  This implementation provides general GvIProperties implementation with property_change_notification
 *
 */

public class GvDynamicMBean extends StandardMBean implements GvIPropertiesOwner, NotificationEmitter, PropertyChangeListener
{
	// JMX support	
	protected NotificationBroadcasterSupport	notificationBroadcasterSupportDelegate;
	/**
	 * Sequence counter for outgoing notifications. incrementAndGet makes the first notification
	 * number 1 and keeps the numbers unique across threads.
	 */
	protected final AtomicLong					notifications = new AtomicLong();


	/**
	 * StandardMBean checks that the component implements GvIPropertiesOwner and throws
	 * NotCompliantMBeanException otherwise. The component becomes the implementation object that
	 * every forwarding method below reads through getImplementation.
	 */
	public GvDynamicMBean(GvIPropertiesOwner component) throws NotCompliantMBeanException
	{
		super(component, GvIPropertiesOwner.class);
	}

	
    //
    // JMX/MX4J NotificationBroadcaster interface
    //
    
    /** @inheritDoc */
    public void addNotificationListener(NotificationListener listener, NotificationFilter filter, Object handback) throws IllegalArgumentException
    {
        // pass request to delegate object
        this.getNotificationBroadcasterSupportDelegate().addNotificationListener(listener, filter, handback);

        // The JMX listener is registered first. This bean then adds itself to the store's
        // PropertyChangeSupport only if it is absent, because a second registration would send
        // each property change twice.
        PropertyChangeSupport pcs = this.getProperties().getPropertyChangeSupportDelegate();
        
        // dynamically register self for property change notification
        if (!Arrays.asList(pcs.getPropertyChangeListeners()).contains(this))
        	pcs.addPropertyChangeListener(this);

        // if a SCOOP component is still only booted, make sure it is started
        Object component = this.getImplementation();
        // A component still in the booted state is started once a client subscribes. Components
        // that are not GvAbstractSCOOPComponent, or are in any other state, are left as they are.
        if (component instanceof GvAbstractSCOOPComponent)
        	if (GvProperties.kPROPERTY_STATE_BOOTED == ((GvAbstractSCOOPComponent) component).getState())
        		((GvAbstractSCOOPComponent) component).start();

        return;
    }

    
    //
    // IProperties interface
    //
    /**
	 * @see com.evromex.properties.datastore.GvIPropertiesOwner#addPropertyChangeListener(java.beans.PropertyChangeListener)
	 */
	public void addPropertyChangeListener(PropertyChangeListener listener)
	{
		this.getProperties().addPropertyChangeListener(listener);
	}   

	/**
	 * @see com.evromex.properties.datastore.GvIPropertiesOwner#addPropertyChangeListener(java.lang.String, java.beans.PropertyChangeListener)
	 */
	public void addPropertyChangeListener(String propertyKey, PropertyChangeListener listener)
	{
		this.getProperties().addPropertyChangeListener(propertyKey, listener);
	}

	/**
	 * JMX attribute reads return the store's external form of the value, the same as getProperty
	 * and getPropertyExternal.
	 */
	public Object getAttribute(String propertyKey)
	{
		return this.getProperty(propertyKey);
	}


	
    /**
     * Builds the attribute info from the component's registered constant property keys
     * and its currently held property keys
     */
    protected MBeanAttributeInfo[] getAttributes()
    {
    	// A Hashtable keyed and valued by the key itself acts as a set, so a key found both as a
    	// constant and in the store yields one attribute.
    	Hashtable<String, String> keysMap = new Hashtable<String, String>();
    	
    	// get constant property keys	
        for (Field field : this.getImplementation().getClass().getFields())
        {
            int modifiers = field.getModifiers();
            // Only public static final String constants whose value is a registered property key
            // count. Class.getFields also returns such constants inherited from superclasses and
            // implemented interfaces.
            if (Modifier.isPublic(modifiers) && Modifier.isStatic(modifiers) && Modifier.isFinal(modifiers) && (field.getType() == String.class))
            {
            	try
				{
					// Static fields are read with a null receiver. An IllegalAccessException drops
					// that field and scanning continues.
					Object propertyKeyObject = field.get(null);
					if (propertyKeyObject instanceof String)
					{
						String propertyKey = (String) propertyKeyObject;
						if (GvProperties.getPropertyIsRegistered(propertyKey))
			            	keysMap.put(propertyKey, propertyKey);    		
					}
				} catch (IllegalAccessException e)
				{
				}
            }
        }
        
		// get currently held property keys
        for (String propertyKey : this.getProperties().getPropertiesMap().keySet())
        	keysMap.put(propertyKey, propertyKey);    		

        // define JMX attributes for the properties
        Vector<MBeanAttributeInfo>	attributesList = new Vector<MBeanAttributeInfo>();
        // Attribute order follows Hashtable iteration, so it has no defined order.
        for (String propertyKey : keysMap.keySet()) 
        {
        	String name = propertyKey;
        	// The description is the text after the last dot, so key a.b.port gives port. A key
        	// without a dot gives lastIndexOf -1, so substring(0) keeps the whole key.
        	String description = name.substring(name.lastIndexOf('.')+1);
        	Object propertyValue = null;
        	try
			{
				// Any failure while reading the value is ignored and leaves the value null, so an
				// unreadable property still yields an attribute.
				propertyValue = this.getProperty(propertyKey);
	    	} catch (Throwable e)
	    	{
			}

        	// The declared type is the current value's runtime class, or java.lang.Object when the
        	// value is null or unreadable. Each attribute is readable and writable and is not an
        	// is-getter.
        	String type = (propertyValue != null) ? propertyValue.getClass().getName() : Object.class.getName();
            attributesList.add(new MBeanAttributeInfo(name, type, description, true, true, false));
        }
        
        // convert list to array
        MBeanAttributeInfo[] attributes = attributesList.toArray(new MBeanAttributeInfo[attributesList.size()]);
        return attributes;
    }


	/**
	 * @see javax.management.DynamicMBean#getMBeanInfo()
	 */
	public MBeanInfo getMBeanInfo()
	{		
		MBeanInfo retVal = null;
		try {
			// Metadata is built only when StandardMBean has nothing cached, so the attribute list
			// reflects the keys present at the first call for as long as that cached info is kept.
			retVal = this.getCachedMBeanInfo();

			if (retVal == null) {
				// Get from template object
				MBeanInfo template = super.getMBeanInfo();
				// Class name, description, constructors and notifications come from the template
				// StandardMBean builds for GvIPropertiesOwner, while attributes and operations are
				// replaced by the reflective lists.
				MBeanInfo info = new MBeanInfo(
						template.getClassName(),
						template.getDescription(),
						this.getAttributes(),
						template.getConstructors(),
						this.getOperations(),
						template.getNotifications());
				this.cacheMBeanInfo(info);
				retVal = info;
			}
		} catch (Exception e)
		{
			// Any exception while building, including one from getOperations, is logged, and the
			// method returns null instead of throwing.
			GvLogger.logError(this, e);
		}
		return retVal;
	}


    public NotificationBroadcasterSupport getNotificationBroadcasterSupportDelegate()
    {
    	// Created on first use so that listeners added in addNotificationListener and
    	// notifications sent from propertyChange share one broadcaster.
    	if (this.notificationBroadcasterSupportDelegate == null)
        	this.notificationBroadcasterSupportDelegate = new NotificationBroadcasterSupport();   	

    	return this.notificationBroadcasterSupportDelegate;
    }

    public MBeanNotificationInfo[] getNotificationInfo()
    {
        // Advertises a single notification type, ATTRIBUTE_CHANGE, which is the type
        // propertyChange sends.
        String[] types = new String[] {AttributeChangeNotification.ATTRIBUTE_CHANGE};
        String name = AttributeChangeNotification.class.getName();
        String description = "A property has changed";
        MBeanNotificationInfo info = new MBeanNotificationInfo(types, name, description);
        MBeanNotificationInfo[] notifications = new MBeanNotificationInfo[] {info};
        return notifications;
    }

    
    /**
     * Builds the operation info from the methods of all of the component's interfaces
     */
    protected MBeanOperationInfo[] getOperations() throws Exception
    {
    	// build list of methods defined for all of the component's interfaces
        Class[] interfaces = GvClassUtil.getInterfaces(this.getImplementation().getClass().getName());
        // Keying by Method removes repeats, such as a superinterface's methods that getMethods
        // also returns for each interface extending it.
        Hashtable<Method, Method> methodsMap = new Hashtable<Method, Method>();
        for (Class componentInterface : interfaces)
        {
        	Method[] methods = componentInterface.getMethods();
            for (Method m : methods)
            	methodsMap.put(m, m);
        }
        
        // define JMX operations for edits from command line
        Vector<Method>	methodsList = new Vector<Method>(methodsMap.keySet());
        // QuickSort.sort gets null for both extra arguments, and the resulting order is the
        // operation order clients see.
        QuickSort.sort(methodsList, null, null);
        Vector<MBeanOperationInfo>	operationsList = new Vector<MBeanOperationInfo>(methodsList.size());
        
        for (Method method : methodsList)
        {
        	String methodName = method.getName();

            Class[] argsClasses = method.getParameterTypes();
            MBeanParameterInfo[] params = new MBeanParameterInfo[argsClasses.length];
            for (int i=0; i<argsClasses.length; i++)
            {
            	// Parameter types carry no names, so the parameters are numbered: a method taking
            	// a String and an Object gets param0 and param1.
            	String name = "param" + i;
            	params[i] = new MBeanParameterInfo(name, argsClasses[i].getName(), name);
            }
            
            // Impact is chosen from the name prefix: getProperty becomes INFO, setProperty becomes
            // ACTION, and query or addPropertyChangeListener becomes UNKNOWN.
            operationsList.add(new MBeanOperationInfo(
            		methodName, 
            		methodName, 
            		params, 
            		method.getReturnType().getName(), 
            		(methodName.startsWith("get") ? MBeanOperationInfo.INFO : (methodName.startsWith("set") ? MBeanOperationInfo.ACTION : MBeanOperationInfo.UNKNOWN)))
            );
        }

        MBeanOperationInfo[] operations = operationsList.toArray(new MBeanOperationInfo[operationsList.size()]);
        return operations;
    }

    
	/**
	 * @see com.evromex.properties.datastore.GvIPropertiesOwner#getProperties()
	 */
	public GvIPropertiesStore getProperties()
	{
		// The constructor guarantees the implementation is a GvIPropertiesOwner, so this cast
		// holds. Every property method resolves the store anew on each call through here.
		return ((GvIPropertiesOwner) this.getImplementation()).getProperties();
	}
	
	/**
	 * Returns the external value, exactly as getPropertyExternal does.
	 */
	public Object getProperty(String propertyKey)
	{
		return this.getProperties().getPropertyExternal(propertyKey);
	}

	/**
	 * @see com.evromex.properties.datastore.GvIPropertiesOwner#getPropertyExternal(java.lang.String)
	 */
	public Object getPropertyExternal(String propertyKey)
	{
		return this.getProperties().getPropertyExternal(propertyKey);
	}

	/**
	 * @see com.evromex.properties.datastore.GvIPropertiesOwner#getPropertyInitialValue(java.lang.String)
	 */
	public Object getPropertyInitialValue(String propertyKey)
	{
		return this.getProperties().getPropertyInitialValue(propertyKey);
	}

	/**
	 * @see com.evromex.properties.datastore.GvIPropertiesOwner#getPropertyStandardValue(java.lang.String)
	 */
	public Object getPropertyStandardValue(String propertyKey)
	{
		return this.getProperties().getPropertyStandardValue(propertyKey);
	}



	public Object invoke(String actionName, Object[] args, String[] sig) throws MBeanException, ReflectionException
	{
		Object component = this.getImplementation();
        // sig holds class names that must line up one to one with args, and its length fixes the
        // parameter count used for the method lookup.
        Class[] parameters = new Class[sig.length];

        try
	    {
			// primitive types, such as boolean and int, are not found by Class.forName
			for (int i=0; i<sig.length; i++)
				parameters[i] = GvAbstractSCOOPComponent.kPRIMITIVE_TYPES_BY_CLASSNAME.containsKey(sig[i]) ?
						GvAbstractSCOOPComponent.kPRIMITIVE_TYPES_BY_CLASSNAME.get(sig[i]) : Class.forName(sig[i]);
			
		    // getMethod finds only public methods, including inherited ones, on the component's
		    // runtime class, so an operation listed from an interface resolves to its
		    // implementation.
		    Method method = component.getClass().getMethod(actionName, parameters);
			Object returnVal = method.invoke(component, args);
			
			return returnVal;

	    } catch (Exception e)
	    {
	    	// Every failure reaches the client as ReflectionException. This covers a class name
	    	// that will not load, a missing method, wrong arguments, and an exception thrown by
	    	// the method itself (wrapped in InvocationTargetException).
	    	throw new ReflectionException(e);
	    }
	}

    
	/**
	 * Server-side callback for attribute change notification
	 * @param event
	 */
	public void propertyChange(PropertyChangeEvent event)
	{
		// translate and deliver event to client side via JMX connector
		String property = event.getPropertyName();
		// The attribute type is taken from the new value's class, or java.lang.Object when the new
		// value is null. The old value is passed through as received.
		Object newValue = event.getNewValue();
		Notification notification = new AttributeChangeNotification(
				this,
				this.notifications.incrementAndGet(), 
				System.currentTimeMillis(),
				property + " changed", 
				property, 
				(newValue != null) ? newValue.getClass().getName() : Object.class.getName(), 
				event.getOldValue(), 
				newValue);

		GvLogger.logInfo(this, "GvDynamicMBean.propertyChange(): scoop component server-side property change notification, " + property + " newValue=" + newValue);
		// Sent only to JMX listeners registered on this bean's broadcaster, and each listener's
		// filter, such as GvJMXNotificationFilter, decides whether it receives it.
		this.getNotificationBroadcasterSupportDelegate().sendNotification(notification);
	}


	/**
	 * @see com.evromex.properties.datastore.GvIPropertiesOwner#query(java.lang.String[], java.lang.String, boolean, int)
	 */
	public List<GvIPropertiesStore> query(String[] propertyKeys, String sortPropertyKey, boolean bAscending, int limit) throws Exception
	{
	    // The query is answered entirely by the component's store, and the list is returned
	    // unchanged.
	    List<GvIPropertiesStore> results = this.getProperties().query(propertyKeys, sortPropertyKey, bAscending, limit);
		return results;
	}
	
	

	public void removeNotificationListener(NotificationListener listener) throws ListenerNotFoundException
	{
		// Removal only touches the JMX broadcaster. This bean stays registered with the store's
		// PropertyChangeSupport even after the last JMX listener is gone.
		this.getNotificationBroadcasterSupportDelegate().removeNotificationListener(listener);
	}

	public void removeNotificationListener(NotificationListener listener, NotificationFilter filter, Object handback) throws ListenerNotFoundException
	{
		this.getNotificationBroadcasterSupportDelegate().removeNotificationListener(listener, filter, handback);
	}
	

	/**
	 * @see com.evromex.properties.datastore.GvIPropertiesOwner#removePropertyChangeListener(java.beans.PropertyChangeListener)
	 */
	public void removePropertyChangeListener(PropertyChangeListener listener)
	{
		this.getProperties().removePropertyChangeListener(listener);
	}

	/**
	 * @see com.evromex.properties.datastore.GvIPropertiesOwner#removePropertyChangeListener(java.lang.String, java.beans.PropertyChangeListener)
	 */
	public void removePropertyChangeListener(String propertyKey, PropertyChangeListener listener)
	{
		this.getProperties().removePropertyChangeListener(propertyKey, listener);
	}


	public void setProperties(GvIPropertiesStore propertiesStore)
	{
		((GvIPropertiesOwner) this.getImplementation()).setProperties(propertiesStore);
	}

	/**
	 * @see com.evromex.properties.datastore.GvIPropertiesOwner#setProperty(java.lang.String, java.lang.String)
	 */
	public String setProperty(String propertyKey, String value)
	{
		// The String and Object overloads go to the matching store overload. Which one runs
		// depends on the static type of the value at the call site.
		return this.getProperties().setProperty(propertyKey, value);
	}

	/**
	 * @see com.evromex.properties.datastore.GvIPropertiesOwner#setProperty(java.lang.String, java.lang.Object)
	 */
	public Object setProperty(String propertyKey, Object value)
	{
		return this.getProperties().setProperty(propertyKey, value);
	}

	public Object setPropertyExternal(String propertyKey, Object propertyValue)
	{
		return this.getProperties().setPropertyExternal(propertyKey, propertyValue);
	}
}
