package com.evromex.properties.scoop;

import com.evromex.properties.GvIManagement;
import com.evromex.properties.GvIRegistry;
import com.evromex.properties.GvProperties;
import com.evromex.properties.datastore.GvIPropertiesOwner;
import com.evromex.properties.datastore.GvIPropertiesStore;
import com.evromex.properties.datastore.GvPropertiesTable;
import com.evromex.util.GvClassUtil;
import com.evromex.util.logger.GvLogger;

import java.io.File;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class GvNullManagementService 
extends GvPropertiesTable
implements GvIManagement
{
	protected static GvIManagement sharedInstance = null;

	/**
	 * Template platform-compliant SCOOP component.
	 */
	static public class TemplateSCOOPComponent
	extends GvAbstractSCOOPComponent
	{
	}

	/**
	 * Shutdown handler automatically invoked when the JVM terminates.
	 */
	protected class ShutdownHandler
	extends Thread
	{
		public void run()
		{
			GvLogger.logInfo( this, "GvNullManagementService.ShutdownHandler.run(): entered" );
			// TO DO: invoke unpublish for each published object
		}
	}

	/**
	 * Component address (canonical name) to locally-hosted component instance.
	 */
	protected Map<String,Object> localComponentByAddress;

	/**
	 * Map of lists of component addresses indexed by alias for optimized lookup.
	 */
	protected Map<String,List<String>> addressByAlias;

	/**
	 * Map of lists of component addresses indexed by classname for optimized lookup.
	 */
	protected Map<String,List<String>> addressByClassname;

	/**
	 * Map of invocation handlers for locally published component proxies
	 */
	protected Map<Object,GvIInvocationHandler> localProxyByComponent;

	/**
	 * Acquire an instance of a published component, using default target settings.
	 * @param componentURL address of component to be acquired.
	 * @return a proxy to the requested component
	 */
	public Object acquire( String componentURL )
	{
		return acquire( componentURL, null );
	}

	/**
	 * Acquire a proxy to a component.
	 * A new instance of the component to be acquired is instantiated if one isn't already published locally;
	 * if the component class can't be loaded, a template component is used instead.
	 * On failure the exception is returned.
	 * @param proxyComponentURL address of component to be acquired.
	 * @param targetURL URL of target component on whose behalf the proxy is being acquired; its interfaces are added to the proxy.
	 * @return a proxy to the requested component
	 */
	public Object acquire( String proxyComponentURL, String targetURL )
	{
		Object proxy = null;

		try
		{
			String targetClassname  = null, targetCanonicalName = null;

			// get proxy component class
			Class proxyComponentClass = null;
			String proxyComponentClassname = null;
			GvIRegistry registry = GvProperties.getRegistry();
			String proxyComponentCanonicalName = registry.getComponentCanonicalName( proxyComponentURL, false );

			// Only when the installed management service is exactly this class, and not a
			// subclass, is the canonical name resolved through the local lookup maps. A non-String
			// result, either null or an exception, leaves the registry's canonical name unchanged.
			if( GvProperties.getManagementService().getClass().getName().equals( GvNullManagementService.class.getName() ) )
			{
				// use component lookup to find instance address with specified classname
				Object address = queryComponentAddress( proxyComponentCanonicalName );
				if( address instanceof String )
				{
					proxyComponentCanonicalName = (String)address;
				}
			}

			// A component already published on this VM is reused as it is. Otherwise a fresh
			// instance is created below and is not recorded in the local map.
			Object proxyComponent = getLocalComponentByAddressMap().get( proxyComponentCanonicalName );
			if( proxyComponent != null )
			{
				proxyComponentClass = proxyComponent.getClass();
				proxyComponentClassname = proxyComponentClass.getName();
			}
			else
			{
				proxyComponentClassname = registry.getComponentClassnameFromCanonicalName( proxyComponentCanonicalName );
				try
				{
					proxyComponentClass = Class.forName( proxyComponentClassname );
				}
				catch( Exception e )
				{
					// If the class cannot be loaded, a template component stands in so that
					// acquire still yields a proxy. Either class needs an accessible no-argument
					// constructor for newInstance.
					proxyComponentClass = TemplateSCOOPComponent.class;
					proxyComponentClassname = proxyComponentClass.getName(); 
				}
				proxyComponent = proxyComponentClass.newInstance();
			}

			// get target class, if a URL has been specified
			if( targetURL != null )
			{
				targetCanonicalName = registry.getComponentCanonicalName( targetURL, false );
				targetClassname = registry.getComponentClassnameFromCanonicalName( targetCanonicalName );
			}

			proxy = newProxyInstance( proxyComponent, targetClassname );
			String msg = "GvNullManagementService.acquire(): acquired component with canonical name "+proxyComponentCanonicalName;
			if( targetCanonicalName != null ) msg += " for target with canonical name "+targetCanonicalName;
			GvLogger.logInfo( this, msg );
		}
		catch( Exception e )
		{
			GvLogger.logError( this, e );
			// Failures are returned rather than thrown, so callers must test the result with
			// instanceof Exception, as acquireNewRemoteInstance does.
			proxy = e;
		}

		return proxy;
	}

	protected Object acquireNewRemoteInstance( String componentCanonicalName )
	throws Exception
	{
		// acquire a new instance using the component factory
		Object factory = acquire( "localhost/com.evromex.properties.scoop.GvSCOOPComponentFactory" );
		// The factory acquisition can return an exception as a value, so it is rethrown here
		// before the cast.
		if( factory instanceof Exception ) throw (Exception)factory;
		String targetClassname = GvProperties.getRegistry().getComponentClassnameFromCanonicalName( componentCanonicalName );
		Object result = ((GvISCOOPComponent)factory).setProperty( GvISCOOPComponentFactoryProperties.kPROPERTY_NEW_COMPONENT_INSTANCE, targetClassname );
		// The factory's setProperty also reports failure by returning the exception.
		if( result instanceof Exception ) throw (Exception)result;

		// result should be a string reference to the created component
		Object proxy = acquire( (String)result );
		return proxy;
	}

	/**
	 * Add an address entry for a component whose VM has been scooped.
	 * In addition to the list of published components, component addresses are also cached
	 * for fast component lookup in the addressByAlias and addressByClassname maps.
	 * @param componentAddedAddress
	 * @throws Exception
	 */
	protected void addComponentAddressToCache( String componentAddedAddress )
	throws Exception
	{
		getComponentsPublished().add( componentAddedAddress );	
		addComponentAddressToCacheMaps( componentAddedAddress );
	}

	/**
	 * Add an address entry for a component whose VM has been scooped to the addressByAlias and addressByClassname maps.
	 * @param componentAddedAddress
	 * @throws Exception
	 * @see #addressByAlias
	 * @see #addressByClassname
	 */
	protected void addComponentAddressToCacheMaps( String componentAddedAddress )
	throws Exception
	{
		URL componentURL = new URL( componentAddedAddress );
		File file = new File( componentURL.getPath() );		
		String alias = file.getName();
		// The address path is read as .../classname/alias. For example, the path "/a.B/x" gives
		// alias "x" and classname "a.B". A path with a single segment has no parent file, so this
		// throws to the caller.
		String classname = file.getParentFile().getName();

		// add to the addressByAlias map, creating list if necessary
		List entry = (List)getAddressByAliasMap().get( alias );
		if( entry == null )
		{
			// The lists are Vectors, so individual add and remove calls are synchronized.
			entry = new Vector();
			getAddressByAliasMap().put( alias, entry );
		}
		entry.add( componentAddedAddress );

		// add to the addressByClassname map, creating list if necessary
		entry = (List)getAddressByClassnameMap().get( classname );
		if( entry == null )
		{
			entry = new Vector();
			getAddressByClassnameMap().put( classname, entry );
		}
		entry.add( componentAddedAddress );
	}

	/**
	 * Get cached map of component addresses, indexed by alias , for fast component lookup
	 * @see #addressByAlias
	 */
	protected Map<String,List<String>> getAddressByAliasMap()
	{
		if( addressByAlias == null )
		{
			addressByAlias = new Hashtable<String,List<String>>();
		}
		return addressByAlias;
	}

	/**
	 * Get cached map of component addresses, indexed by classname , for fast component lookup
	 * @see #addressByClassname
	 */
	protected Map<String,List<String>> getAddressByClassnameMap()
	{
		if( addressByClassname == null )
		{
			addressByClassname = new Hashtable<String,List<String>>();
		}
		return addressByClassname;
	}

	/**
	 * Query the management service for the reference to a component hosted on the current VM
	 * @param componentReference
	 * @return local component instance
	 */
	public Object getComponentPublished( Object componentReference )
	{
		if( !( componentReference instanceof String ) )
		{
			throw( new IllegalArgumentException( "Component reference must be String" ) );
		}
		Object publishedComponent = getLocalComponentByAddressMap().get( componentReference );
		return publishedComponent;
	}

	/**
	 * Get list of published components from the properties map
	 */
	public List<String> getComponentsPublished()
	{
		return (List)getProperty( kPROPERTY_COMPONENTS_PUBLISHED );
	}

	/**
	 * Get the map of components published on the current VM, indexed by address
	 * @return map of local component instances
	 */
	protected Map<String,Object> getLocalComponentByAddressMap()
	{
		if( localComponentByAddress == null )
		{
			localComponentByAddress = new Hashtable<String,Object>();
		}
		return localComponentByAddress;
	}

	/**
	 * Get the map of proxy invocation handlers for components on the current VM, indexed by component
	 * @return map of invocation handlers
	 */
	public Map<Object,GvIInvocationHandler> getLocalProxyByComponentMap()
	{
		if( localProxyByComponent == null )
		{
			localProxyByComponent = new Hashtable<Object,GvIInvocationHandler>();
		}
		return localProxyByComponent;
	}
	
	public static Object getPropertyDefaultValue( String propertyKey )
	{
		Object value = null;
		// Keys are compared by reference with ==, so only the constant instances themselves match.
		// An equal string built elsewhere falls through to the superclass default.
		if( propertyKey == kPROPERTY_COMPONENT_PROXY_CLASSNAME )
		{
			value = "com.evromex.properties.net.GvComponentProxy";
		}
		else if( propertyKey == kPROPERTY_COMPONENTS_PUBLISHED )
		{
			// Each call returns a new empty list, so callers never share the default list.
			value = new Vector();
		}
		else if( propertyKey == kPROPERTY_PROPERTIES_OWNER_PROXY_CLASSNAME )
		{
			value = "com.evromex.properties.net.GvPropertiesOwnerProxy";
		}
		else if( propertyKey ==kPROPERTY_PROPERTIES_STORE_PROXY_CLASSNAME )
		{
			value = "com.evromex.properties.net.GvPropertiesStoreProxy";
		}
		else
		{
			value = GvPropertiesTable.getPropertyDefaultValue( propertyKey );
		}

		return value;
	}

	public GvIManagement getSharedInstance()
	{
		GvLogger.logWarning( this, "Null Management Service implementation" );
		// The instance is created lazily on first request and reused afterwards. The warning is
		// logged on every call.
		if( sharedInstance == null )
		{
			sharedInstance = new GvNullManagementService();
		}
		return sharedInstance;
	}

	/**
	 * Initialize class-specific transient data structures
	 */
	protected void initialize()
	{
		super.initialize();
		GvLogger.logInfo( this, getClass().getName()+".initialize(): ensuring configuration is enabled." );
		// Configuration is enabled before getConfiguration is called, so that call can find a
		// stored configuration.
		GvPropertiesTable.setConfigurationEnabled( true );

		Object configuration = getConfiguration( this );
		if( ( configuration != null )
				&& ( configuration instanceof GvIPropertiesStore ) )
		{
			// Only a configuration that is a properties store replaces this table's properties.
			// Any other value is ignored.
			setProperties( ((GvIPropertiesStore)configuration).getPropertiesMap() );
		}
		// Each call to initialize registers one more shutdown hook.
		Runtime.getRuntime().addShutdownHook( new ShutdownHandler() );
	}

	/**
	 * Create an invocation handler to handle invocations on a dynamic component proxy for the
	 * specified object.
	 * The type of invocation handler depends on the classname specified by the following
	 * properties (in order of search):
	 * <ul>
	 * <li>kPROPERTY_PROPERTIES_STORE_PROXY_CLASSNAME (if target is a GvIPropertiesStore)
	 * <li>kPROPERTY_PROPERTIES_OWNER_PROXY_CLASSNAME (if target is a GvIPropertiesOwner)
	 * <li>kPROPERTY_COMPONENT_PROXY_CLASSNAME (for all other targets)
	 * </ul>
	 * @param target object whose proxy invocation handler is being created. The invocation
	 *               handler supports the interfaces implemented by the target.
	 */
	public GvIManagement.GvIInvocationHandler newInvocationHandler( Object target )
	{
		GvIInvocationHandler invocationHandler = null;

		try
		{
			String proxyClassname = null;

			if( target instanceof GvIPropertiesStore )
			{
				proxyClassname = (String)getProperty( kPROPERTY_PROPERTIES_STORE_PROXY_CLASSNAME );
			}
			else if( target instanceof GvIPropertiesOwner )
			{
				proxyClassname = (String)getProperty( kPROPERTY_PROPERTIES_OWNER_PROXY_CLASSNAME );
			}
			else
			{
				proxyClassname = (String)getProperty( kPROPERTY_COMPONENT_PROXY_CLASSNAME );
			}
			// The property value must name a class on the classpath, and the lookup follows the
			// store, then owner, then component order.
			Class proxyClass = Class.forName( proxyClassname );
			// The handler class must declare a public constructor taking a single Object.
			invocationHandler = (GvIInvocationHandler)proxyClass.getConstructor( Object.class ).newInstance( target );
		}
		catch( Exception e )
		{
			GvLogger.logError( this, e );
		}

		// This is null if the class lookup or construction failed, because the exception is only
		// logged.
		return invocationHandler;
	}
	
	/**
	 * Associate a proxy instance with the invocation handler of the specified object.
	 * @param proxyComponent component whose proxy invocation handler is being created.
	 *        The proxy class supports the interfaces implemented by the component.
	 * @param targetClassname Classname of an SCOOPADAPTER for the target object
	 *        to which proxyComponent's invocation handler is acquiring the proxy.
	 *        If null is specified, the proxy provides a standard set of functionality.
	 */
	public Object newProxyInstance( Object proxyComponent, String targetClassname )
	{
		Object proxy = null;
		
		Class proxyComponentClass = proxyComponent.getClass();
		String proxyComponentClassname = proxyComponentClass.getName();
		try
		{
			// When the component is itself a dynamic proxy, its existing invocation handler
			// becomes the target, so the new proxy wraps that handler rather than the proxy
			// object.
			GvIInvocationHandler handler = newInvocationHandler( (Proxy.isProxyClass( proxyComponentClass ))
																 ? Proxy.getInvocationHandler( proxyComponent )
																 : proxyComponent );

			Class[] interfaces = GvClassUtil.getPublicInterfaces( proxyComponentClassname );
			// Target interfaces are added only for a distinct adapter class. If both lists share
			// an interface, Proxy.newProxyInstance rejects the repeated entry with
			// IllegalArgumentException, which is returned below.
			if( ( targetClassname != null ) && ( !targetClassname.equals( proxyComponentClassname ) ) )
			{
				// target specific adapter is different from component; concatenate target's interfaces to the component's interfaces
				Class[] tgtIfs = GvClassUtil.getPublicInterfaces( targetClassname );
				Class[] allIfs = new Class[ interfaces.length + tgtIfs.length ];
				System.arraycopy( interfaces, 0, allIfs, 0, interfaces.length );
				System.arraycopy( tgtIfs,     0, allIfs, interfaces.length, tgtIfs.length );
				interfaces = allIfs;
			}

			// The component's class loader must be able to see every listed interface, including
			// the target's.
			proxy = Proxy.newProxyInstance( proxyComponentClass.getClassLoader(), interfaces, handler );
			// The handler is given its proxy only after creation, since the proxy cannot exist
			// before its handler.
			handler.setProxy( proxy );
			// Entries are keyed by the component object, so they follow its equals and hashCode.
			getLocalProxyByComponentMap().put( proxyComponent, handler );
		}
		catch( Exception e )
		{
			GvLogger.logError( this, e );
			proxy = e;
		}

		return proxy;
	}

	/**
	 * Query the datastore to get the address to the component with the specified classname
	 * Note that the lookup is fast because component addresses are indexed by classname
	 * (similar to a relational DB)
	 * @param componentCanonicalName component canonical name whose address is being queried
	 * @return the first entry in the list of component addresses to the desired classname
	 */
	public Object queryComponentAddress( String componentCanonicalName )
	{
		Object result = null;
		
		try
		{
			URL canonicalURL = new URL( componentCanonicalName );
			String host = canonicalURL.getHost();
			int port = canonicalURL.getPort();
			// -1 is the value URL.getPort returns when no port is given, so a canonical name
			// without a port matches any candidate port.
			int dummyPort = Integer.parseInt( "-1" );
			// get alias and classname from path
			File file = new File( canonicalURL.getPath() );
			String alias = file.getName();
			String classname = file.getParentFile().getName();

			// find the closest match
			List<String> candidates = null;
			boolean bRefineByAlias = true;
			// "dummyClassname" and "dummyComponentName" act as wildcards. The classname index is
			// preferred. If both are wildcards, there are no candidates and the result stays null.
			if( !"dummyClassname".equals( classname ) )
			{
				// first option: lookup address by classname
				candidates = (List)getAddressByClassnameMap().get( classname );
			}
			else if ( !"dummyComponentName".equals( alias ) )
			{
				// second option: lookup address by alias
				candidates = (List)getAddressByAliasMap().get( alias );
				// After a match by alias, the candidates are refined by classname instead.
				bRefineByAlias = false;
			}

			// Note that we're passed in the component canonical name, so there should only be one extant component at the address
			if( candidates != null )
			{
				// The candidates are refined on a copy, so that the lookup cache stays as it was.
				List<String> cached = candidates;
				candidates = new Vector<String>( cached );
				// consider a component address to match the canonical name if it meets the following criteria:
				// 1) alias matches or is dummy
				// 2) host matches or is dummy
				// 3) port matches or is dummy
				for( String candidate : cached )
				{
					URL candidateURL = new URL( candidate );

					// test alias first if that's how we've matched
					String test = null;
					// A wildcard in the refining field skips the name comparison for this
					// candidate.
					if( bRefineByAlias && !"dummyComponentName".equals( alias ) )
					{
						test = alias;
					}
					else if( !bRefineByAlias && !"dummyClassname".equals( classname ) )
					{
						test = classname;
					}

					if( test != null )
					{
						File candidateFile = new File( candidateURL.getPath() );		
						String candidateName = ( bRefineByAlias )
											    ? candidateFile.getName()
											    : candidateFile.getParentFile().getName();
						if( !test.equals( candidateName ) )
						{
							candidates.remove( candidate );
							continue;
						}
					}
					// A host of "thisVM" matches any candidate host. Otherwise the hosts must be
					// equal, and the ports must be equal unless the query has no port.
					if( ( ( !"thisVM".equals( host ) ) && ( !host.equals( candidateURL.getHost() ) ) )
					    || ( !( ( dummyPort == port ) || ( port == candidateURL.getPort() ) ) ) )
					{
						candidates.remove( candidate );
						continue;
					}
					// Any query part of the canonical name plays no part in matching.
					String query = canonicalURL.getQuery();
					if( query != null )
					{
						GvLogger.logWarning( this, "GvRegistry.queryComponentAddressInternal(): matching address entry ignoring query specification" );
					}
				}
				// The first remaining candidate wins, in insertion order.
				if( candidates.size() > 0 )
				{
					result = candidates.get( 0 );
				}
			}
		}
		catch( Exception e )
		{
			// Errors, such as a malformed URL, are returned as the result rather than thrown.
			result = e;
		}

		return result;
	}

	/**
	 * Remove an address entry for a component that's been unscooped from the current VM.
	 * In addition to the list of published components, this also removes the component address
	 * from the addressByAlias and addressByClassname maps.
	 * @param componentRemovedAddress
	 * @throws Exception
	 */
	protected void removeComponentAddressFromCache( String componentRemovedAddress )
	throws Exception
	{
		// The published list is updated before the lookup maps, mirroring
		// addComponentAddressToCache.
		getComponentsPublished().remove( componentRemovedAddress );
		removeComponentAddressFromCacheMaps( componentRemovedAddress );
	}

	/**
	 * Remove an address entry for a component that's been unscooped from the current VM from the addressByAlias and addressByClassname maps.
	 * @param componentRemovedAddress
	 * @throws Exception
	 * @see #addressByAlias
	 * @see #addressByClassname
	 */
	protected void removeComponentAddressFromCacheMaps( String componentRemovedAddress )
	throws Exception
	{
		URL componentURL = new URL( componentRemovedAddress );
		File file = new File( componentURL.getPath() );		
		String alias = file.getName();
		String classname = file.getParentFile().getName();

		// remove from the addressByAlias map if it exists
		List entry = (List)getAddressByAliasMap().get( alias );
		// Removing an address that was never cached is a no-op. An emptied list stays in the map.
		if( entry != null )
		{
			entry.remove( componentRemovedAddress );
		}

		// remove from the addressByClassname map if it exists
		entry = (List)getAddressByClassnameMap().get( classname );
		if( entry != null )
		{
			entry.remove( componentRemovedAddress );
		}
	}

	/**
	 * Make a component or properties store available for acquisition on the current VM.
	 * <ul>
	 * <li>add the component address to the list of published component addresses and the lookup maps
	 * <li>record the component in the map of components on the current VM
	 * <li>set kPROPERTY_CANONICAL_NAME on the component, and apply the following properties
	 * if they haven't yet been set:<br>
	 * <ul>
	 * <li>kPROPERTY_PROCESS_ID - the process id from the canonical component name
	 * <li>kPROPERTY_TARGET_HOSTNAME - set to the host name specified in the canonical component name
	 * <li>kPROPERTY_ALIAS - the alias from the canonical component name
	 * </ul>
	 * </ul>
	 * If there is a problem, the exception is returned.
	 * @param target object whose VM is being scooped
	 * @return the component canonical name, or the failure
	 */
	public Object publish( Object target )
	{
		Object result = null;
		// Failure is returned rather than thrown, matching acquire.
		if( !( target instanceof GvIPropertiesOwner ) )
		{
			result = new IllegalArgumentException( "target must implement GvIPropertiesOwner" );
		}
		else
		{
			GvIPropertiesOwner component = (GvIPropertiesOwner)target;
			GvIRegistry registry = GvProperties.getRegistry();
			try
			{
				// The registry may create a name here, unlike the lookups elsewhere that pass
				// false.
				String componentCanonicalName = registry.getComponentCanonicalName( component, true );
				String alias = registry.getComponentAlias( componentCanonicalName );
				// The address is indexed before the instance is stored, so a parse failure leaves
				// the local map untouched.
				addComponentAddressToCache( componentCanonicalName );

				// insert component name into the map of component addresses on the current VM
				getLocalComponentByAddressMap().put( componentCanonicalName, component );
	
				// always set the canonical name; don't overwrite the other entries if already set
				component.setProperty( GvISCOOPComponentProperties.kPROPERTY_CANONICAL_NAME,	componentCanonicalName );
				// Values the component already carries are kept. Only missing ones are derived
				// from the canonical name.
				if( component.getProperty( GvISCOOPComponentProperties.kPROPERTY_PROCESS_ID ) == null )
				{
					component.setProperty( GvISCOOPComponentProperties.kPROPERTY_PROCESS_ID,	registry.getComponentProcessId( componentCanonicalName ) );
				}
				if( component.getProperty( GvISCOOPComponentProperties.kPROPERTY_TARGET_HOSTNAME ) == null )
				{
					component.setProperty( GvISCOOPComponentProperties.kPROPERTY_TARGET_HOSTNAME,	registry.getComponentHost( componentCanonicalName ) );
				}
				if( component.getProperty( GvISCOOPComponentProperties.kPROPERTY_ALIAS ) == null )
				{
					component.setProperty( GvISCOOPComponentProperties.kPROPERTY_ALIAS,	alias );
				}

				GvLogger.logInfo( this, "GvNullManagementService.publish(): published component "
										+alias
										+" with canonical name "+componentCanonicalName );
				// On success, the canonical name is the result. Callers tell it apart from failure
				// because failure returns a Throwable.
				result = componentCanonicalName;
			}
			catch( Throwable t )
			{
				GvLogger.logError( this, t );
				result = t; 
			}
		}
		return result;
	}

	/**
	 * Make the specified component no longer available for acquisition.
	 * @param target component, or its canonical name, which was previously published and is now to be removed
	 */
	public Object unpublish( Object target )
	{
		GvIRegistry registry = GvProperties.getRegistry();

		Object result = null;
		try
		{
			String componentCanonicalName;
			// A String is taken as the canonical name as given, without validation.
			if( target instanceof String )
			{
				componentCanonicalName = (String)target;
			}
			else if( target instanceof GvIPropertiesOwner )
			{
				// An owner is resolved to the name that publish gave it.
				componentCanonicalName = registry.getComponentCanonicalName( target, true );
			}
			else
			{
				throw( new IllegalArgumentException( "Target must either be a properties owner or its component canonical name" ) );
			}

			// the address leaves the published list and the lookup maps, as publish added it to both
			removeComponentAddressFromCache( componentCanonicalName );

			// if this is the null service itself, remove the component from the local map
			if( GvNullManagementService.class.getName().equals( getClass().getName() ) )
			{
				getLocalComponentByAddressMap().remove( componentCanonicalName );
			}
		}
		catch( Throwable t )
		{
			GvLogger.logError( this, t );
			result = t; 
		}

		// Null means success. Otherwise the Throwable is returned.
		return result;
	}
	
}
