/*
 * Declares a component registry that is also a properties store. Components are published and
 * unpublished through it, and it answers for their canonical names, aliases, hosts, process ids,
 * addresses and force flags. Several lookups take a string parameter named url, and constants
 * named as dummies supply fixed protocol, host, port, classname and alias strings. Most lookups
 * declare Exception, so callers must handle failure on each call.
 */
package com.evromex.properties;

import com.evromex.properties.datastore.GvIPropertiesStore;

import java.util.List;

public interface GvIRegistry extends GvIPropertiesStore
{
  public static final String kNAMESPACE = GvIRegistry.class.getName();
  public static final String kPROPERTY_COMPONENT_PUBLISH = GvProperties.makePropertyKey( kNAMESPACE, "componentPublish" );
  /**
   * Unlike the other keys, this one passes an extra true argument to makePropertyKey.
   */
  public static final String kPROPERTY_COMPONENT_PUBLISH_TIME = GvProperties.makePropertyKey( kNAMESPACE, "componentPublishTime", true );
  public static final String kPROPERTY_COMPONENT_UNPUBLISH = GvProperties.makePropertyKey( kNAMESPACE, "componentUnpublish" );
  public static final String kPROPERTY_COMPONENTS_PUBLISHED = GvProperties.makePropertyKey( kNAMESPACE, "componentsPublished" );
  public static final String kPROPERTY_NAMESPACE = GvProperties.makePropertyKey( kNAMESPACE, "namespace" );
  public static final String kPROPERTY_QUERY_COMPONENT_ADDRESS = GvProperties.makePropertyKey( kNAMESPACE, "queryComponentAddress" );

  public final static String kPROPERTY_NAME_DEFAULT = "Component Registry";

  /**
   * The port is kept as the String "-1", not as an int, alongside the other fixed string parts.
   */
  public static final String kDUMMY_PROTOCOL = "file";
  public static final String kHOST_IS_THIS_VM = "thisVM";
  public static final String kDUMMY_PORT = "-1";
  public static final String kDUMMY_CLASSNAME = "dummyClassname";
  public static final String kDUMMY_ALIAS = "dummyComponentName";
  /**
   * This query key is named force, matching the getForceComponent and setForceComponent pair.
   */
  public static final String kQUERY_KEY_FORCE = "force";

  public abstract String getComponentAlias( String componentName ) throws Exception;
  public abstract String getComponentCanonicalName( Object object, boolean bAlias ) throws Exception;
  public abstract String getComponentClassnameFromCanonicalName( String url ) throws Exception;
  public abstract String getComponentHost( String url ) throws Exception;
  public abstract String getComponentProcessId( String componentName ) throws Exception;
  public abstract List getComponentsPublished() throws Exception;
  public abstract boolean getForceComponent( String componentName ) throws Exception;
  public abstract GvIRegistry getRegistry( String componentName ) throws Exception;
  public abstract GvIRegistry getSharedInstance();
  public abstract Object publish( Object object );
  /**
   * Unlike most methods here, publish and unpublish declare no checked exception and return
   * Object.
   */
  public abstract String queryComponentAddress( Object object ) throws Exception;
  public abstract String setComponentAlias( String componentName, String alias ) throws Exception;
  public abstract String setForceComponent( String componentName, boolean bForce ) throws Exception;
  public abstract Object unpublish( Object object );
}
