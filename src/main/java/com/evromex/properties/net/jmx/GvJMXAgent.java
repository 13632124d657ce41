/*
 * Publishes components as MBeans on the platform MBean server, records each one in a directory
 * under ou=components, and acquires components by finding the JMX server that hosts them and
 * wiring a proxy to it. publish registers the MBean and then binds the component's opaque name.
 * acquire resolves a canonical name, pruning entries whose process is gone, connects over JMX RMI,
 * and configures the proxy's handler. getInitialContext lazily builds the shared directory context
 * and registers this agent as a listener, so objectAdded and objectRemoved keep the published list
 * in step. When this agent becomes the naming server custodian, a Custodian thread periodically
 * unpublishes entries that cannot be acquired.
 */
package com.evromex.properties.net.jmx;

import com.evromex.editor.GvURL;
import com.evromex.properties.GvIManagement;
import com.evromex.properties.GvIRegistry;
import com.evromex.properties.GvProperties;
import com.evromex.properties.datastore.GvIPropertiesOwner;
import com.evromex.properties.scoop.GvISCOOPComponent;
import com.evromex.properties.scoop.GvISCOOPComponentFactoryProperties;
import com.evromex.properties.scoop.GvISCOOPComponentReference;
import com.evromex.properties.scoop.GvNullManagementService;
import com.evromex.util.logger.GvLogger;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.management.MBeanInfo;
import javax.management.MBeanServer;
import javax.management.MBeanServerConnection;
import javax.management.MBeanServerNotification;
import javax.management.Notification;
import javax.management.NotificationListener;
import javax.management.ObjectName;
import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorFactory;
import javax.management.remote.JMXServiceURL;
import javax.naming.Binding;
import javax.naming.CommunicationException;
import javax.naming.Context;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.BasicAttribute;
import javax.naming.directory.BasicAttributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;
import javax.naming.event.EventContext;
import javax.naming.event.EventDirContext;
import javax.naming.event.NamespaceChangeListener;
import javax.naming.event.NamingEvent;
import javax.naming.event.NamingExceptionEvent;

import sun.jvmstat.monitor.HostIdentifier;
import sun.jvmstat.monitor.MonitorException;
import sun.jvmstat.monitor.MonitoredHost;
import sun.jvmstat.monitor.MonitoredVm;
import sun.jvmstat.monitor.MonitoredVmUtil;
import sun.jvmstat.monitor.VmIdentifier;
import jdk.internal.agent.ConnectorAddressLink;

