package com.evromex.properties.scoop;

import com.evromex.properties.GvIManagement;
import com.evromex.properties.GvIRegistry;
import com.evromex.properties.GvProperties;
import com.evromex.properties.datastore.GvIPropertiesOwner;
import com.evromex.properties.datastore.GvIPropertiesStore;
import com.evromex.properties.datastore.GvObjectInfo;
import com.evromex.properties.datastore.GvPropertiesTable;
import com.evromex.util.InitializableHashtable;
import com.evromex.util.logger.GvLogger;

import java.net.InetAddress;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * The Registry maintains the list of components published under management, and constructs and parses
 * component <em>canonical names</em>.
 * <p>
 * The canonical name of a component takes the form:
 * 		file://component_host:component_port/component_classname/component_alias?query_arg_name=query_arg_value
 * <p>
 * <em>component_host</em> is the host of the publishing VM, or "thisVM" for a name that is not used for
 * publication.
 * <p>
 * <em>component_port</em> is the port given in the specification, or "-1" if none is given.
 * <p>
 * <em>component_classname</em> is the fully-qualified classname implementing the identified component.
 * <p>
 * <em>component_alias</em> is a name assigned to the component. If an alias is not assigned, a default
 * is derived from the classname.
 * <p>
 * Recognized query arguments are:
 * <ul>
 * 	<li>"processId": Value = &lt;process id of VM publishing the component>
 *  <li>"processName": Value = &lt;process name of VM publishing the component>
 *  <li>"force": Value = "true" if the component must be a distinct instance
 * </ul>
 */
