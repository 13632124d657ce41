package com.evromex.properties.net.jmx;

import com.evromex.properties.GvProperties;
import com.evromex.properties.datastore.GvIPropertiesStore;
import com.evromex.properties.datastore.GvPropertiesTable;
import com.evromex.properties.net.GvPropertiesOwnerProxy;
import com.evromex.properties.scoop.GvISCOOPComponentProperties;
import com.evromex.util.logger.GvLogger;

import java.beans.PropertyChangeListener;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import javax.management.AttributeChangeNotification;
import javax.management.MBeanInfo;
import javax.management.MBeanServerConnection;
import javax.management.Notification;
import javax.management.NotificationListener;
import javax.management.ObjectName;

public class GvJMXPropertiesOwnerProxy extends GvPropertiesOwnerProxy implements GvIJMXProxy, NotificationListener {

    /**
     * Connection used for every remote call and notification subscription.
     */
    protected MBeanServerConnection server;
    protected MBeanInfo mBeanInfo;
    /**
     * Identifies the remote MBean, and is also what a proxied argument is replaced with when it is
     * sent to the server.
     */
    protected ObjectName objectName;
    /** one filter per property, as the server matches a removed subscription by its filter instance */
    protected Map<String, GvJMXNotificationFilter> notificationFilters = new Hashtable<String, GvJMXNotificationFilter>();

    public GvJMXPropertiesOwnerProxy() {
        super();
    }

    public GvJMXPropertiesOwnerProxy(Object target) {
        super(target);
    }

    @Override
    public void addPropertyChangeListener(PropertyChangeListener listener) {

        // Counted before the superclass adds the listener, because afterwards the count would
        // always be at least one and the subscription would never happen.
        boolean bBeanHasListeners = getProperties().getPropertyChangeSupportDelegate().getPropertyChangeListeners().length > 0;
        super.addPropertyChangeListener(listener);
        if (!bBeanHasListeners) { // first listener
            try {
                // A null filter subscribes to every notification the MBean emits.
                getServer().addNotificationListener(getObjectName(), this, null, null);
            } catch (Exception e) {
                GvLogger.logError(this, e);
            }
        }
    }

    @Override
    public void addPropertyChangeListener(String property, PropertyChangeListener listener) {

        boolean bBeanHasListeners = getProperties().getPropertyChangeSupportDelegate().getPropertyChangeListeners(property).length > 0;
        super.addPropertyChangeListener(property, listener);
        if (!bBeanHasListeners) { // first listener
            try {

                // subscribe with a filter for this property only
                getServer().addNotificationListener(getObjectName(), this, notificationFilters.computeIfAbsent(property, GvJMXNotificationFilter::new), null);

            } catch (Exception e) {
                GvLogger.logError(this, e);
            }
        }
    }

    public MBeanInfo getMBeanInfo() {
        return mBeanInfo;
    }

    public ObjectName getObjectName() {
        return objectName;
    }

    @Override
    public GvIPropertiesStore getProperties() {
        // this is reflected to remote object
        GvIPropertiesStore properties = (GvIPropertiesStore) setPropertyExternal(GvProperties.kPROPERTY_META_SERIALIZABLE_PROPERTIES, new String());
        // The store comes back from the remote side through setPropertyExternal with the meta key;
        // a table is cloned and its owner set to this proxy.
        if (properties instanceof GvPropertiesTable) {
            properties = (GvPropertiesTable) properties.clone();
            properties.setOwner(this);
        }
        return properties;
    }


    @Override
    public Object getPropertyExternal(String propertyKey) {
        // The signature must list the remote method's parameter type names exactly, since JMX uses
        // them to pick the operation.
        Object value = invoke("getPropertyExternal", new Object[]{propertyKey}, new String[]{String.class.getName()});
        return value;
    }

    public MBeanServerConnection getServer() {
        return server;
    }

    /**
     * Only AttributeChangeNotification is expected here; any other notification type fails the
     * cast below.
     */
    public void handleNotification(Notification notification, Object handback) {

        // we are currently only listening for attribute change notifications
        AttributeChangeNotification changeNotification = (AttributeChangeNotification) notification;
        String property = changeNotification.getAttributeName();
        Object newValue = changeNotification.getNewValue();
        // The value is applied to the local target owner under the same property name and is not
        // sent back to the server.
        getTargetOwner().setPropertyExternal(property, newValue);
    }

    /** this method supports a dynamic proxy invocation handler.  methods not
        implemented by this class are invoked on the remote MBean.
     */
    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        boolean bInvokeGenericMethod = false;
        Object result = null;

        // call this class's implementation of the method if it has one
        try {
            // getMethod sees only public methods, inherited ones included; a call to
            // getObjectName() runs here, while a method only the MBean has throws
            // NoSuchMethodException and goes remote.
            Method thisMethod = this.getClass().getMethod(method.getName(), method.getParameterTypes());
            result = thisMethod.invoke(this, args);

        } catch (NoSuchMethodException nsme) {
            bInvokeGenericMethod = true;
        } catch (IllegalArgumentException e) {
            // Arguments that do not fit this class's method also fall through to the remote call.
            bInvokeGenericMethod = true;
        } catch (InvocationTargetException e) {
            // Unwraps the reflection wrapper so the caller sees the exception the method itself
            // threw.
            throw e.getTargetException();
        } catch (Exception e) {
            throw new RuntimeException("unexpected invocation exception: " + e.getMessage());
        }

