/*
 * Declares the property keys and default values that configure a JMX agent's JNDI naming
 * connection, its security settings and the naming server's startup and shutdown. Each key is
 * built by GvProperties.makePropertyKey from one namespace and a short name. kPROPERTY_DEFAULTS
 * pairs keys with their defaults in one table. Because the keys are public static final String
 * constants, a component class implementing this interface exposes them through Class.getFields,
 * which GvDynamicMBean.getAttributes scans when listing attributes.
 */
package com.evromex.properties.net.jmx;

import com.evromex.properties.GvProperties;
import com.evromex.util.InitializableHashtable;

public interface GvIJMXAgentProperties
{
	/**
	 * The namespace passed to every makePropertyKey call below is this interface's fully qualified
	 * class name.
	 */
	public static final String  kNAMESPACE                                            = GvIJMXAgentProperties.class.getName();

	/**
	 * The second argument is the short name within the namespace and is not always the constant's
	 * name. For example, the provider URL key uses jndiInitialProviderURL and the shutdown command
	 * key uses shutdownCommand.
	 */
	public static final String  kPROPERTY_JNDI_INITIAL_CONTEXT_FACTORY                = GvProperties.makePropertyKey(kNAMESPACE, "jndiInitialContextFactory");
	public static final String  kPROPERTY_JNDI_PROVIDER_CONTEXT_NAME                  = GvProperties.makePropertyKey(kNAMESPACE, "jndiProviderContextName");
	public static final String  kPROPERTY_JNDI_PROVIDER_HOSTNAME                      = GvProperties.makePropertyKey(kNAMESPACE, "jndiProviderHostname");
	public static final String  kPROPERTY_JNDI_PROVIDER_NUM_HOST_PORTS                = GvProperties.makePropertyKey(kNAMESPACE, "jndiProviderNumHostPort");
	public static final String  kPROPERTY_JNDI_PROVIDER_PATH                          = GvProperties.makePropertyKey(kNAMESPACE, "jndiProviderPath");	
	public static final String  kPROPERTY_JNDI_PROVIDER_PORT                          = GvProperties.makePropertyKey(kNAMESPACE, "jndiProviderPort");	
	public static final String  kPROPERTY_JNDI_PROVIDER_PROTOCOL                      = GvProperties.makePropertyKey(kNAMESPACE, "jndiProviderProtocol");	
	public static final String  kPROPERTY_JNDI_PROVIDER_URL                           = GvProperties.makePropertyKey(kNAMESPACE, "jndiInitialProviderURL");	

	/**
	 * Security keys for the JNDI and JMX connections. Of these, only the JNDI authentication and
	 * principal have a row in the defaults table.
	 */
	public static final String  kPROPERTY_JNDI_SECURITY_AUTHENTICATION                = GvProperties.makePropertyKey(kNAMESPACE, "jndiSecurityAuthentication");
	public static final String  kPROPERTY_JNDI_SECURITY_CREDENTIALS                   = GvProperties.makePropertyKey(kNAMESPACE, "jndiSecurityCredentials");
	public static final String  kPROPERTY_JNDI_SECURITY_PRINCIPAL                     = GvProperties.makePropertyKey(kNAMESPACE, "jndiSecurityPrincipal");
	public static final String  kPROPERTY_JMX_SECURITY_CREDENTIALS                    = GvProperties.makePropertyKey(kNAMESPACE, "jmxSecurityCredentials");
	public static final String  kPROPERTY_JMX_SECURITY_PRINCIPAL                      = GvProperties.makePropertyKey(kNAMESPACE, "jmxSecurityPrincipal");
	public static final String  kPROPERTY_NAMING_SERVER_CUSTODIAN                     = GvProperties.makePropertyKey(kNAMESPACE, "namingServerCustodian");
	public static final String  kPROPERTY_NAMING_SERVER_INITIATOR                     = GvProperties.makePropertyKey(kNAMESPACE, "namingServerInitiator");

	/**
	 * The startup and shutdown commands take String arrays as defaults, unlike the single String
	 * defaults of the other keys, so readers of these two properties must expect an array.
	 */
	public static final String  kPROPERTY_NAMING_SERVER_SHUTDOWN_COMMAND              = GvProperties.makePropertyKey(kNAMESPACE, "shutdownCommand");
	public static final String  kPROPERTY_NAMING_SERVER_SHUTDOWN_PROMPT_RESPONSE      = GvProperties.makePropertyKey(kNAMESPACE, "shutdownPromptResponse");
	public static final String  kPROPERTY_NAMING_SERVER_STARTUP_COMMAND               = GvProperties.makePropertyKey(kNAMESPACE, "startupCommand");
	public static final String  kPROPERTY_NAMING_SERVER_STARTUP_PROMPT_RESPONSE       = GvProperties.makePropertyKey(kNAMESPACE, "startupPromptResponse");
	/**
	 * The only boolean setting. Its default goes into the defaults table as an autoboxed Boolean.
	 */
	public static final String  kPROPERTY_START_INITIAL_NAMING_SERVER                 = GvProperties.makePropertyKey(kNAMESPACE, "startInitialNamingServer");