public class GvRegistry 
extends GvObjectInfo
implements GvIRegistry
{
	protected static GvRegistry
		sharedInstance = null;

	/**
	 * Root names recognized as the first element of a classname.
	 */
	public static final InitializableHashtable
		kSTD_DOMAINS = new InitializableHashtable(new Object[] 
				{"com", "org", "gov", "tv", "java", "javax"});
	
	/**
	 * Utility method for constructing a <em>canonical name</em> of a target component.
	 * @param target component for which a canonical name is to be generated.
	 * @param bForPublication true if publication, false for a message target name, which can be
	 * one of many aliases.
	 * @return canonical name of the target component.
	 * @throws Exception if the local host address cannot be determined.
	 */
	protected static String getCanonicalName(GvIPropertiesOwner target, boolean bForPublication)
	throws Exception
	{
		String
			name 		= (String)target.getProperty(GvProperties.kPROPERTY_NAME),
			host 		= null,
			port		= "-1",
			processId	= null,
			classname	= (String)target.getProperty(GvISCOOPComponentProperties.kPROPERTY_TARGET_CLASSNAME);
		
		if (classname == null)
		{	// really shouldn't happen but don't blow up if it does
			classname = target.getClass().getName();
		}
		// if for publication, include the host address and process ID, else assume we're in that process
		if (bForPublication)
		{
			// set host value
			host = InetAddress.getLocalHost().getHostAddress();
			
			// set process ID value
			processId = (String)GvProperties.getProperty(GvProperties.kPROPERTY_PROCESS_ID);
			if (name == null)
			{	// default name is the classname without its package prefix
				name = classname.substring(classname.lastIndexOf('.') + 1);
			}												// +1 for trailing '.'
		} else
		{
			host = "thisVM";

			if (name == null)
			{
				name = "dummyComponentName";
			}
		}
		String canonicalName = ("file://" + host + ":" + port + "/" + classname + "/" + name);
		
		if (processId != null)
		{
			canonicalName += "?processId=" + processId;
		}
		return canonicalName;
	}
	
	/**
	 * Utility method for constructing a <em>canonical name</em> of a target component.
	 * @param specification a partial name specification.
	 * @param bForPublication true if publication, false for a message target name, which can be
	 * one of many aliases.
	 * @return canonical name of the target component.
	 * @throws Exception if the specification has an unsupported number of elements.
	 * <p>
	 * The supported combinations of elements are:
	 * <ul>
	 * 	<li>hostname+classname+component-name
	 * 	<li>hostname+classname
	 * 	<li>hostname+component-name
	 * 	<li>classname+component-name
	 * 	<li>classname
	 * 	<li>component-name
	 * </ul>
	 */
	protected static String getCanonicalName(String specification, boolean bForPublication)
	throws Exception
	{
		String 	protocol		= null,
				hostCandidate 	= null,
				classCandidate 	= null,
				nameCandidate 	= null;
		// first separate the query part of the spec (if any)
		String[] queryParts 	= null;	
		String[] specParts = specification.split("/");
		
		int queryidx = specParts[specParts.length - 1].indexOf('?');

		if (queryidx >= 0)
		{	// query string included
			queryParts = specParts[specParts.length - 1].substring(queryidx + 1).split("=", 2);
			specParts[specParts.length - 1] = specParts[specParts.length - 1].substring(0, queryidx);
		}
		
		switch (specParts.length)
		{
		case 1:
		{
			String test = specParts[0];
			
			if (isPossibleClassnameToken(test))
			{
				classCandidate = test;
			} else if (isPossibleComponentNameToken(test))
			{
				nameCandidate = test;
			} else if (isPositivelyHostnameToken(test))
			{
				// fall thru: would be hostname in a URI
			} else
			{	// can't interpret name: allow if non-compliant w/naming rules
				classCandidate = test;
			}
			break;
		}
		case 2:
		{	// hostname/classname, hostname/component-name, classname/component-name can be distinguished
			String test = specParts[1];

			if (isPossibleClassnameToken(test))
			{
				classCandidate = test;
			} else if (isPossibleComponentNameToken(test))
			{
				nameCandidate = test;
			} else if (!isPositivelyHostnameToken(test))
			{	// not a classname, an alias, nor a hostname: treat as classname
				classCandidate = test;
			}

			if (classCandidate != null)
			{
				hostCandidate = specParts[0];
			} else
			{	// no classname: either first token is a hostname or it is a classname
				test = specParts[0];
				
				if (isPossibleClassnameToken(test) && !isPositivelyHostnameToken(test))
				{
					classCandidate = test;
				} else
				{
					hostCandidate = test;
				}
			}
			break;
		}
		case 3:
		{	// hostname/classname/alias or protocol://token
			if (specParts[1].equals(""))
			{	// protocol://token
				protocol = specParts[0];
				
				String test = specParts[2];
				
				if (isPossibleClassnameToken(test))
				{
					classCandidate = test;
				} else if (isPossibleComponentNameToken(test))
				{
					nameCandidate = test;
				} else if (isPositivelyHostnameToken(test))
				{
					// fall thru: hostname only, nothing is set
				} else
				{	// can't interpret name: allow if non-compliant w/naming rules
					classCandidate = test;
				}
				
			} else
			{	// hostname/classname/alias
				hostCandidate 	= specParts[0];
				classCandidate 	= specParts[1];
				nameCandidate 	= specParts[2];
			}
			break;
		}
		case 4:
		{	// protocol://token/token: last token is a classname or alias, the preceding one a hostname
			// or a classname
			protocol = specParts[0];
			
			String test = specParts[3];

			if (isPossibleClassnameToken(test))
			{
				classCandidate = test;
			} else if (isPossibleComponentNameToken(test))
			{
				nameCandidate = test;
			} else if (!isPositivelyHostnameToken(test))
			{	// not a classname, an alias, nor a hostname: treat as classname
				classCandidate = test;
			}

			if (classCandidate != null)
			{
				hostCandidate = specParts[2];
			} else
			{	// no classname: either the preceding token is a hostname or it is a classname
				test = specParts[2];
				
				if (isPossibleClassnameToken(test) && !isPositivelyHostnameToken(test))
				{
					classCandidate = test;
				} else
				{
					hostCandidate = test;
				}
			}
			break;
		}
		case 5:
		{	// protocol://hostname/classname/alias
			protocol 		= specParts[0];
			hostCandidate 	= specParts[2];
			classCandidate 	= specParts[3];
			nameCandidate 	= specParts[4];
			break;
		}
		default:
			throw new Exception("Specification syntax unknown: " + specification);
		}
		
		String[] hostParts = hostCandidate != null ? hostCandidate.split(":") : null;

		String 
			port 		= (hostParts != null && hostParts.length > 1 ? hostParts[1] : "-1"),
			host 		= (hostCandidate != null ? 
							(port == "-1" ? hostCandidate : hostCandidate.substring(0, hostCandidate.indexOf(':'))) :
							(bForPublication ? (String)GvProperties.getProperty(GvProperties.kPROPERTY_HOSTNAME) : "thisVM")),
			classname 	= (classCandidate != null ? classCandidate : "dummyClassname"),
			name 		= (nameCandidate != null ? nameCandidate : 
							(bForPublication && classname != "dummyClassname" ? 
									classname.substring(classname.lastIndexOf('.') + 1) : "dummyComponentName"));
				
		String canonicalName = ("file://" + host + ":" + port + "/" + classname + "/" + name);		

		if (queryParts != null)
		{	// format is ".../component[?queryParts[0]=queryParts[1]]", queryParts[1] keeping any "&key=value" after it
			//
			if (queryParts[0].equals("processId"))
			{
				canonicalName += "?processId=" + queryParts[1];
			} else if (queryParts[0].equals("processName"))
			{
				canonicalName += "?processName=" + queryParts[1];
			}
		}
		
		return canonicalName;
	}

	/**
	 * Returns the alias of a component.
	 * @param componentCanonicalName canonical name of the component.
	 * @return alias of the component, or null if none can be found.
	 */
	public String getComponentAlias(String componentCanonicalName) 
	throws Exception
	{
		String alias = null;
		
		try
		{
			URI uri = URI.create(componentCanonicalName);
			
			String path = uri.getPath();
			
			if (path != null && path.length() > 0)
			{
				int idx = path.lastIndexOf('/');
				if (idx > 0)
				{
					alias = path.substring(idx + 1);
				}
			}
		} catch (Exception e)
		{
			
		}

		return alias;
	}
	
	/**
	 * Constructs and returns the canonical name of a component.
	 * @param target component to be named, or a String name specification.
	 * @param bForPublication indicates whether the name is for publication or for sending a message.
	 * @return canonical name of the component.
	 * @throws Exception if the name cannot be constructed.
	 */
	public String getComponentCanonicalName(Object target, boolean bForPublication) 
	throws Exception
	{
		String canonicalName = null;
		
		if (target instanceof String)
		{
			canonicalName = getCanonicalName((String)target, bForPublication);
		} else if (target instanceof GvIPropertiesOwner)
		{
			canonicalName = getCanonicalName((GvIPropertiesOwner)target, bForPublication);
		} else
		{
			throw new IllegalArgumentException("Target must either be a String or a GvIPropertiesOwner");
		}
		return canonicalName;
	}

	/**
	 * Returns the classname of the component with the given canonical name.
	 */
	public String getComponentClassnameFromCanonicalName(String componentCanonicalName)
	throws Exception
	{
		String componentClassname = null;

		try
		{
			URI
				uri = URI.create(componentCanonicalName);
			
			if (uri.getScheme() == null)
			{
				uri = URI.create("file://" + componentCanonicalName);
			}
			
			String
				path = uri.getPath();
			
			if (path.startsWith("/"))
			{
				path = path.substring(1);
			}
			
			int idx = path.indexOf('/');
		
			if (idx > 0)
			{
				path = path.substring(0, idx);
			}
			
			componentClassname = path;
			
		} catch (Exception e)
		{
			
		}
		
		return componentClassname;
	}

	/**
	 * Returns the hostname of the component with the given canonical name.
	 */
	public String getComponentHost(String componentCanonicalName)
	throws Exception
	{
		String hostname = null;

		try
		{
			URI
				uri = URI.create(componentCanonicalName);
			
			if (uri.getScheme() == null)
			{
				uri = URI.create("file://" + componentCanonicalName);
			}

			hostname = uri.getHost();

			if (hostname == null)
			{	// e.g., file://thisVM:-1/<classname>/<alias>, which contains a ':' in auth
				hostname = uri.getAuthority();

				int idx = hostname.indexOf(':');

				if (idx > 0)
				{
					hostname = hostname.substring(0, idx);
				}
			}
						
		} catch (Exception e)
		{
			
		}
		
		return hostname;
	}

	/**
	 * Returns the process id in the query part of the given canonical name.
	 * @param componentCanonicalName canonical name of the component.
	 * @return process id of the component.
	 * @throws Exception if the canonical name is invalid.
	 */
	public String getComponentProcessId(String componentCanonicalName)
	throws Exception
	{
		return new URL(componentCanonicalName).getQuery().split("[=&]")[1];
	}

	/**
	 * Returns the list of components published in the registry.
	 * <p>
	 * @return collection of registry entries. 
	 */
	public List<String> getComponentsPublished() 
	throws Exception
	{
		Object result = getProperty(kPROPERTY_COMPONENTS_PUBLISHED);

		if (result instanceof Exception)
		{
			throw (Exception)result;
		}
		return (List<String>)result;
	}
	
	/**
	 * Returns whether the query part of the canonical name includes "force=true".
	 * @param componentCanonicalName name of a component.
	 * @return true if the component is to be forced.
	 * @throws Exception if the canonical name is invalid.
	 */
	public boolean getForceComponent(String componentCanonicalName) 
	throws Exception
	{
		boolean bForce = false;
		
		int queryIdx = componentCanonicalName.indexOf('?');
		
		if (queryIdx >= 0)
		{
			String[] query = componentCanonicalName.substring(queryIdx + 1).split("&");
			
			String keyValue[];
			
			for (int i = 0, iMax = query.length; i < iMax; i++)
			{
				keyValue = query[i].split("=");
				if (keyValue[0].trim().toLowerCase().equals("force"))
				{
					bForce = keyValue[1].trim().toLowerCase().equals("true");
					break;
				}
			}
		}
		
		return bForce;
	}

	/* overridden to intercept requests for components published to this VM */
	public Object getPropertyInitialValue(String propertyKey)
	{
		Object result = null;
		
		if (propertyKey == kPROPERTY_COMPONENTS_PUBLISHED)
		{	// delegate to management service
			result = GvProperties.getManagementService().getProperty(GvIManagement.kPROPERTY_COMPONENTS_PUBLISHED);
		} else if (propertyKey == kPROPERTY_NAME)
		{
			result = "Component Registry";
		} else
		{	// default processing for other properties
			result = super.getPropertyInitialValue(propertyKey);
		}
		return result;
	}
	
	public GvIRegistry getRegistry(String hostAddress) 
	throws Exception
	{
		GvIRegistry
			registry = null;
		
		if (hostAddress == null || hostAddress.equals("localhost"))
		{	// return local registry 
			registry = sharedInstance; 	
		} else 
		{
			GvLogger.logWarning(this, 
					"GvRegistry.getRegistry(): Many are called but few are coded");
			
			registry = new GvRegistry();
			registry.setProperty(GvIRegistry.kPROPERTY_COMPONENTS_PUBLISHED, 
					new Vector<Map[]>());
		}
		return registry;
	}

	public GvIRegistry getSharedInstance()
	{
		if (sharedInstance == null)
		{
			sharedInstance = new GvRegistry();
		}
		return sharedInstance;
	}

	//initialize the property store, enabling configuration first
	protected void initialize()
	{ 
		super.initialize();
		
		// assume this property set is intended for configuration
		GvLogger.logInfo(this, "GvRegistry.initialize(): ensuring configuration is enabled.");

		GvPropertiesTable.setConfigurationEnabled(true);
		
		// update all properties from configuration
		Object configuration = getConfiguration(this);
		
		if (configuration != null && configuration instanceof GvIPropertiesStore)
		{ 
			// apply properties saved in the configuration data. the properties are saved in
			// the configuration as a Map and are set as the entire set of initial properties
			setProperties(((GvIPropertiesStore)configuration).getPropertiesMap()); 
		}
		try
		{
			getComponentsPublished();
		} catch (Exception e)
		{
			GvLogger.logError(this, e);
		}
	}

	/**
	 * Returns true if the suppled token could be a FQDN or an IP address,
	 * i.e., the token contains a port section or was stipulated as "localhost", 
	 * or is 4 numeric fields separated by '.'.
	 */
	protected static boolean isPositivelyHostnameToken(String token)
	{
		boolean bRetVal = false;
		
		if (token.indexOf(':') > 0 || "localhost".equals(token))
		{	// if token contains a port section, then it is a network address
			bRetVal = true;
		} else
		{
			String[] tokenParts = token.split("\\.");

			if (tokenParts.length == 4)
			{
				try
				{
					for (String tokenPart:tokenParts)
					{
						Integer.parseInt(tokenPart);
					}
					bRetVal = true;
				} catch (Exception e)
				{
					
				}
			}
		}
		return bRetVal;
	}

	/**
	 * Returns true if the suppled token could be a classname, i.e., will load 
	 * or starts with a standard root domain, e.g., com, org, ...
	 */
	protected static boolean isPossibleClassnameToken(String token)
	{
		boolean bRetVal = false;
		
		try
		{
			Class.forName(token);
			bRetVal = true;
		} catch (Exception e)
		{
		
		}
		
		if (!bRetVal)
		{
			String[] tokenParts = token.split("\\.");
			
			if (tokenParts.length > 1 && kSTD_DOMAINS.get(tokenParts[0]) != null)
			{
				bRetVal = true;
			} 
		}
		
		return bRetVal;
	}
	
	/**
	 * Returns true if the suppled token could be an alias
	 */
	protected static boolean isPossibleComponentNameToken(String token)
	{
		boolean bRetVal = token.indexOf('.') < 0 && token.indexOf(':') < 0;

		return bRetVal;
	}
	
	public static void main(String[] argv)
	{
		// test name rules
		GvLogger.setLoggerAgent("com.evromex.util.logger.GvLog4JLoggerAgent");
		GvLogger.setLoggingEnabled(true);	
		
		GvIRegistry
			registry = new GvRegistry().getSharedInstance();
		
		Object
			component = new GvPropertiesTable();
		
		try
		{	// test naming
			String
				canonicalName = registry.getComponentCanonicalName(component, true);
			
			canonicalName = registry.getComponentCanonicalName(component, false);
			
			((GvIPropertiesOwner)component).setProperty(GvProperties.kPROPERTY_NAME, "MyComponent");
			
			canonicalName = registry.getComponentCanonicalName(component, true);
			
			canonicalName = registry.getComponentCanonicalName(component, false);
			
			// ONE ELEMENT SPEC TESTS
			String specification = "MyComponent";	// name only
			
			canonicalName = registry.getComponentCanonicalName(specification, true);
			
			canonicalName = registry.getComponentCanonicalName(specification, false);
			
			specification = component.getClass().getName();
			
			canonicalName = registry.getComponentCanonicalName(specification, true);
			
			canonicalName = registry.getComponentCanonicalName(specification, false);
			
			// TWO ELEMENT SPEC TESTS
			specification = component.getClass().getName() + "/" + "MyComponent";	// class/name
			
			canonicalName = registry.getComponentCanonicalName(specification, true);
			
			canonicalName = registry.getComponentCanonicalName(specification, false);
			
			specification = "host.example" + "/" + "MyComponent";	// host/name
			
			canonicalName = registry.getComponentCanonicalName(specification, true);
			
			canonicalName = registry.getComponentCanonicalName(specification, false);
				
			specification = "host.example" + "/" + component.getClass().getName();	// host/class
			
			canonicalName = registry.getComponentCanonicalName(specification, true);
			
			canonicalName = registry.getComponentCanonicalName(specification, false);
			
			// THREE ELEMENT SPEC TESTS
			specification = "host.example" + "/" + component.getClass().getName() + "/" + "MyComponent";
			
			canonicalName = registry.getComponentCanonicalName(specification, true);
			
			canonicalName = registry.getComponentCanonicalName(specification, false);
			
			// MANAGEMENT TEST SPEC TESTS
			Object
				result = registry.unpublish(component);
			
			result = registry.publish(component);
			
			List
				components = (List)registry.getProperty(kPROPERTY_COMPONENTS_PUBLISHED);
			GvLogger.logInfo(registry, "GvRegistry.main(): published " + components);
			
			result = registry.publish(component);
			
			result = registry.unpublish(component);
			
			components = (List)registry.getProperty(kPROPERTY_COMPONENTS_PUBLISHED);
			GvLogger.logInfo(registry, "GvRegistry.main(): published after unpublish " + components);

		} catch (Exception e)
		{
		
		}

	}
	
	public Object publish(Object target)
	{
		return setProperty(kPROPERTY_COMPONENT_PUBLISH, target);
	}
	
	/**
	 * Sends a request to the management service to publish the given component.
	 * @param target component whose properties are to be published.
	 * @return result of the management service publication, or a Throwable on failure.
	 */
	protected Object publishInternal(Object target)
	{
		Object result = null;
		
		if (!(target instanceof GvIPropertiesOwner))
		{
			result = new IllegalArgumentException("target must implement GvIPropertiesOwner");
		} else
		{
			GvIPropertiesOwner
				component = (GvIPropertiesOwner)target;
			try
			{
				result = GvProperties.getManagementService().publish(component);
			
				if (!(result instanceof Throwable))
				{
					component.setProperty(kPROPERTY_COMPONENT_PUBLISH_TIME, System.currentTimeMillis());
				}
			} catch (Throwable t)
			{
				result = t;
			}
		}
		return result;
	}
	
	/**
	 * Queries the management service for the address of a component.
	 * @param target component, or name specification of the component, to be looked-up.
	 * @return address of the component.
	 * @throws Exception if the query fails.
	 */
	public String queryComponentAddress(Object target)
	throws Exception
	{
		Object result = setProperty(kPROPERTY_QUERY_COMPONENT_ADDRESS, target);
		
		if (result instanceof Exception)
		{
			throw (Exception)result;
		} else
		{	// result is a String
			return (String)result;
		}
	}
	
	protected Object queryComponentAddressInternal(Object target)
	{
		Object result = null;
		
		try
		{
			String
				canonicalName = getComponentCanonicalName(target, false);
		
			result = GvProperties.getManagementService().queryComponentAddress(canonicalName);
			
		} catch (Exception e)
		{
			result = e;
		}

		return result;
	}

	/**
	 * Returns an updated canonical name with the supplied alias. If the alias arg is null
	 * or 0-length, the result has no alias element.
	 * @param componentCanonicalName FQN of component.
	 * @param alias alias of the component.
	 * @return canonical name with updated alias.
	 * @throws Exception if the canonical name is invalid.
	 */
	public String setComponentAlias(String componentCanonicalName, String alias)
	throws Exception
	{
		String 
			header = componentCanonicalName;
		
		int idx = header.indexOf('?');
		
		String query = (idx >= 0 ? header.substring(idx) : "");
		
		if (idx >= 0)
		{
			header = header.substring(0, idx);
		}
		
		String 
			existingAlias = getComponentAlias(header);

		if (existingAlias != null && existingAlias.length() > 0)
		{	// note: strip off "/" delimiter in addition to existing alias
			header = header.substring(0, header.length() - existingAlias.length() - 1);
		}
		
		if (alias != null && alias.length() > 0)
		{
			header += "/" + alias;
		}
		
		header += query;
		
		return header;
	}
	
	/**
	 * Returns an updated canonical name with any existing "force" argument removed from the URL query part,
	 * and "force=true" appended if bForce is true.
	 * @param componentCanonicalName FQN of component.
	 * @param bForce indicates whether the component must be a distinct instance.
	 * @return canonical name with updated force argument.
	 * @throws Exception if the canonical name is invalid.
	 */
	public String setForceComponent(String componentCanonicalName, boolean bForce) 
	throws Exception
	{
		String keyValue[];
		
		List<String>
			queryElements = new ArrayList<String>();

		int queryIdx = componentCanonicalName.indexOf('?');
		
		if (queryIdx >= 0)
		{
			String[] query = componentCanonicalName.substring(queryIdx + 1).split("&");
			
			for (String element:query)
			{
				keyValue = element.split("=");
				if (!keyValue[0].trim().toLowerCase().equals("force"))
				{	// add argument if not indicating to-be-forced property
					queryElements.add(element);
				}
			}
			componentCanonicalName = componentCanonicalName.substring(0, queryIdx);
		}
		
		if (bForce)
		{	// add query element if component is to be forced unique
			queryElements.add("force=true");
		}
		
		for (String element:queryElements)
		{	// the first element opens the query part, '&' joins the others
			componentCanonicalName += (componentCanonicalName.indexOf('?') < 0 ? "?" : "&") + element;
		}
		
		return componentCanonicalName;
	}
	
	/**
	 * Intercepts publish, unpublish and component address query requests; other properties are set normally.
	 * @param propertyKey identifier of the property whose value is to be set.
	 * @return result of the request.
	 */
	public Object setProperty(String propertyKey, Object value)
	{
		Object result = value;
		
		if (propertyKey == kPROPERTY_COMPONENT_PUBLISH)
		{	// perform publication
			result = publishInternal(value);
			
			if (result != null && !(result instanceof Throwable))
			{	// successful publish. invoker expects instance being published.
				// otherwise, if non-null, must be a Throwable
				result = value;
			}
			
		} else if (propertyKey == GvRegistry.kPROPERTY_COMPONENT_UNPUBLISH)
		{	// perform unpublication
			result = unpublishInternal(value);

			if (result != null && !(result instanceof Throwable))
			{	// successful unpublish. invoker expects instance being unpublished.
				// otherwise, if non-null, must be a Throwable
				result = value;
			}

		} else if (propertyKey == kPROPERTY_QUERY_COMPONENT_ADDRESS)
		{	// query for a management service managing the intended component
			result = queryComponentAddressInternal(value);
		} else
		{	// default processing for other properties
			result = super.setProperty(propertyKey, result);
		}
		return result;
	}

	public Object unpublish(Object target)
	{
		return setProperty(kPROPERTY_COMPONENT_UNPUBLISH, target);
	}

	/**
	 * Sends a request to the management service to unpublish the given component.
	 * @param target component to be unpublished.
	 * @return null on success, else a Throwable on failure.
	 */
	protected Object unpublishInternal(Object target)
	{
		Object result = null;
		
		if (!(target instanceof GvIPropertiesOwner))
		{
			result = new IllegalArgumentException("target must implement GvIPropertiesOwner");
		} else
		{
			GvIPropertiesOwner
				component = (GvIPropertiesOwner)target;
			try
			{
				GvProperties.getManagementService().unpublish(component);
			
				component.setProperty(kPROPERTY_COMPONENT_PUBLISH_TIME, null);
			} catch (Throwable t)
			{
				result = t;
			}
		}
		return result;
	}
}