        if (bInvokeGenericMethod) {

            // the method called is not implemented here, invoke on server
            String methodName = method.getName();
            Class[] paramTypes = method.getParameterTypes();
            // Class.getName yields the names JMX expects, such as "int" for a primitive or
            // "[Ljava.lang.String;" for a String array.
            String[] paramTypeNames = new String[paramTypes.length];
            for (int i = 0; i < paramTypes.length; i++) {
                paramTypeNames[i] = paramTypes[i].getName();
            }

            // make sure args are not proxied
            for (int i = 0; args != null && i < args.length; i++) {
                // A proxy argument is replaced in the args array by its ObjectName, so the server
                // receives a name rather than a local proxy object.
                if (args[i] != null && Proxy.isProxyClass(args[i].getClass())) {
                    InvocationHandler handler = Proxy.getInvocationHandler((Proxy) args[i]);
                    if (handler instanceof GvIJMXProxy) {
                        args[i] = ((GvIJMXProxy) handler).getObjectName(); // replace proxy with the name of it
                    } else {
                        // invocation handler is not a GvIJMXProxy -- log warning
                        GvLogger.logWarning(this, "GvJMXPropertiesOwnerProxy.invoke(): arg references proxy whose handler is not GvIJMXProxy");
                    }
                } // else not a proxy, leave as is
            }

            // The call travels as [name, type names, args] under the invoke key, and the remote
            // setPropertyExternal's return value becomes the result.
            result = setPropertyExternal(GvISCOOPComponentProperties.kPROPERTY_INVOKE, new Object[]{methodName, paramTypeNames, args});
        }
        return result;
    }

    /** invoke a method remotely on the MBean
        @param methodName       method to be executed
        @param arguments        any arguments to pass to the method
        @param signature        arguments signature, passed to JMX MBeanServerConnection to find end point
     */
    public Object invoke(String methodName, Object[] arguments, String[] signature) {

        Object value = null;

        // supporting polled only for now
        if (getConfiguration() != 0) {
            throw new UnsupportedOperationException("Only polled configuration currently supported");
        }
        try {
            // Any failure, including an unset server, is logged and null is returned, so callers
            // cannot tell a failure from a null result.
            value = getServer().invoke(getObjectName(), methodName, arguments, signature);
        } catch (Exception e) {
            GvLogger.logError(this, "GvJMXPropertiesOwnerProxy.invoke(): " + e.getMessage());
        }
        return value;
    }

    @Override
    public List<GvIPropertiesStore> query(String[] filterPropertyKeys, String orderByPropertyKey, boolean bAscending, int limit) throws Exception {

        // The values are boxed, but the signature names the primitive types so that a remote
        // method with boolean and int parameters matches.
        Object value = invoke("query",
                new Object[]{filterPropertyKeys, orderByPropertyKey, Boolean.valueOf(bAscending), Integer.valueOf(limit)}, new String[]{String[].class.getName(), String.class.getName(), boolean.class.getName(), int.class.getName()});
        // Unchecked cast; null comes back when the remote call failed.
        return (List<GvIPropertiesStore>) value;
    }

    @Override
    public void removePropertyChangeListener(PropertyChangeListener listener) {
        try {
            getServer().removeNotificationListener(getObjectName(), this, null, null);
        } catch (Exception e) {
            GvLogger.logError(this, e);
        }
        super.removePropertyChangeListener(listener);
    }

    @Override
    public void removePropertyChangeListener(String property, PropertyChangeListener listener) {
        try {
            // Reuses or creates the filter for this property; the server removes a registration
            // only when the filter instance is the same one used to subscribe.
            getServer().removeNotificationListener(getObjectName(), this, notificationFilters.computeIfAbsent(property, GvJMXNotificationFilter::new), null);
        } catch (Exception e) {
            GvLogger.logError(this, e);
        }
        super.removePropertyChangeListener(property, listener);
    }

    @Override
    public void setConfiguration(int configuration) {

        // only polled supported now
        if (configuration != 0) {
            throw new UnsupportedOperationException("Only polled configuration currently supported");
        }

        // call parent with supported configuration
        super.setConfiguration(configuration);
    }

    public void setMBeanInfo(MBeanInfo mBeanInfo) {
        this.mBeanInfo = mBeanInfo;
    }

    public void setObjectName(ObjectName objectName) {
        this.objectName = objectName;
    }

    /**
     * Nothing is kept locally; the store is passed whole to the remote MBean, and failures are
     * only logged.
     */
    @Override
    public void setProperties(GvIPropertiesStore properties) {

        // this all has to happen remotely
        invoke("setProperties",
                new Object[]{properties}, new String[]{GvIPropertiesStore.class.getName()});
    }

    public void setServer(MBeanServerConnection server) {
        this.server = server;
    }

    @Override
    public Object setPropertyExternal(String propertyKey, Object value) {
        // Returns the remote side's result, which getProperties and generic proxy calls rely on as
        // their return value.
        Object oldValue = invoke("setPropertyExternal",
                new Object[]{propertyKey, value}, new String[]{String.class.getName(), Object.class.getName()});
        return oldValue;
    }
}
