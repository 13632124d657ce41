/*
 * Declares a contract for publishing, unpublishing and acquiring components, and for looking up
 * published components and component addresses by name. It carries string keys for its settings,
 * all built from one namespace, and default class names for three proxy kinds. It also keeps a map
 * from each component to its local invocation handler. The nested handler type extends the
 * standard reflection InvocationHandler so that a handler can store and hand back the proxy object
 * it serves.
 */
package com.evromex.properties;

import com.evromex.properties.datastore.GvIPropertiesOwner;

import java.lang.reflect.InvocationHandler;
import java.util.List;
import java.util.Map;

public interface GvIManagement extends GvIPropertiesOwner
{
  /**
   * The namespace is this interface's fully qualified class name, and each key below is built from
   * it by GvProperties.makePropertyKey.
   */
  String kNAMESPACE = GvIManagement.class.getName();
  String kPROPERTY_COMPONENT_PROXY_CLASSNAME = GvProperties.makePropertyKey( GvIManagement.kNAMESPACE, "componentProxyClassname" );
  String kPROPERTY_COMPONENTS_PUBLISHED = GvProperties.makePropertyKey( GvIManagement.kNAMESPACE, "componentPubished" );
  String kPROPERTY_PROPERTIES_OWNER_PROXY_CLASSNAME = GvProperties.makePropertyKey( GvIManagement.kNAMESPACE, "propertiesOwnerProxyClassname" );
  String kPROPERTY_PROPERTIES_STORE_PROXY_CLASSNAME = GvProperties.makePropertyKey( GvIManagement.kNAMESPACE, "propertiesStoreProxyClassname" );
  
  /**
   * Default values that pair by name with the three classname keys above; each names a class in
   * the properties.net package.
   */
  String kPROPERTY_COMPONENT_PROXY_CLASSNAME_DEFAULT = "com.evromex.properties.net.GvComponentProxy";
  String kPROPERTY_PROPERTIES_OWNER_PROXY_CLASSNAME_DEFAULT = "com.evromex.properties.net.GvPropertiesOwnerProxy";
  String kPROPERTY_PROPERTIES_STORE_PROXY_CLASSNAME_DEFAULT = "com.evromex.properties.net.GvPropertiesStoreProxy";

  public Object acquire( String componentAddress );
  public Object getComponentPublished( Object component );
  public List<String> getComponentsPublished();
  public Map<Object, GvIInvocationHandler> getLocalProxyByComponentMap();
  public GvIManagement getSharedInstance();
  public Object publish( Object component );
  public Object queryComponentAddress( String componentName );
  public Object unpublish( Object component );
  
  /**
   * Adds a getter and a setter to the standard InvocationHandler, so a handler can hold and return
   * a proxy object.
   */
  public interface GvIInvocationHandler extends InvocationHandler
  {
    public Object getProxy();
    public void setProxy( Object value );
  }

}
