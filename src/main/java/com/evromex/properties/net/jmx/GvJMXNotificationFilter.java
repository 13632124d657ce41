/*
 * Notification filter that passes only AttributeChangeNotification events whose attribute name
 * equals the property given at construction, such as those GvDynamicMBean.propertyChange sends.
 */
package com.evromex.properties.net.jmx;

import javax.management.AttributeChangeNotification;
import javax.management.Notification;
import javax.management.NotificationFilter;

public class GvJMXNotificationFilter implements NotificationFilter
{
	protected String property;
	
	public GvJMXNotificationFilter(String property)
	{
		this.property = property;
	}
 /** Enables only attribute change notifications for the filtered property.
 */
    public boolean isNotificationEnabled(Notification notification)
    {
        // Other notification types are rejected before the cast. A null filter property matches
        // nothing, since String.equals(null) is false.
        boolean bNotificationEnabled = 
        	  (notification instanceof AttributeChangeNotification) &&
        	  (((AttributeChangeNotification) notification).getAttributeName().equals(this.property));
    	
    	return bNotificationEnabled;
    }
}