	/**
	 * The default context factory is the JDK's LDAP provider class, named by a string so nothing
	 * here loads the class.
	 */
	public static final String  kPROPERTY_JNDI_INITIAL_CONTEXT_FACTORY_DEFAULT        = "com.sun.jndi.ldap.LdapCtxFactory";
	public static final String  kPROPERTY_JNDI_PROVIDER_CONTEXT_NAME_DEFAULT          = "com_evromex_properties_registry_GvRegistry";	
	public static final String  kPROPERTY_JNDI_PROVIDER_HOSTNAME_DEFAULT              = "localhost";
	/**
	 * Built by concatenation: the text /o= followed by the context-name default, so changing that
	 * constant changes this one too.
	 */
	public static final String  kPROPERTY_JNDI_PROVIDER_PATH_DEFAULT			      = "/o=" + kPROPERTY_JNDI_PROVIDER_CONTEXT_NAME_DEFAULT;

	/**
	 * The port default is kept as a String, like the other textual defaults, not as an int.
	 */
	public static final String  kPROPERTY_JNDI_PROVIDER_PORT_DEFAULT                  = "10389";
	public static final String  kPROPERTY_JNDI_PROVIDER_PROTOCOL_DEFAULT              = "ldap";
	public static final String  kPROPERTY_JNDI_SECURITY_AUTHENTICATION_DEFAULT        = "simple";
	public static final String  kPROPERTY_JNDI_SECURITY_PRINCIPAL_DEFAULT             = "uid=admin,ou=system";
	public static final String[]   kPROPERTY_NAMING_SERVER_STARTUP_COMMAND_DEFAULT       = {"startup command not currently supported"};
	public static final String[]   kPROPERTY_NAMING_SERVER_SHUTDOWN_COMMAND_DEFAULT      = {"shutdown command not currently supported"};
	public static final String  kPROPERTY_NAMING_SERVER_STARTUP_PROMPT_RESPONSE_DEFAULT  = "xxxxx";
    public static final String  kPROPERTY_NAMING_SERVER_SHUTDOWN_PROMPT_RESPONSE_DEFAULT = "xxxxx";
	public static final boolean kPROPERTY_START_INITIAL_NAMING_SERVER_DEFAULT         = false;
    
    /**
     * Rows of key and default handed to InitializableHashtable. The provider URL, number of host
     * ports, both credentials keys, the JMX principal, and the naming server custodian and
     * initiator have no row, so this table gives them no default.
     */
    public static final InitializableHashtable  kPROPERTY_DEFAULTS                    = new InitializableHashtable(new Object[][] {
		{kPROPERTY_JNDI_INITIAL_CONTEXT_FACTORY             , kPROPERTY_JNDI_INITIAL_CONTEXT_FACTORY_DEFAULT},
		{kPROPERTY_JNDI_PROVIDER_CONTEXT_NAME               , kPROPERTY_JNDI_PROVIDER_CONTEXT_NAME_DEFAULT},
		{kPROPERTY_JNDI_PROVIDER_HOSTNAME                   , kPROPERTY_JNDI_PROVIDER_HOSTNAME_DEFAULT},
		{kPROPERTY_JNDI_PROVIDER_PATH                       , kPROPERTY_JNDI_PROVIDER_PATH_DEFAULT},
		{kPROPERTY_JNDI_PROVIDER_PORT                       , kPROPERTY_JNDI_PROVIDER_PORT_DEFAULT},
		{kPROPERTY_JNDI_PROVIDER_PROTOCOL                   , kPROPERTY_JNDI_PROVIDER_PROTOCOL_DEFAULT},
		{kPROPERTY_JNDI_SECURITY_AUTHENTICATION             , kPROPERTY_JNDI_SECURITY_AUTHENTICATION_DEFAULT},
		{kPROPERTY_JNDI_SECURITY_PRINCIPAL                  , kPROPERTY_JNDI_SECURITY_PRINCIPAL_DEFAULT},
		{kPROPERTY_NAMING_SERVER_SHUTDOWN_COMMAND           , kPROPERTY_NAMING_SERVER_SHUTDOWN_COMMAND_DEFAULT},
		{kPROPERTY_NAMING_SERVER_SHUTDOWN_PROMPT_RESPONSE   , kPROPERTY_NAMING_SERVER_SHUTDOWN_PROMPT_RESPONSE_DEFAULT},
		{kPROPERTY_NAMING_SERVER_STARTUP_COMMAND            , kPROPERTY_NAMING_SERVER_STARTUP_COMMAND_DEFAULT},
		{kPROPERTY_NAMING_SERVER_STARTUP_PROMPT_RESPONSE    , kPROPERTY_NAMING_SERVER_STARTUP_PROMPT_RESPONSE_DEFAULT},
		{kPROPERTY_START_INITIAL_NAMING_SERVER              , kPROPERTY_START_INITIAL_NAMING_SERVER_DEFAULT}
	});
 }
