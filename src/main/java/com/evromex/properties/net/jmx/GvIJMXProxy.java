/*
 * Contract for a client-side JMX proxy: it holds the MBeanServerConnection, the ObjectName of the
 * remote bean and that bean's MBeanInfo, each with a getter and a setter.
 */
package com.evromex.properties.net.jmx;

import javax.management.MBeanInfo;
import javax.management.MBeanServerConnection;
import javax.management.ObjectName;

/**
 * Defines an interface that all JMX proxies must support
  */
public interface GvIJMXProxy
{
	public abstract MBeanInfo getMBeanInfo();
	public abstract ObjectName getObjectName();
	public abstract MBeanServerConnection getServer();
	public abstract void setMBeanInfo(MBeanInfo info);
	public abstract void setObjectName(ObjectName objectName);
	public abstract void setServer(MBeanServerConnection server);
}