public class GvJMXAgent extends GvNullManagementService
		implements 	GvIJMXAgentProperties, 
					NamespaceChangeListener, 
					PropertyChangeListener {
	
	/**
	 * Name of the MBean server delegate, which emits the registration and unregistration
	 * notifications that getMBeanServer subscribes to. If building the name fails, the error is
	 * logged and the constant stays null.
	 */
	public final static ObjectName kMBEAN_SERVER_OBJNAME;
	static {
		ObjectName objectName = null;
		try {
			objectName = new ObjectName("JMImplementation:type=MBeanServerDelegate");
		} catch (Exception x) {
			GvLogger.logError(GvJMXAgent.class, x);
		}
		kMBEAN_SERVER_OBJNAME = objectName;
	}
	/**
	 * Relative name of the directory context that holds every component binding. It is used both
	 * to build distinguished names of the form "cn=...,ou=components" and to list or unbind
	 * entries.
	 */
	public final static String kORGANIZATIONAL_UNIT_COMPONENTS = "ou=components";

	/**
	 * Created on first use by getSharedInstance.
	 */
	protected static GvJMXAgent sharedInstance;
	/**
	 * Platform MBean server, cached by getMBeanServer the first time it is asked for.
	 */
	protected static MBeanServer mBeanServer;
	/**
	 * Cached directory connection, where null means not yet connected. getInitialContext fills it,
	 * and publish, unpublish and queryComponents all reach it through that method.
	 */
	protected InitialDirContext jndiInitialContext;

	/**
	 * ObjectName that also serves as a component reference. getPublicationName builds one with a
	 * "type" key and a quoted "canonicalName" key, and getComponentPublished unquotes that key
	 * again.
	 */
	public static class ComponentReference extends ObjectName implements GvISCOOPComponentReference {

		/**
		 * Copies the domain and key properties of any ObjectName. getServerRemote uses this to
		 * wrap the name it matched on a remote server.
		 */
		public ComponentReference(ObjectName objectName) throws Exception {
			this(objectName.getDomain(), objectName.getKeyPropertyList());
		}

		public ComponentReference(String domain, Hashtable table) throws Exception {
			super(domain, table);
		}
	}	// end of nested class ComponentReference
	
	/**
	 * Inner thread started by propertyChange once this agent is the naming server custodian. Each
	 * sweep tries to acquire every published component and unpublishes those that cannot be
	 * acquired.
	 */
	public class Custodian extends Thread {
		/**
		 * 15 * 60 * 1000 = 900000 ms, so one sweep starts every 15 minutes.
		 */
		protected final static long kWORK_INTERVAL_MSEC = 15 * 60 * 1000;

		public Custodian() {
			super("GvRegistryCustodian");
		}

		public void run() {
			while (true) {
				long currentTime = System.currentTimeMillis();
				// The deadline is taken before the sweep, so sweep time counts toward the
				// interval. For example, a sweep lasting 2 minutes is followed by about 13 minutes
				// of sleep.
				long nextWorkTime = currentTime + kWORK_INTERVAL_MSEC;
				try {
					List<String> componentCanonicalNames = getComponentsPublished();
					for (String oName : componentCanonicalNames) {
						Object componentRef = null;
						try {
							componentRef = GvProperties.getManagementService().acquire(oName);
							// acquire reports failure by returning the Throwable rather than
							// throwing it. Such a result is logged and then treated like a missing
							// component.
							if (componentRef instanceof Throwable) {
								GvLogger.logInfo(
										this,
										"GvJMXAgent.Custodian.run(): error attempting to acquire "
												+ oName + ", "
												+ ((Throwable) componentRef).getMessage());
								componentRef = null;
							}
						} catch (Exception x) {
							// any real exception will be handled in the next step
						}
						if (componentRef == null) {
							// unpublish returns null on success and the Throwable on failure.
							Object returnValue = GvJMXAgent.this.unpublish(oName);
							if (returnValue != null) {
								GvLogger.logError(
									this,
									"GvJMXAgent.Custodian.run(): error attempting to unpublish "
											+ oName + ", "
											+ ((Throwable) returnValue).getMessage());
							}
						}
					}
					// Math.max keeps the sleep at zero or more when a sweep has overrun the 15
					// minute interval.
					sleep(Math.max(nextWorkTime - System.currentTimeMillis(), 0));
				} catch (InterruptedException x) {
					GvLogger.logWarning(this, "GvDefaultPersistenceAgent.Monitor.run(): interrupted.");
					GvLogger.logWarning(this, "GvDefaultPersistenceAgent.Monitor.run(): exiting.");
					// Interruption is the only way out of the loop. Any other exception is logged,
					// and the loop goes on to the next sweep.
					break;
				} catch (Exception x) {
					GvLogger.logError(
							this,
							"GvJMXAgent.Custodian.run(): error attempting to get list of published components, "
								+ x.getMessage());
				}
			}
		}
	}
	
	/**
	 * Value holder for a local JVM that exports a JMX connector address, filled in by
	 * getManagedVirtualMachines.
	 */
	public static class ManagedVirtualMachine {

		protected int vmid;
		protected String address;
		protected String cmdLine;

		public ManagedVirtualMachine(int id, String address, String cmdLine) {
			this.vmid = id;
			this.address = address;
			this.cmdLine = cmdLine;
		}

		public String commandLine() {
			return cmdLine;
		}

		public String connectorAddress() {
			return address;
		}

		public int vmid() {
			return vmid;
		}
	}	// end of nested class ManagedVirtualMachine
	
	/**
	 * Logs each notification from the MBean server delegate. Any type other than
	 * REGISTRATION_NOTIFICATION is reported as unregistered.
	 */
	public static class MBeanServerHandler implements NotificationListener {

		public void handleNotification(Notification notification, Object handback) {
			// The cast holds because this listener is only added to the delegate, whose
			// notifications are MBeanServerNotifications.
			MBeanServerNotification serverNotification = (MBeanServerNotification)notification; 
			ObjectName beanName = serverNotification.getMBeanName();
			String msg = "JvJMXAgent.MBeanServerHandler.handleNotification(): " + beanName;
			if (serverNotification.getType().equals(MBeanServerNotification.REGISTRATION_NOTIFICATION)) {
				msg += " registered";
			} else {
				msg += " unregistered";
			}
			GvLogger.logInfo(this, msg);
		}
	}	// end of nested class MBeanServerHandler
	
	public GvJMXAgent() {
		super();
	}

	/**
	 * Resolves the argument to a canonical name, first through queryValidComponentAddress
	 * (published and not orphaned), then through the registry. The name is read as a URL: its host
	 * chooses between a local and a remote server, and a missing port means 2099. Returns a
	 * configured proxy, null, or the exception that was caught.
	 */
	public Object acquire(String classURLOrComponentRef) {
		Object object = null;
		try {
			String componentCanonicalName = null;
			GvIRegistry registry = GvProperties.getRegistry();
			// is classURL or canonicalName of unpublished object?
			componentCanonicalName = queryValidComponentAddress(classURLOrComponentRef);
			if (componentCanonicalName == null) {
				try {
					componentCanonicalName =
						registry.getComponentCanonicalName(classURLOrComponentRef, false); 
					ObjectName publicationName = getPublicationName(componentCanonicalName);
					// A publication name with a null domain discards the registry's answer, as
					// does any exception while building it.
					if (publicationName.getDomain() == null) {
						componentCanonicalName = null;
					}
				} catch (Exception x) {
					componentCanonicalName = null;
				}
			}
			if (componentCanonicalName != null) {
				ObjectName targetObjectName = getPublicationName(componentCanonicalName);
				// The canonical name is a URL whose host, port and query select the server to
				// connect to.
				URL classURL = new URL(componentCanonicalName);
				String hostPort = classURL.getHost();
				int port = classURL.getPort();
				// URL.getPort returns -1 when the URL has no port, which is the case that falls
				// back to 2099.
				boolean bPortNull = port <= 0;
				boolean bLocalHost = InetAddress.getLocalHost().equals(InetAddress.getByName(hostPort));
				if (bPortNull) {
					port = 2099;
				}
				GvLogger.logInfo(
						this,
						"GvJMXAgent.acquire(): attempting to establish a connection to " +
							 targetObjectName);
				ObjectName[] remote = { targetObjectName };
				MBeanServerConnection mBeanServer = null;
				// Only a name on this host with no explicit port takes the local path. Every other
				// name goes through getServerRemote with its host and port.
				if (bLocalHost && bPortNull) {
					int processId = -1;
					String query = classURL.getQuery();
					if (query != null) {
						// The query is split on '=' and '&', and only the first pair is read. For
						// example, "processId=1234&x=y" gives the tokens processId, 1234, x, y and
						// a processId of 1234. Any other first key leaves the value at -1.
						String[] tok = query.split("[=&]");
						if (tok[0].equals("processId")) {
							processId = Integer.parseInt(tok[1]);
						}
					}
					// The server lookup may replace remote[0] with the name actually registered on
					// the server, so the lines below read remote[0] and not targetObjectName.
					mBeanServer = getServerLocal(remote, processId);
					if (mBeanServer == null) {
						GvLogger.logWarning(
								this,
								"GvJMXAgent.acquire(): local component server not accessible for " +
									targetObjectName);
					}
				} else {
					mBeanServer = getServerRemote(remote, hostPort, port);
					if (mBeanServer == null) {
						GvLogger.logWarning(
								this,
								"GvJMXAgent.acquire(): remote component server not accessible for " +
									targetObjectName);
					}
				}
				if (mBeanServer != null) {
					MBeanInfo beanInfo = mBeanServer
							.getMBeanInfo(remote[0]);
					String beanClassName = beanInfo.getClassName();
					// Builds a class URL from the canonical name's protocol and host plus the
					// remote MBean's class name as the path. For example, host h and class a.B
					// give a path of "/a.B" on host h.
					String componentClassURL = new URL(classURL.getProtocol(),
							classURL.getHost(), "/" + beanClassName).toString();
					object = super.acquire(
							componentClassURL,
							classURLOrComponentRef);
					// Proxy.getInvocationHandler throws IllegalArgumentException for an object
					// that is not a proxy instance; the outer catch would then return that
					// exception.
					InvocationHandler invocationHandler = Proxy
							.getInvocationHandler(object);
					// Only GvIJMXProxy handlers are wired to the remote MBean's info, name and
					// connection.
					if (invocationHandler instanceof GvIJMXProxy) {
						GvIJMXProxy jmxInvocationHandler = (GvIJMXProxy) invocationHandler;
						jmxInvocationHandler.setMBeanInfo(beanInfo);
						jmxInvocationHandler.setObjectName(remote[0]);
						jmxInvocationHandler.setServer(mBeanServer);
					}
				}
			}
			// When nothing was acquired and the registry's force flag is set, the flag is cleared
			// first, so the nested acquire calls below do not create yet another instance. The
			// factory is then asked for a new instance.
			if (object == null) {
				// classURLOrComponentRef could either be for a published or an unpublished object
				if (registry.getForceComponent(classURLOrComponentRef)) {
					classURLOrComponentRef = registry.setForceComponent(classURLOrComponentRef, false);	// clear
					createNewRemoteInstance(classURLOrComponentRef);
					// wait for publication
					int i = 0;
					// Up to four retries with sleeps of 0, 1, 2 and 3 seconds, 6 seconds in all.
					// An exception returned by the nested acquire is non-null and also ends the
					// loop.
					while ((object == null) && (i < 4)) {
						Thread.sleep(i * 1000);
						object = acquire(classURLOrComponentRef);
						i++;
					}
				}
			}
		} catch (InstantiationException x) {
			String msg = x.getMessage();
			GvLogger.logError(this, msg);
			object = x;
		} catch (Exception x) {
			GvLogger.logError(this, x);
			object = x;
		}
		return object;
	}

	/**
	 * Creates the ou=components context with objectClass top and organizationalUnit. A failure
	 * here propagates to the caller, while the schema definitions that follow are best effort and
	 * their failure is only logged.
	 */
	public void configureRegistryContext(InitialDirContext initialContext)
			throws NamingException {

		/*
		 * create the context that components are bound under
		 */
		Attributes unit = new BasicAttributes(true); // case-ignore
		BasicAttribute objectClass = new BasicAttribute("objectClass", "top");
		objectClass.add("organizationalUnit");
		unit.put(objectClass);
		unit.put("ou", "components");
		initialContext.createSubcontext(kORGANIZATIONAL_UNIT_COMPONENTS, unit);

		try {
			/*
			 * get the schema for this ctx. A server that refuses these definitions still serves
			 * the components context.
			 */
			DirContext schema = initialContext.getSchema("");

			/*
			 * Define the attribute and object class definitions
			 */
			Attributes attrs = new BasicAttributes(true); // case-ignore
			attrs.put("NUMERICOID", "1.3.6.1.4.1.137748.0.4.3.2.1");
			attrs.put("NAME", "components");
			attrs.put("DESC", "A published SCOOP component");
			attrs.put("EQUALITY", "integerOrderingMatch");
			attrs.put("SYNTAX", "1.3.6.1.4.1.1466.115.121.1.27");
			attrs.put("SINGLE-VALUE", "true");

			schema.createSubcontext("AttributeDefinition/components", attrs);

			attrs = new BasicAttributes(true); // case-ignore
			attrs.put("NUMERICOID", "1.3.6.1.4.1.37748.0.4.3.3.1");
			attrs.put("NAME", "com_");
			attrs.put("DESC", "Collection of published SCOOP components");
			attrs.put("SUP", "top");
			attrs.put("STRUCTURAL", "true");

			Attribute oc = new BasicAttribute("MUST");
			oc.add("cn");
			attrs.put(oc);
			oc = new BasicAttribute("MAY");
			oc.add("numberOfGuns");
			oc.add("description");
			attrs.put(oc);

			schema.createSubcontext("ClassDefinition/ship", attrs);
		} catch (NamingException x) {
			GvLogger.logWarning(this, "GvJMXAgent.configureRegistryContext(): schema definitions not added, " + x.getMessage());
		}
	}

	/**
	 * Acquires the component factory on the target's host and asks it, through setProperty, to
	 * create an instance of the target class. Every failure is thrown, including an exception that
	 * acquire or the factory returns as a value.
	 */
	protected void createNewRemoteInstance(String targetCanonicalName)
			throws Exception {
		GvIRegistry registry = GvProperties.getRegistry();
		targetCanonicalName = registry.getComponentCanonicalName(targetCanonicalName, false);
		String hostPort = registry.getComponentHost(targetCanonicalName);
		// The factory name is the host followed by the factory's fully qualified class and its
		// simple name as path segments.
		String sourceCanonicalName = hostPort
										+ "/com.evromex.properties.scoop.GvSCOOPComponentFactory"
										+ "/GvSCOOPComponentFactory";
		Object object = acquire(sourceCanonicalName);
		if (object == null) {
			throw new InstantiationException("SCOOP Component Factory not found"
													+ " on " + hostPort);
		} else if (object instanceof Exception) {
			throw (Exception) object;
		} else {
			String targetClassName = registry
					.getComponentClassnameFromCanonicalName(targetCanonicalName);
			String alias = registry.getComponentAlias(targetCanonicalName);
			if (alias != null && alias.length() > 0) {
				// The alias is appended as "Class/alias", the same form that getPublicationName
				// uses for the type key.
				targetClassName += "/" + alias;
			}
			GvISCOOPComponent factory = (GvISCOOPComponent) object;
			object = factory.setProperty(GvISCOOPComponentFactoryProperties.kPROPERTY_NEW_COMPONENT_INSTANCE,
							targetClassName);
			if (object instanceof Exception) {
				throw (Exception) object;
			}
		}
	}

	/**
	 * Decodes an opaque path, then keeps the text between the first '=' and the first ','. For
	 * example, "cn=V,ou=components" gives V, and escaped "\=" sequences become '='. With no '=' in
	 * the text, indexOf returns -1 and substring(0) keeps the whole string.
	 */
	public static String getComponentCanonicalNameFromDistinguishedName(String distinguishedName) {
		String canonicalName = GvURL.fromOpaquePath(distinguishedName);	// in case it's opaque
		canonicalName = canonicalName.substring(canonicalName.indexOf('=') + 1);
		int idx = canonicalName.indexOf(',');
		if (idx >= 0) {
			canonicalName = canonicalName.substring(0, idx);
		}
		canonicalName = canonicalName.replace("\\=", "=").trim();
		return canonicalName;
	}

	/**
	 * Inverse of getComponentCanonicalNameFromDistinguishedName: "cn=" + opaque path +
	 * ",ou=components".
	 */
	protected String getComponentDistinguishedName(String componentaClassName)
			throws Exception {
		String opaqueName = GvURL.toOpaquePath(componentaClassName);
		String distinguishedName = "cn=" + opaqueName + "," + kORGANIZATIONAL_UNIT_COMPONENTS;
		return distinguishedName;
	}

	/**
	 * Same as getInitialContext(true), which also loads and caches the published components list.
	 */
	public InitialDirContext getInitialContext() throws Exception {
		return getInitialContext(true);
	}
	
	/**
	 * A String is taken as the canonical name. A reference is read through its "canonicalName"
	 * key, which getPublicationName stored quoted.
	 */
	public Object getComponentPublished(Object componentRef) {
		String canonicalName = null;
		if (componentRef instanceof String) {
			canonicalName = (String) componentRef;
		} else if (componentRef instanceof GvISCOOPComponentReference) {
			canonicalName = GvJMXAgent.ComponentReference.unquote(
								((ComponentReference) componentRef)
								.getKeyProperty("canonicalName"));
		} else {
			throw new IllegalArgumentException("Component reference must be String or ObjectName");
		}
		return super.getComponentPublished(canonicalName);
	}

	/**
	 * Connects once and caches the context. A credentials property is required. When the server
	 * cannot be reached, it optionally starts a naming server locally. queryComponents passes
	 * false because it is what computes the published components property, so it skips the caching
	 * lookup.
	 */
	public InitialDirContext getInitialContext(boolean bInitializeCache) throws Exception {
		if (jndiInitialContext == null) {
			Object password = getProperty(GvIJMXAgentProperties.kPROPERTY_JNDI_SECURITY_CREDENTIALS);
			if (password == null) {
				throw new IllegalStateException(
					"A password for access to the naming server must be configured (see GvRegistry.java and GvJMXAgent.xml)");
			}
			Hashtable env = new Hashtable();
			env.put(
					Context.SECURITY_CREDENTIALS,
					password);
			env.put(
					Context.INITIAL_CONTEXT_FACTORY,
					getProperty(GvIJMXAgentProperties.kPROPERTY_JNDI_INITIAL_CONTEXT_FACTORY));
			env.put(
					Context.PROVIDER_URL,
					getProperty(GvIJMXAgentProperties.kPROPERTY_JNDI_PROVIDER_URL));
			env.put(
					Context.SECURITY_PRINCIPAL,
					getProperty(GvIJMXAgentProperties.kPROPERTY_JNDI_SECURITY_PRINCIPAL));
			env.put(
					Context.SECURITY_AUTHENTICATION,
					getProperty(GvIJMXAgentProperties.kPROPERTY_JNDI_SECURITY_AUTHENTICATION));
			try {
				// Constructing the context contacts the server. A CommunicationException here
				// means the server is unreachable.
				jndiInitialContext = new InitialDirContext(env); // test
				Object managerOfServer = getProperty(kPROPERTY_NAMING_SERVER_CUSTODIAN);
				// If a custodian value is already set, this agent replaces it. The listener added
				// in initialize can then start a Custodian.
				if (managerOfServer != null) {
					setProperty(kPROPERTY_NAMING_SERVER_CUSTODIAN, this);
				}
			} catch (CommunicationException x) {
				boolean bStartupNewServer = ((Boolean) getProperty(
					kPROPERTY_START_INITIAL_NAMING_SERVER)).booleanValue();
				String message = "GvJMXAgent.getInitialContext(): cannot connect to naming server: "
					+ x.getMessage() + (bStartupNewServer ? ", trying to start naming server locally..."
															: "");
				GvLogger.logWarning(this, message);
				if (bStartupNewServer) {
					// A naming server started here makes this agent both its initiator and its
					// custodian.
					jndiInitialContext = startNamingServer(env);
					setProperty(kPROPERTY_NAMING_SERVER_INITIATOR, this);
					setProperty(kPROPERTY_NAMING_SERVER_CUSTODIAN, this);
				}
			}
			if (jndiInitialContext != null) {
				/*
				 * We'll just test the initial context to see if we've ever been connected to a new server before 
				 * If we are ever connected to a new server, we'll have to redo the context and set up a custom schema 
				 */
				try {
					String queryString = 	"o=" + getProperty(kPROPERTY_JNDI_PROVIDER_CONTEXT_NAME)
											+ "," + kORGANIZATIONAL_UNIT_COMPONENTS;
					// Throws when ou=components does not exist, which sends control to the catch
					// below, where the context is created.
					jndiInitialContext.lookup(kORGANIZATIONAL_UNIT_COMPONENTS);
					if (bInitializeCache) {
						getProperty(kPROPERTY_COMPONENTS_PUBLISHED);	// get and cache
					}
					// The root must be an EventDirContext. Subtree scope makes additions and
					// removals under ou=components reach objectAdded and objectRemoved.
					EventDirContext contextToListenTo = (EventDirContext) jndiInitialContext.lookup("");
					contextToListenTo.addNamingListener(
						kORGANIZATIONAL_UNIT_COMPONENTS,
						EventContext.SUBTREE_SCOPE,
						this);
				} catch (NamingException x) {
					// first time accessing this server, apparently
					configureRegistryContext(jndiInitialContext);
					// The cache is cleared so that the recursive call reconnects and now finds
					// ou=components. That call always passes true.
					jndiInitialContext = null;
					jndiInitialContext = getInitialContext();
				}
			}
		}
		return jndiInitialContext;
	}

	/**
	 * Lists local JVMs through jvmstat and keeps those that export a JMX connector address, each
	 * with its command line. A failure for one VM is logged and that VM is skipped. Failures to
	 * reach the host itself become InternalError.
	 */
	public List<ManagedVirtualMachine> getManagedVirtualMachines() {
		Set vms;
		MonitoredHost host;
		try {
			// A null host identifier selects the local host.
			host = MonitoredHost.getMonitoredHost(new HostIdentifier((String) null));
			vms = host.activeVms();
		} catch (URISyntaxException sx) {
			throw new InternalError(sx.getMessage());
		} catch (MonitorException mx) {
			throw new InternalError(mx.getMessage());
		}
		ArrayList managedVMs = new ArrayList();
		Iterator i = vms.iterator();
		while (i.hasNext()) {
			try {
				int vmid = ((Integer) i.next()).intValue();
				// A null address means the VM has no local JMX agent, so it is left out.
				String address = ConnectorAddressLink.importFrom(vmid);
				if (address == null) {
					continue;
				}
				VmIdentifier vmId = new VmIdentifier(Integer.toString(vmid));
				MonitoredVm vm = host.getMonitoredVm(vmId);
				String commandLine = MonitoredVmUtil.commandLine(vm);
				// Detached right after reading the command line, so no monitor stays attached.
				host.detach(vm);
				ManagedVirtualMachine p = new ManagedVirtualMachine(vmid, address, commandLine);
				managedVMs.add(p);
			} catch (Exception x) {
				GvLogger.logError(this, x);
			}
		}
		return managedVMs;
	}
	
	/**
	 * On the first call, caches the platform server and adds the delegate listener once.
	 */
	public static MBeanServer getMBeanServer() {
		if (mBeanServer == null) {
			mBeanServer = ManagementFactory.getPlatformMBeanServer();
			try {
				mBeanServer.addNotificationListener(kMBEAN_SERVER_OBJNAME, new MBeanServerHandler(), null, null);
			} catch (Exception x) {
				GvLogger.logError(GvJMXAgent.class, x);
			}
		}
		return mBeanServer;
	}

	/**
	 * True when the entry's host differs from this machine's address and name, or when the
	 * recorded process id has a connector address here. bValid is set before the id is parsed, so
	 * a remote entry with an unreadable id stays valid. For example, a local entry whose id is not
	 * numeric ends as false.
	 */
	public boolean getProcessIdIsValid(String componentCanonicalName) {
		boolean bValid = false;
		try {
			GvIRegistry registry = GvProperties.getRegistry();
			// an entry of another host, named by address or name, has no VM here to be checked
			// against, so it stands
			InetAddress localHost = InetAddress.getLocalHost();
			String publishedHost = registry.getComponentHost(componentCanonicalName);
			bValid = !publishedHost.equals(localHost.getHostAddress()) && !publishedHost.equals(localHost.getHostName());
			String publishedProcessId = registry.getComponentProcessId(componentCanonicalName);
			int vmid = Integer.parseInt(publishedProcessId);
			String address = ConnectorAddressLink.importFrom(vmid);
			if (address != null) {
				bValid = true;
			}
		} catch (Exception x) {
			// treated as not valid
		} catch (NoClassDefFoundError x) {
			// jvmstat support unavailable, treated as not valid
		}
		return bValid;
	}

	/**
	 * Looks in this class's defaults first and falls back to the base class's defaults.
	 */
	public static Object getPropertyDefaultValue(String propertyKey) {
		Object value = kPROPERTY_DEFAULTS.get(propertyKey);
		if (value == null) {
			value = GvNullManagementService.getPropertyDefaultValue(propertyKey);
		}
		return value;
	}

	public Object getPropertyInitialValue(String propertyKey) {
		Object value = null;
		if (propertyKey == kPROPERTY_COMPONENTS_PUBLISHED) {
			try {
				value = queryComponents(new ArrayList<String>());
			} catch (Exception x) {
				GvLogger.logError(this, x);
			}
		} else if (propertyKey == kPROPERTY_JNDI_PROVIDER_URL) {
			String protocol = (String) getProperty(kPROPERTY_JNDI_PROVIDER_PROTOCOL);
			String hostname = (String) getProperty(kPROPERTY_JNDI_PROVIDER_HOSTNAME);
			String port = (String) getProperty(kPROPERTY_JNDI_PROVIDER_PORT);
			String path = (String) getProperty(kPROPERTY_JNDI_PROVIDER_PATH);
			value = protocol + "://" + hostname + ":" + port + path;
		} else {
			value = super.getPropertyInitialValue(propertyKey);
		}
		return value;
	}

	/**
	 * For example, host h, class a.b.C and alias x give the domain "h/a.b", the type "C/x" and the
	 * quoted canonical name as a key. A class name without '.' makes substring(0, -1) throw
	 * StringIndexOutOfBoundsException.
	 */
	public static ObjectName getPublicationName(String componentCanonicalName) throws Exception {
		GvIRegistry registry = GvProperties.getRegistry();
		String alias = registry.getComponentAlias(componentCanonicalName);
		String host = registry.getComponentHost(componentCanonicalName);
		String classname = registry.getComponentClassnameFromCanonicalName(componentCanonicalName);
		String pkg = classname.substring(0, classname.lastIndexOf('.'));
		String domain = host + "/" + pkg;
		String type = classname.substring(pkg.length() + 1);
		if (alias != null && alias.length() > 0) {
			type += "/" + alias;
		}
		Hashtable keyProperties = new Hashtable();
		keyProperties.put("type", type);
		keyProperties.put("canonicalName", ComponentReference.quote(componentCanonicalName));
		return new ComponentReference(domain, keyProperties);
	}

	/**
	 * Builds a name from the object's own class and the configured host name. It carries only the
	 * "type" key and has no canonicalName key.
	 */
	protected ObjectName getPublicationName(Object component) throws Exception {
		String pkg = component.getClass().getPackage().getName();
		String classname = component.getClass().getName();
		String type = classname.substring(pkg.length() + 1);
		String host = (String) GvProperties.getProperty(GvProperties.kPROPERTY_HOSTNAME);
		String domain = host + "/" + pkg;
		return new ObjectName(domain, "type", type);
	}

	/**
	 * The process id is not read. Every local connection goes to localhost on port 2099.
	 */
	protected MBeanServerConnection getServerLocal(ObjectName[] localObjectName, int processId)
			throws Exception {
		MBeanServerConnection server = null;
		// the local server is reached through the JMX remote port, the process id is not used
		server = getServerRemote(localObjectName, "localhost", 2099);
		return server;
	}

	protected MBeanServerConnection getServerRemote(ObjectName[] remoteObjectName, String hostName, int port)
			throws Exception {
		MBeanServerConnection server = null;
		JMXConnector jmxc = null;
		try {
			JMXServiceURL jmxUrl = new JMXServiceURL(
					"rmi", "", 0, "/jndi/rmi://" + hostName + ":" + port + "/jmxrmi");
			// the configured credentials go to a server that authenticates its clients
			Hashtable env = new Hashtable();
			Object credentials = getProperty(GvIJMXAgentProperties.kPROPERTY_JMX_SECURITY_CREDENTIALS);
			if (credentials != null) {
				env.put(JMXConnector.CREDENTIALS, new String[] {
					(String) getProperty(GvIJMXAgentProperties.kPROPERTY_JMX_SECURITY_PRINCIPAL), (String) credentials });
			}
			jmxc = JMXConnectorFactory.connect(jmxUrl, env);
			MBeanServerConnection candidate = jmxc.getMBeanServerConnection();
			String targetType = remoteObjectName[0].getKeyProperty("type");
			// Null name and query select every registered MBean.
			Set<ObjectName> registeredNames = candidate.queryNames(null, null);
			for (ObjectName registeredName : registeredNames) {
				if (targetType.equals(registeredName.getKeyProperty("type"))) {
					remoteObjectName[0] = new ComponentReference(registeredName);
					server = candidate;
					break;
				}
			}
		} catch (IOException x) {
			GvLogger.logWarning(
					this,
					"GvJMXAgent.getServerRemote(): remote component server unavailable "
						+ remoteObjectName[0] + ", " + x.getMessage());
		}
		// a connection that gives no server is closed
		if (server == null && jmxc != null) {
			jmxc.close();
		}
		return server;
	}

	/**
	 * Creates one agent on the first call and returns it on later calls.
	 */
	public GvIManagement getSharedInstance() {
		if (sharedInstance == null) {
			sharedInstance = new GvJMXAgent();
		}
		return sharedInstance;
	}

	/**
	 * Warns unless the JVM has JMX remote on port 2099 with authentication not turned off and SSL
	 * turned off. It then listens for custodian changes so that propertyChange can start the
	 * Custodian.
	 */
	protected void initialize() {
		super.initialize();
		if (!"2099".equals(System.getProperty("com.sun.management.jmxremote.port"))
				|| "false".equals(System.getProperty("com.sun.management.jmxremote.authenticate"))
				|| !"false".equals(System.getProperty("com.sun.management.jmxremote.ssl"))
				|| System.getProperty("com.sun.management.jmxremote") == null) {
			GvLogger.logWarning(
					this,
					"GvJMXAgent.initialize(): it does not appear the system properties are configured as expected for JMX");
		}
		addPropertyChangeListener(kPROPERTY_NAMING_SERVER_CUSTODIAN, this);
	}

	/**
	 * Properties owners get a GvJMXPropertiesOwnerProxy, and other targets get the base class's
	 * handler.
	 */
	public GvIManagement.GvIInvocationHandler newInvocationHandler(Object target) {
		GvIManagement.GvIInvocationHandler invocationHandler;
		if (target instanceof GvIPropertiesOwner) {
			invocationHandler = new GvJMXPropertiesOwnerProxy(target);
		} else {
			invocationHandler = super.newInvocationHandler(target);
		}
		return invocationHandler;
	}

	public void namingExceptionThrown(NamingExceptionEvent evt) {
		GvLogger.logWarning(this, "GvJMXAgent.namingExceptionThrown() entered.");
	}

	/**
	 * The binding name is converted back to a canonical name and added to the published list and
	 * the cache maps, keeping them in step with the directory.
	 */
	public void objectAdded(NamingEvent evt) {
		GvLogger.logInfo(this, "GvJMXAgent.objectAdded() entered.");
		String componentAddedAddress =
			getComponentCanonicalNameFromDistinguishedName(evt.getNewBinding().getName());
		try {
			getComponentsPublished().add(componentAddedAddress);
			addComponentAddressToCacheMaps(componentAddedAddress);
		} catch (Exception x) {
			GvLogger.logError(this, x);
		}
	}

	/**
	 * Mirror of objectAdded for a removed binding.
	 */
	public void objectRemoved(NamingEvent evt) {
		GvLogger.logInfo(this, "GvJMXAgent.objectRemoved() entered.");
		String componentRemovedAddress =
			getComponentCanonicalNameFromDistinguishedName(evt.getOldBinding().getName());
		try {
			getComponentsPublished().remove(componentRemovedAddress);
			removeComponentAddressFromCacheMaps(componentRemovedAddress);
		} catch (Exception x) {
			GvLogger.logError(this, x);
		}
	}

	public void objectRenamed(NamingEvent evt) {
		GvLogger.logInfo(this, "GvJMXAgent.objectRenamed() entered and ignored for now");
	}

	/**
	 * Each change that makes this agent the custodian starts a new Custodian thread. The name is
	 * compared by reference to the constant.
	 */
	public void propertyChange(PropertyChangeEvent evt) {
		String propertyName = evt.getPropertyName();
		if (propertyName == kPROPERTY_NAMING_SERVER_CUSTODIAN && equals(evt.getNewValue())) {
			new Custodian().start();
		}
	}

	/**
	 * Returns true only after an orphaned entry has been unpublished. A failed lookup or a failed
	 * unpublish is thrown, so the entry is not reported as pruned.
	 */
	public boolean pruneAnyOrphanedEntry(String componentCanonicalName) throws Exception {
		boolean bPrune = false;
		Object publishedToken = queryComponentAddress(componentCanonicalName);
		if (publishedToken != null) {
			if (publishedToken instanceof Exception) {
				throw (Exception) publishedToken;
			}
			String publishedAddress = (String) publishedToken;
			// an entry whose process is gone is orphaned
			bPrune = !getProcessIdIsValid(publishedAddress);
			if (bPrune) {
				// a failed unpublish is thrown, so the entry is not taken as pruned
				Object unpublished = unpublish(publishedAddress);
				if (unpublished instanceof Exception) {
					throw (Exception) unpublished;
				}
			}
		}
		return bPrune;
	}

	/**
	 * The order matters: a stale entry under the same name is pruned first, so the MBean
	 * registration and the directory bind do not collide with it. Then the MBean is registered,
	 * the name bound and the base publish run. Any Throwable is returned rather than thrown, and
	 * steps already completed are not undone.
	 */
	public Object publish(Object target) {
		Object result = null;
		if (!(target instanceof GvIPropertiesOwner)) {
			result = new IllegalArgumentException("target must implement GvIPropertiesOwner");
		} else {
			GvIPropertiesOwner component = (GvIPropertiesOwner) target;
			try {
				String componentCanonicalName =
					GvProperties.getRegistry().getComponentCanonicalName(component, true);
				pruneAnyOrphanedEntry(componentCanonicalName);
				ObjectName publicationName = getPublicationName(componentCanonicalName);
				getMBeanServer().registerMBean(new GvDynamicMBean(component), publicationName);
				GvLogger.logInfo(
						this,
						"GvJMXAgent.publish(): type=" + publicationName.getKeyProperty("type"));
				String opaqueName = GvURL.toOpaquePath(componentCanonicalName);
				InitialDirContext initialContext = getInitialContext();
				if (initialContext != null) {
					initialContext.bind(getComponentDistinguishedName(componentCanonicalName), opaqueName);
				}
				result = super.publish(target);
			} catch (Throwable t) {
				result = t;
			}
		}
		return result;
	}

	/**
	 * Appends to the given list and fills the cache maps. It passes false to getInitialContext to
	 * avoid reloading the property it is computing.
	 */
	protected List<String> queryComponents(List<String> componentsPublished) throws Exception {
		InitialDirContext initialContext = getInitialContext(false);
		if (initialContext != null) {
			NamingEnumeration bindings = initialContext.listBindings(kORGANIZATIONAL_UNIT_COMPONENTS);
			while (bindings.hasMore()) {
				String componentAddress = getComponentCanonicalNameFromDistinguishedName(
											((Binding) bindings.next()).getName());
				componentsPublished.add(componentAddress);
				addComponentAddressToCacheMaps(componentAddress);
			}
		}
		return componentsPublished;
	}

	/**
	 * Returns the published address unless it is orphaned. After pruning, it queries again,
	 * waiting up to four tries (sleeps of 0, 1, 2 and 3 seconds) while the registry still returns
	 * the pruned address. An address that is still there after those tries is checked for pruning
	 * again.
	 */
	protected String queryValidComponentAddress(String componentURL) throws Exception {
		String publishedAddr = null;
		String prunedAddress = "dummy";
		GvIRegistry registry = GvProperties.getRegistry();
		while (true) {
			// wait for a just pruned entry to disappear from the registry
			for (int i = 0; i < 4; i++) {
				publishedAddr = registry.queryComponentAddress(componentURL);
				if (!prunedAddress.equals(publishedAddr)) {
					break;
				}
				Thread.sleep(i * 1000);
			}
			if (publishedAddr == null || !pruneAnyOrphanedEntry(publishedAddr)) {
				return publishedAddr;
			}
			prunedAddress = publishedAddr;
		}
	}

	/**
	 * Runs the configured startup command through the GvProperties shell request and response
	 * properties, and throws an exception returned as the response. It then retries the connection
	 * once a second, up to 10 times, and unbinds bindings left from an earlier run.
	 */
	protected InitialDirContext startNamingServer(Hashtable env) throws Exception {
		GvLogger.logInfo(this, "GvJMXAgent.startNamingServer(): Starting naming server...");
		String[] startupCommand = (String[]) getProperty(kPROPERTY_NAMING_SERVER_STARTUP_COMMAND);
		GvLogger.logInfo(
				this,
				"GvJMXAgent.startNamingServer(): Will be using CLI command, '" + startupCommand[0] + "'.");
		GvLogger.logInfo(
				this,
				"GvJMXAgent.startNamingServer(): If this command hangs, ensure appropriate support has been installed and is available.");
		GvProperties.setProperty(
				GvProperties.kPROPERTY_SHELL_PROMPT_RESPONSE,
				(String) getProperty(kPROPERTY_NAMING_SERVER_STARTUP_PROMPT_RESPONSE));
		GvProperties.setProperty(
				GvProperties.kPROPERTY_SHELL_COMMAND_REQUEST,
				(String[]) getProperty(kPROPERTY_NAMING_SERVER_STARTUP_COMMAND));
		Object result = GvProperties.getProperty(GvProperties.kPROPERTY_SHELL_COMMAND_RESPONSE);
		if (result instanceof Exception) {
			Exception x = (Exception) result;
			GvLogger.logError(this, "GvJMXAgent.startNamingServer():Error starting naming server..." + x);
			throw x;
		}
		GvLogger.logInfo(this, "GvJMXAgent.startNamingServer(): Started naming server...");
		InitialDirContext initialContext = null;
		CommunicationException connectionFailure = null;
		int maxWaitSeconds = 10;
		// The post-decrement gives exactly 10 attempts, each after a 1 second sleep.
		while (maxWaitSeconds-- > 0) {
			Thread.sleep(1000);
			try {
				initialContext = new InitialDirContext(env);
			} catch (CommunicationException x) {
				GvLogger.logWarning(this, "Waiting for naming server startup...");
				connectionFailure = x;
				continue;
			}
			break;
		}
		if (initialContext == null) {
			GvLogger.logError(this, "Failed to establish jndi initial context");
			// Reached only when all 10 attempts failed with CommunicationException. The last
			// failure is thrown, while other exceptions leave the loop at once.
			throw connectionFailure;
		}
		// remove entries left over from a previous run
		try {
			NamingEnumeration bindings = initialContext.listBindings(kORGANIZATIONAL_UNIT_COMPONENTS);
			while (bindings.hasMore()) {
				String name = ((Binding) bindings.next()).getName();
				// Binding names are relative to ou=components, so the suffix is appended to form
				// the full name to unbind.
				initialContext.unbind(name + "," + kORGANIZATIONAL_UNIT_COMPONENTS);
			}
		} catch (Exception x) {
			GvLogger.logError(this, "Error removing old entries: " + x);
		}
		return initialContext;
	}

	/**
	 * Same shell mechanism as startNamingServer, using the shutdown command and prompt response.
	 */
	protected void stopNamingServer() throws Exception {
		GvProperties.setProperty(
				GvProperties.kPROPERTY_SHELL_PROMPT_RESPONSE,
				(String) getProperty(kPROPERTY_NAMING_SERVER_SHUTDOWN_PROMPT_RESPONSE));
		GvProperties.setProperty(
				GvProperties.kPROPERTY_SHELL_COMMAND_REQUEST,
				(String[]) getProperty(kPROPERTY_NAMING_SERVER_SHUTDOWN_COMMAND));
		Object result = GvProperties.getProperty(GvProperties.kPROPERTY_SHELL_COMMAND_RESPONSE);
		if (result instanceof Exception) {
			throw (Exception) result;
		}
	}

	/**
	 * Accepts a canonical name or a properties owner. Returns null on success, or the logged
	 * Throwable.
	 */
	public Object unpublish(Object target) {
		Object result = null;
		try {
			String componentCanonicalName;
			if (target instanceof String) {
				componentCanonicalName = (String) target;
			} else if (target instanceof GvIPropertiesOwner) {
				componentCanonicalName = GvProperties.getRegistry().getComponentCanonicalName(target, true);
			} else {
				throw new IllegalArgumentException(
					"Target must either be a properties owner or its component canonical name");
			}
			// The result is not used. Any exception it throws ends the unpublish before anything
			// is removed.
			GvProperties.getRegistry().getComponentClassnameFromCanonicalName(componentCanonicalName);
			ObjectName publicationName = getPublicationName(componentCanonicalName);
			// Failure is ignored because the MBean may live in another process, such as a remote
			// entry swept by the Custodian. The directory entry is still unbound.
			try {
				getMBeanServer().unregisterMBean(publicationName);
			} catch (Exception x) {
				// may not be registered locally
			}
			getInitialContext().unbind(getComponentDistinguishedName(componentCanonicalName));
			super.unpublish(target);
		} catch (Throwable t) {
			GvLogger.logError(this, t);
			result = t;
		}
		return result;
	}
}
